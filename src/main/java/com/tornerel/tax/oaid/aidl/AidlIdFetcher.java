/*
 * Obtains a device identifier from another app's bound service over a raw Binder transaction and
 * wraps it in an AdIdInfo. fetchId binds the service, and the connection callback hands the binder
 * to the waiting thread through binderQueue. loadIdViaInterface then sends the caller's package
 * name, a hex digest of its first signing certificate and one more string in one transaction. The
 * service is unbound before returning, and a null result means no identifier was obtained.
 */
package com.tornerel.tax.oaid.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.util.oaid.AdIdInfo;
import com.tornerel.tax.util.oaid.IdFetcher;
import com.tornerel.tax.log.LogUtil;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AidlIdFetcher extends IdFetcher {

    /**
     * Carries the binder from the connection callback to the thread blocked in fetchId; with
     * capacity one, offer drops a binder when one is already waiting.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public AidlIdFetcher(Context appContext) {
        super(appContext);
    }

    @Override
    public AdIdInfo fetchId() {
        // Refused on the main thread because the poll below blocks up to five seconds, while the
        // connection callback is delivered on that same thread and could not arrive in time.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return null;
        }
        LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{-52, -11}));
                try {
                    binderQueue.offer(binder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{50, 116}), StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{-34, 73}));
            }
        };

        boolean isBindSuccess = false;
        String oaid = null;
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
            intent.setAction(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // BIND_AUTO_CREATE starts the service if needed; false means no matching service was
            // found or the bind was refused, and then no wait happens.
            isBindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + isBindSuccess);
            if (isBindSuccess) {
                // Waits at most five seconds; a null return means no connection arrived in time,
                // so oaid stays null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    oaid = loadIdViaInterface(IdInterface.Stub.asInterface(binder), StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted wait, turns into a null result instead of
            // propagating.
            e.printStackTrace();
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e);
            oaid = null;
        }

        // Unbinds only after a successful bind; an error here is ignored so the result is still
        // returned.
        if (isBindSuccess) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {

            }
        }
        // An empty string counts as missing, so callers get an AdIdInfo only with non-empty text.
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + oaid);
            return new AdIdInfo(oaid, false);
        } else {
            LogUtil.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return null;
        }
    }

    /**
     * Returns the string from the service's reply, or null when the transaction or reading the
     * reply fails; a failed package lookup or digest only makes the digest argument null.
     */
    public final String loadIdViaInterface(IdInterface idInterface, String uniqueDeviceId) {
        String packageName = context.getPackageName();
        Signature[] signatures = null;
        try {
            signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String digestStr = null;
        // Only the first signature is hashed; with none, digestStr stays null and is written as a
        // null string.
        if (signatures != null && signatures.length > 0) {
            byte[] digestBytes = signatures[0].toByteArray();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{105, -101}));
                if (messageDigest != null) {
                    byte[] digestedBytes = messageDigest.digest(digestBytes);
                    StringBuilder builder = new StringBuilder();
                    for (byte digestedByte : digestedBytes) {
                        // OR-ing 0x100 forces three hex digits so single digits keep a leading
                        // zero: byte 0x0A gives "10a" and then "0a", and byte -1 gives 0x1FF,
                        // "1ff" and then "ff".
                        builder.append(Integer.toHexString((digestedByte & 0xFF) | 0x100).substring(1, 3));
                    }
                    digestStr = builder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                digestStr = null;
            }
        }

        // The interface is the remote proxy created by IdInterface.Stub.asInterface
        IBinder remote = ((IdInterface.Stub.Proxy) idInterface).remote;
        // Both parcels come from a pool and are recycled in finally on every path.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Parcel contents are positional, so the request is the token followed by package
            // name, digest and the extra string; reordering them changes what the service
            // receives.
            data.writeInterfaceToken(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{91, 40}));
            data.writeString(packageName);
            data.writeString(digestStr);
            data.writeString(uniqueDeviceId);
            // Flags 0 make a synchronous call that blocks until the reply is filled.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception reported by the service, which the catch below turns into a
            // null return.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

}
