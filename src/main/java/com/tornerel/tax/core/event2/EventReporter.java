package com.tornerel.tax.core.event2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.core.storage.InsertEventTask;
import com.tornerel.tax.core.storage.SaveEventTask;
import com.tornerel.tax.analytics.storage.db.DatabaseComponents;
import com.tornerel.tax.report.ReportUploader;
import com.tornerel.tax.util.AppConfig;
import com.tornerel.tax.core.device.IdManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    public static final String   storageKey = StringDecoder.decrypt(new byte[]{}, new byte[]{38, 54});
    public static final String   TAG = "EventReporter";
    public Context               context;
    public AppConfig             config;
    public String                reportIv;
    public String                sdkVersionName;
    public String                reportUrl;
    public String                sessionId;
    public DatabaseHolder        store;
    public int                   sdkVersionCode;
    public String                deviceId;
    public String                reportKey;
    public boolean               enabled;
    public ReportUploader        uploader;
    public String                domain;

    public EventReporter(Context context) {
        IdManager.getInstance()
                 .init(context);
        saveInstallTime();
    }

    public String getSessionId() {
        return sessionId;
    }


    public AppConfig getConfig() {
        return config;
    }

    public int getSdkVersionCode() {
        return this.sdkVersionCode;
    }

    public String getSdkVersionName() {
        return this.sdkVersionName;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * 存储初次时间，如果之前没有保存过
     */
    public final void saveInstallTime() {
        long installTime = IdManager.getInstance().getLong(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        if (installTime == 0) {
            IdManager manager = IdManager.getInstance();
            String key = StringDecoder.decrypt(new byte[]{}, new byte[]{-104, -22});
            long now = System.currentTimeMillis();
            try {
                SharedPreferences.Editor editor = manager.getPreferences().edit();
                editor.putLong(key, now);
                editor.commit();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }


    public void appendTimestamps(JSONObject packageJson) {
        if (uploader != null) {
            try {
                long timestampMillis = System.currentTimeMillis();
                packageJson.put(StringDecoder.decrypt(new byte[]{100, 102}, new byte[]{16, 21}),
                                       timestampMillis);
                packageJson.put(StringDecoder.decrypt(new byte[]{65, -98}, new byte[]{52, -19}),
                                       timestampMillis * 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = packageJson.toString();
            DatabaseHolder eventStore = uploader.store;
            if (!TextUtils.isEmpty(json)) {
                eventStore.executor.execute(new InsertEventTask(eventStore, json));
            }
        }
    }


    public void deleteEvents(String whereArgs)  {
        // delete
        DatabaseHolder store = this.store;
        if(store != null){
            synchronized (store) {
                DatabaseComponents components = store.components;
                SQLiteDatabase db = components.tableHelper.getReadableDatabase();
                db.delete(components.secondaryTableName, StringDecoder.decrypt(new byte[]{}, new byte[]{-41, -4}),
                          new String[] { whereArgs });
            }
        }

    }

    /**
     * 保存event
     *
     * @param timestamp  时间戳
     * @param eventJsons json
     */
    public void saveEvent(String timestamp, String eventJsons) {
        DatabaseHolder store = this.store;
        if(store != null){
            if (!TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(eventJsons)) {
                store.executor.execute(new SaveEventTask(store, timestamp, eventJsons));
            }
        }
    }

    /**
     * 查询event
     *
     * @return 事件列表
     */
    public List<DatabaseHolder.EventRecord> queryEvents(String selection) {
        DatabaseHolder store = this.store;
        if(store == null){
            return new ArrayList<>();
        }
        ArrayList<DatabaseHolder.EventRecord> events;
        synchronized (store) {
            DatabaseComponents components = store.components;
            events = new ArrayList<>();
            SQLiteDatabase db = components.tableHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(components.secondaryTableName, null,
                                  StringDecoder.decrypt(new byte[]{}, new byte[]{-82, -79}),
                                  new String[]{selection}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DatabaseHolder.EventRecord record = new DatabaseHolder.EventRecord();
                        cursor.getInt(cursor.getColumnIndex(StringDecoder.decrypt(new byte[]{}, new byte[]{-11, 61})));
                        record.key = cursor.getString(
                                cursor.getColumnIndex(StringDecoder.decrypt(new byte[]{}, new byte[]{-126, -30})));
                        record.data = cursor.getString(
                                cursor.getColumnIndex(StringDecoder.decrypt(new byte[]{}, new byte[]{-124, 33})));
                        record.timestamp = cursor.getLong(
                                cursor.getColumnIndex(StringDecoder.decrypt(new byte[]{}, new byte[]{-65, -85})));
                        events.add(record);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // 传入一天前的时间戳
        deleteEvents(String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
        return events;
    }

}
