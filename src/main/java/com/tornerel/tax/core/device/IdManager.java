/*
 * Keeps per-install ids in the private "tax_ids" SharedPreferences. init must run before any
 * getter, because each getter reads the preferences field, which stays null until then. getId
 * makes a random UUID the first time a key is used and returns the stored value afterwards.
 */
package com.tornerel.tax.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids and times the SDK keeps for this app install.
 */
public class IdManager {

    public static IdManager instance;

    public static synchronized IdManager getInstance() {
        if (instance == null) {
            instance = new IdManager();
        }
        return instance;
    }

    public SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("tax_ids", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public long getLong(String key) {
        // A key that was never written gives 0.
        return preferences.getLong(key, 0L);
    }

    /**
     * The id kept under key, made once.
     */
    public synchronized String getId(String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is on disk before it is returned. The
            // method's lock stops two threads using this instance from making different ids for
            // the same key.
            preferences.edit().putString(key, id).commit();
        }
        return id;
    }
}
