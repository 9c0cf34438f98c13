package com.tornerel.tax.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.base.AppInfo;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.analytics.storage.db.DatabaseComponents;
import com.tornerel.tax.analytics.config.DefaultAppConfig;
import com.tornerel.tax.analytics.http.ReportHttp;
import com.tornerel.tax.core.event2.EventReporter;
import com.tornerel.tax.core.device.DeviceInfo;
import com.tornerel.tax.core.device.IdManager;
import com.tornerel.tax.report.device.DeviceInfoCollector;
import com.tornerel.tax.util.AdvertisingInfoLoader;
import com.tornerel.tax.util.AppConfig;
import com.tornerel.tax.util.UserAgents;
import com.tornerel.tax.util.identifier.DeviceIdSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUploader {
    public static String LOG_TAG = StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public Context context;
    public EventReporter reporter;
    public DatabaseHolder store;

    public long lastSendTime;
    public long retryDelayMillis = 10000L;

    public HandlerThread handlerThread;
    public Handler handler;
    public int maxPendingCount = 20;
    public boolean busy;
    public DeviceInfoCollector deviceInfoCollector;

    public ReportUploader(EventReporter reporter, DatabaseHolder store) {
        this.reporter = reporter;
        this.store = store;
        this.deviceInfoCollector = new DeviceInfoCollector(this);
        handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, new byte[]{}));
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Context context = ReportUploader.this.context.getApplicationContext();
                    NetworkInfo info = null;
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-77, -84}));
                        info = connectivityManager.getActiveNetworkInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    boolean isOnline = info != null && info.isConnected();
                    if (!isOnline) {
                        Log.d(LOG_TAG, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        scheduleRetry();
                    } else {
                        String reportUrl = reporter.reportUrl;
                        if (TextUtils.isEmpty(reportUrl)) {
                            Log.d(LOG_TAG, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, 88}));
                            scheduleRetry();
                        } else {
                            boolean onlyOne;
                            if (store.pendingCount.get() > maxPendingCount) {
                                onlyOne = false;
                                sendReports(reportUrl, onlyOne);
                            } else {
                                onlyOne = true;
                                sendReports(reportUrl, onlyOne);
                            }
                        }
                    }
                }
            }
        };
    }

    public static void log(ReportUploader uploader, String message) {
        Log.d(LOG_TAG, message);
    }

    public final void scheduleRetry() {
        handler.sendEmptyMessageDelayed(1, retryDelayMillis);
    }

    public final void sendReports(final String reportUrl, final boolean onlyOne) {
        // Read up to maxPendingCount cached reports from the database
        final List<DatabaseHolder.CachedReport> snapshot = new ArrayList<>();
        synchronized (store) {
            DatabaseComponents components = store.components;
            SQLiteDatabase database = components.helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = database.query(components.tableName, null, null, null, null, null, null, String.valueOf(maxPendingCount));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DatabaseHolder.CachedReport report = new DatabaseHolder.CachedReport();
                        report.id = cursor.getInt(cursor.getColumnIndex(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{35, -45})));
                        report.json = cursor.getString(cursor.getColumnIndex(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-123, 6})));
                        snapshot.add(report);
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
        if (snapshot.isEmpty()) {
            scheduleRetry();
            return;
        }

        Log.d(LOG_TAG, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-76, 63}) + snapshot.size());
        ArrayList<JSONObject> jsonList = new ArrayList<>();

        for (DatabaseHolder.CachedReport report : snapshot) {
            JSONObject event = null;
            try {
                event = new JSONObject(report.json);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            if (event != null) {
                jsonList.add(event);
            }
        }

        if (jsonList.isEmpty()) {
            // None of these rows can ever be sent: drop them so the next batch can go
            synchronized (store) {
                try {
                    store.pendingCount.addAndGet(-store.components.deleteReports(snapshot));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
            scheduleRetry();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (JSONObject json : jsonList) {
                array.put(json);
            }
            jsonObject.put(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{104, 31}), array);
            addDeviceInfo(context, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Gzip the payload, then encrypt it with the configured key and IV
        String payload = jsonObject.toString();
        String charset = StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, 93});
        byte[] compressed = null;
        if (payload != null && payload.length() != 0) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                gzipStream.write(payload.getBytes(charset));
                gzipStream.close();
                compressed = byteStream.toByteArray();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        byte[] data = null;
        try {
            byte[] key = AppConfig.hexToBytes(reporter.reportKey);
            byte[] iv = AppConfig.hexToBytes(reporter.reportIv);
            Cipher cipher = Cipher.getInstance(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{112, -114}));
            String algorithm = StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{3, -40});
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            data = cipher.doFinal(compressed);
        } catch (Exception | Error e) {
            // on failure data stays null and the send is reported as failed
        }

        ReportUploader.Callback listener = new ReportUploader.Callback() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    log(ReportUploader.this, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    DatabaseHolder holder = store;
                    synchronized (holder) {
                        try {
                            Log.d(holder.tag, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-25, 63}) + snapshot.size());
                            int deleted = holder.components.deleteReports(snapshot);
                            Log.d(holder.tag, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{81, -89}) + deleted);
                            for (int i = 0; i < snapshot.size(); i++) {
                                holder.pendingCount.decrementAndGet();
                            }
                            Log.d(holder.tag, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-37, -76}) + holder.pendingCount.get());
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    log(ReportUploader.this, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-124, 96}));
                }

                lastSendTime = System.currentTimeMillis();
                log(ReportUploader.this, StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-57, 46}) + onlyOne);
                if (onlyOne || !isOk) {
                    scheduleRetry();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };

        if (data == null || data.length == 0) {
            listener.onResult(false);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-98, 42}), StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            headers.put(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            headers.put(StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-106, 1}), StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            ReportHttp.post(
                    reportUrl,
                    headers,
                    data,
                    15,
                    new SendListener(this, listener));
        }
    }

    public final void addDeviceInfo(Context context, JSONObject jsonObject) {
        try {
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60);

            long installTime = DeviceInfo.getInstallTime(context);
            if (installTime > 0) {
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), installTime);
            }

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    IdManager.getInstance().getId(StringDecoder.decode(new byte[]{}, new byte[]{})));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), reporter.getDeviceId());

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), ((DefaultAppConfig) reporter.getConfig()).getScreenWidth(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), ((DefaultAppConfig) reporter.getConfig()).getScreenHeight(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), ((DefaultAppConfig) reporter.getConfig()).getScreenDensity(context));

            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), language + StringDecoder.decode(new byte[]{}, new byte[]{}) + country);


            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), context.getPackageName());

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), reporter.getSessionId());

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.MANUFACTURER);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.MODEL);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 2);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.DISPLAY);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AppInfo.getVersionName(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), String.valueOf(AppInfo.getVersionCode(context)));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), reporter.getSdkVersionCode());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), reporter.getSdkVersionName());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AppInfo.getCarrierName(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AppInfo.getNetworkOperator(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AppInfo.getNetworkType(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.getAbis());

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.getOperatorInfo(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isDebugBuild() ? 1 : 2);

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isDevelopmentEnvironment(context) ? 1 : 2);

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.getSimCount(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isProxyEnabled(context) ? 1 : 2);

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasActiveInterface() ? 1 : 2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isPermissionGranted(context) ? 1 : 2);
            }
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isEmulator(context) ? 1 : 2);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isDebugEnabled() ? 1 : 2);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.isRootedDevice(context) ? 1 : 2);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.getBluetoothName(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.hasSensors(context) ? 1 : 2);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceInfo.getAppSignature(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AppInfo.getConnectionType(TorneRelAds.getContext()));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AdvertisingInfoLoader.getAdvertisingId(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAgents.getUserAgent(context));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), ((DefaultAppConfig) reporter.getConfig()).isTablet(context) ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), ((DefaultAppConfig) reporter.getConfig()).isLandscape(context) ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));

            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.HARDWARE);
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AdvertisingInfoLoader.isLimitAdTrackingEnabled(context));
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), GlobalSettings.getInstance().getAppId());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), GlobalSettings.getInstance().getChannel());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), GlobalSettings.getInstance().getSdkVersion());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), GlobalSettings.getInstance().getUserId());
            jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DeviceIdSource.getId());
            if (!TextUtils.isEmpty(GlobalSettings.getInstance().getExtraInfo()))
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), GlobalSettings.getInstance().getExtraInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onResult(boolean ok);
    }
}
