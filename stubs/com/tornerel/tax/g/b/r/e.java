/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b.r;

/** The memory and disk policy, which takes no settings. */
public class e {
}
