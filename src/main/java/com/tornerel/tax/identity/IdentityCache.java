package com.tornerel.tax.identity;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.AdvertisingInfoLoader;
import com.tornerel.tax.util.oaid.AdIdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class IdentityCache {
    public static AtomicBoolean loading = new AtomicBoolean(false);
    public static AdIdInfo cached = null;

    public static AdIdInfo loadInfo(final Context ctx) {
        AdIdInfo info = null;
        if (ctx == null) {
            return null;
        }
        if (cached == null) {
            if (!loading.getAndSet(true)) {
                try {
                    info = AdvertisingInfoLoader.load(ctx);
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
                loading.set(false);
            }
        }
        if (info != null && !TextUtils.isEmpty(info.id)) {
            LogUtil.d(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                    StringDecoder.decrypt(new byte[]{}, new byte[]{}) + info.id
                            + StringDecoder.decrypt(new byte[]{}, new byte[]{-71, -1}) + info.limitAdTracking);
            cached = info;
        }
        return cached;
    }
}
