/*
 * Minimal Binder interface whose asInterface returns a same-process implementation registered
 * under the descriptor, or else a Proxy that only wraps the remote binder for raw transactions.
 */
package com.tornerel.tax.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tornerel.tax.StringDecoder;

public interface IdInterface extends IInterface {

    abstract class Stub extends Binder implements IdInterface {

        public static IdInterface asInterface(IBinder binder) {
            // A null binder or any other Throwable yields null instead of an exception.
            try {
                IInterface iInterface = binder.queryLocalInterface(StringDecoder.Decryptor.decrypt(new byte[]{}, new byte[]{-61, 8}));
                if (iInterface != null && iInterface instanceof IdInterface) {
                    return (IdInterface) iInterface;
                } else {
                    return new Proxy(binder);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        public static class Proxy implements IdInterface {

            /**
             * Public because the proxy declares no calls of its own, so callers transact on this
             * binder directly.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

        }

    }

}
