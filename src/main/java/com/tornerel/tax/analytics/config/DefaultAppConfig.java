/*
 * Reads the display's pixel size, density and orientation, plus a tablet test, from the given
 * Context's resources. Each call reads the current values again and nothing is cached.
 */
package com.tornerel.tax.analytics.config;

import android.content.Context;
import android.content.res.Configuration;

import com.tornerel.tax.util.AppConfig;

/**
 * The screen facts the analytics reports carry.
 */
public class DefaultAppConfig extends AppConfig {

    /**
     * Width and height are in pixels for the current orientation, so they swap on rotation, while
     * isTablet's smallest width does not change.
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public boolean isTablet(Context context) {
        // A screen whose smallest width is 600dp or more counts as a tablet, so 600dp is a tablet
        // and 599dp is not, in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
