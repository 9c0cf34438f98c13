/*
 * Holds one lazily created CacheManager, built under double-checked locking on the volatile
 * sInstance, and builds its cache only on the first initCache call. The cache is assembled from
 * the application context, a storage object from AppInfo, a directory and a 100 MiB capacity
 * object. Later initCache calls keep the first cache, whatever context they pass.
 */
package com.tornerel.tax.util;

import android.content.Context;

import java.io.File;

public class CacheManager {

    public static volatile CacheManager sInstance;
    public com.tornerel.tax.g.b.f cache;

    public static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    public final void initCache(Context context) {
        if (cache == null) {
            Context aContext = context.getApplicationContext();
            // 100 * 1024 * 1024 = 104,857,600, computed in int range and then widened to long.
            final long defaultDiskCapacity = 100 * 1024 * 1024;
            final com.tornerel.tax.g.b.t.c storage = com.tornerel.tax.base.AppInfo.createStorage(aContext);
            final File diskCacheDir = com.tornerel.tax.g.b.q.a(aContext);
            com.tornerel.tax.g.b.r.e memDiskPolicy = new com.tornerel.tax.g.b.r.e();
            com.tornerel.tax.g.b.s.a_2 headers = new com.tornerel.tax.g.b.s.a_2();
            com.tornerel.tax.g.b.r.g diskUsage = new com.tornerel.tax.g.b.r.g(defaultDiskCapacity);

            com.tornerel.tax.g.b.c config = new com.tornerel.tax.g.b.c(
                    diskCacheDir,
                    memDiskPolicy,
                    diskUsage,
                    storage,
                    headers
            );
            cache = new com.tornerel.tax.g.b.f(config);
        }
    }
}
