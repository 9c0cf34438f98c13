/*
 * A process-wide singleton over Android SharedPreferences. It reads and writes strings and longs,
 * either in the class's default file PREFS_NAME or in a file the caller names. Every operation
 * runs under one lock and uses commit, which writes synchronously. All failures are swallowed:
 * reads return "" or 0L, and writes are silently dropped.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.StringDecoder;

public class SharedPrefs {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile SharedPrefs instance = null;

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized(SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }

        return instance;
    }

    /**
     * Owned by the single instance, so every read and write in the process is serialized through
     * it.
     */
    public Object lock = new Object();

    public static final String PREFS_NAME = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});

    static {
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x9d , 0x25});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xbe , 0x63});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x9d , 0x6c});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
        StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
    }

    public void putDefaultString(Context context, String key, String value) {
        try {
            synchronized (lock){
                // Going through the application context reaches the same files whatever Context is
                // passed in. commit blocks the calling thread until the write finishes, and its
                // boolean result is ignored.
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    public String getDefaultString(Context context, String key) {
        try {
            synchronized (lock){
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // A missing key yields "", exactly as a failure does, so callers cannot tell the
                // two apart.
                return settings.getString(key, "");
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public void putString(Context context, String prefsName, String key, String value) {
        try {
            synchronized (lock){
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    public String getString(Context context, String prefsName, String key) {
        try {
            synchronized (lock){
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // If the key holds a non-string value, getString throws ClassCastException, which
                // is caught here and turned into "".
                return settings.getString(key, "");
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public void putLong(Context context, String key, long value) {
        try {
            synchronized (lock){
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    public long getLong(Context context, String key) {
        long retval = 0L;
        try {
            synchronized (lock){
                SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // A missing key, a value of another type, or any failure leaves the result at 0L.
                retval = settings.getLong(key, 0L);
            }
        } catch (Exception ignored) {
        }

        return retval;
    }

}
