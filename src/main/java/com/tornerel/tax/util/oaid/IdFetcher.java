package com.tornerel.tax.util.oaid;

import android.content.Context;

/**
 * Fetches the advertising id from a provider service on the device.
 */
public abstract class IdFetcher {
    public final Context context;

    public IdFetcher(Context context) {
        this.context = context;
    }

    /**
     * Null means this provider gave nothing, and AdvertisingInfoLoader then asks the next one.
     */
    public abstract AdIdInfo fetchId();
}
