package com.tornerel.tax.util;

import android.content.Context;

import com.tornerel.tax.identity.IdentityCache;
import com.tornerel.tax.oaid.aidl.AidlIdFetcher;
import com.tornerel.tax.oaid.service.ServiceIdFetcher;
import com.tornerel.tax.util.oaid.AdIdInfo;

/**
 * Gets advertising id info in two ways. load queries the device's provider services directly,
 * trying the service fetcher only when the AIDL one returns null, and can itself return null.
 * getAdvertisingId and isLimitAdTrackingEnabled read IdentityCache instead, treating a missing
 * entry as an empty id and tracking as not limited.
 */
public class AdvertisingInfoLoader {

    /**
     * Asks the provider services for the advertising id: the AIDL one first, then the plain one.
     */
    public static AdIdInfo load(Context context) {
        Context appContext = context.getApplicationContext();
        AdIdInfo info = new AidlIdFetcher(appContext).fetchId();
        if (info == null) {
            info = new ServiceIdFetcher(appContext).fetchId();
        }
        return info;
    }

    public static String getAdvertisingId(Context context) {
        AdIdInfo info = IdentityCache.loadInfo(context);
        return info == null ? "" : info.id;
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        AdIdInfo info = IdentityCache.loadInfo(context);
        return info != null && info.limitAdTracking;
    }
}
