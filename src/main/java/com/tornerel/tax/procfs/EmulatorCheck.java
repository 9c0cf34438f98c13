package com.tornerel.tax.procfs;

import android.content.Context;
import android.os.Build;

/**
 * Whether the device is an emulator, from the build's own names.
 */
public class EmulatorCheck {
    /**
     * The context is not read; only the Build strings are matched, and any single hit counts.
     */
    public static boolean check(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }
}
