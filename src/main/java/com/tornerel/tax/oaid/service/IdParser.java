package com.tornerel.tax.oaid.service;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the id from the provider service's binder: its first call answers it as a string.
 */
public class IdParser {
    public final IBinder binder;

    public IdParser(IBinder binder) {
        this.binder = binder;
    }

    public String parse() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Sends an empty parcel and waits for the reply (flag 0). A dead binder throws, and
            // that gives null.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an error the service wrote, before the string is read.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both parcels go back to the pool on every path.
            data.recycle();
            reply.recycle();
        }
    }
}
