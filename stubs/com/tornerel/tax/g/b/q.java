/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b;

import android.content.Context;

import java.io.File;

/** Where the cache keeps its files: a folder in the app's cache directory. */
public class q {
    public static File a(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
