/*
 * Checks that CacheManager.initCache builds its cache once, rooted in a video-cache folder under
 * the app cache directory, and keeps that same object when called again.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void initCacheBuildsTheCacheOnce() {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager manager = CacheManager.getInstance();
        manager.initCache(context);

        com.tornerel.tax.g.b.c config = manager.cache.config;
        assertEquals(new File(context.getCacheDir(), "video-cache"), config.cacheRoot);
        assertTrue(config.cacheRoot.isDirectory());
        // 100 MiB, that is 104 857 600 bytes, as the disk limit.
        assertEquals(100L * 1024 * 1024, config.diskUsage.maxSize);
        assertSame(context, config.storage.context);

        com.tornerel.tax.g.b.f first = manager.cache;
        // A second call leaves the existing cache in place rather than building another.
        manager.initCache(context);
        assertSame(first, manager.cache);
    }
}
