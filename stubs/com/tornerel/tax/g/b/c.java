/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b;

import java.io.File;

/** The cache configuration: its folder, the policies and sizes, its storage and its headers. */
public class c {
    public final File cacheRoot;
    public final com.tornerel.tax.g.b.r.e policy;
    public final com.tornerel.tax.g.b.r.g diskUsage;
    public final com.tornerel.tax.g.b.t.c storage;
    public final com.tornerel.tax.g.b.s.a_2 headers;

    public c(File cacheRoot, com.tornerel.tax.g.b.r.e policy, com.tornerel.tax.g.b.r.g diskUsage, com.tornerel.tax.g.b.t.c storage, com.tornerel.tax.g.b.s.a_2 headers) {
        this.cacheRoot = cacheRoot;
        this.policy = policy;
        this.diskUsage = diskUsage;
        this.storage = storage;
        this.headers = headers;
    }
}
