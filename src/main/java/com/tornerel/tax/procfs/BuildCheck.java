package com.tornerel.tax.procfs;

import android.os.Build;

/**
 * Whether the system is a debug build.
 */
public class BuildCheck {
    /**
     * Only eng and userdebug count as debug builds, so a user build, or any other TYPE, gives
     * false.
     */
    public static boolean check() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
