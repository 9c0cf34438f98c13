/*
 * Reads ANDROID_ID once into a static field and returns it from then on. An empty or failed read
 * is retried on the next call, and callers get an empty string, never null. The no-argument form
 * uses the SDK's stored context, and isAvailable holds only for a non-empty id.
 */
package com.tornerel.tax.util.identifier;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tornerel.tax.api.TorneRelAds;

/**
 * The device's Android id, kept once read; without a context, read through the SDK's.
 */
public class DeviceIdSource {
    public static String id;

    public static String getId(Context context) {
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        return id == null ? "" : id;
    }

    public static String getId() {
        return getId(TorneRelAds.getContext());
    }

    public static boolean isAvailable(Context context) {
        return !TextUtils.isEmpty(getId(context));
    }
}
