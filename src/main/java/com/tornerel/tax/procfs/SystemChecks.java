/*
 * Offers three separate static root signals that a caller may combine: an installed root-manager
 * package, test-keys in the build tags, or an su binary at one of three fixed paths. Each loop
 * returns true at its first hit and false only after checking every entry.
 */
package com.tornerel.tax.procfs;

import android.content.Context;
import android.os.Build;

import com.tornerel.tax.core.device.DeviceInfo;

import java.io.File;

/**
 * Whether the device is rooted: a root manager installed, test-keys, or an su binary.
 */
public class SystemChecks {
    public static Boolean cachedResult;

    public static boolean checkPackages(Context context) {
        for (String packageName : new String[]{"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser"}) {
            if (DeviceInfo.isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkProperties(Context context) {
        // Build.TAGS can be null on some builds, so it is tested before contains.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean checkFiles() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
