/*
 * Stand-in for a video-cache library that the SDK carries repackaged in this namespace and that no
 * registry serves: a small replacement holding only what CacheManager and AppInfo call.
 */
package com.tornerel.tax.g.b.t;

import android.content.Context;

/** The storage of what the cache knows about its sources, kept for the app's context. */
public class c {
    public final Context context;

    public c(Context context) {
        this.context = context;
    }
}
