/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b.r;

/** A limit on the total bytes the cache may use. */
public class g {
    public final long maxSize;

    public g(long maxSize) {
        this.maxSize = maxSize;
    }
}
