/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b.r;

/** A limit on the number of cached entries. */
public class f {
    public final int maxCount;

    public f(int maxCount) {
        this.maxCount = maxCount;
    }
}
