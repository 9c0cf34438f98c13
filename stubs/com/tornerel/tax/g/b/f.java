/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b;

/** The cache server object: it holds the configuration it was built with. */
public class f {
    public final c config;

    public f(c config) {
        this.config = config;
    }
}
