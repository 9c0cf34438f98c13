package com.tornerel.tax.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfo {

    /**
     * A value of the host app's manifest meta-data, or null when it has none.
     */
    public static String getStringValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The storage that the video cache keeps its source facts in.
     */
    public static com.tornerel.tax.g.b.t.c createStorage(Context context) {
        return new com.tornerel.tax.g.b.t.c(context);
    }
}
