/*
 * Obtains a device identifier from another app's service and wraps it in an AdIdInfo. fetchId
 * binds the service by explicit class name, the connection callback passes the binder through
 * binderQueue to the thread waiting up to five seconds, and IdParser reads the identifier from
 * that binder. The service is unbound afterwards, and a null return means no non-empty identifier
 * was obtained.
 */
package com.tornerel.tax.oaid.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.util.oaid.AdIdInfo;
import com.tornerel.tax.util.oaid.IdFetcher;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceIdFetcher extends IdFetcher {

    /**
     * Capacity one: when a binder is already queued, offer returns false and the new one is
     * dropped.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceIdFetcher(Context appContext) {
        super(appContext);
    }

    /**
     * Must be called off the main thread: the connection callback is delivered there, so a caller
     * on that thread would wait out the full five-second poll.
     */
    @Override
    public AdIdInfo fetchId() {
        LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));

        // A missing package throws NameNotFoundException, which is only logged; binding is
        // attempted anyway.
        try {
            // Looks up the service's package; the result is not used
            context.getPackageManager().getPackageInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{83, 84}));

                try {
                    binderQueue.offer(binder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{}));
            }
        };

        boolean isBindSuccess = false;
        String oaid = null;
        try {
            Intent intent = new Intent();
            intent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));

            // BIND_AUTO_CREATE starts the service if needed; false skips the wait entirely.
            isBindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + isBindSuccess);
            if (isBindSuccess) {
                // A null binder after five seconds without a connection leaves oaid null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    oaid = new IdParser(binder).parse();
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted wait or an error from IdParser, gives a null
            // result.
            e.printStackTrace();
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e);
            oaid = null;
        }

        // Unbinds only after a successful bind, ignoring errors so the result is still returned.
        if (isBindSuccess) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {

            }
        }

        // An empty string counts as missing, so only non-empty text becomes an AdIdInfo.
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + oaid);
            return new AdIdInfo(oaid, false);
        } else {
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return null;
        }
    }

}
