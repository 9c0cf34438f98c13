/*
 * Reads an encrypted JSON config from a file in the app's internal storage, caches the parsed
 * object in a static field and serves typed values from it, each getter supplying its own default.
 * Each typed value getter goes through getConfigValue, which calls loadConfig first, so the file
 * is parsed on first use and read again after any failed parse. initSdk fills an EventReporter's
 * fields from these values and, once per reporter, sets up its queue worker thread, database
 * holder and uploader, then reports an app event and may install a crash handler.
 * syncInstalledPackages checks which configured package names are installed and keeps the result
 * in shared preferences.
 */
package com.tornerel.tax.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.core.device.DeviceInfo;
import com.tornerel.tax.analytics.queue.EventQueue;
import com.tornerel.tax.analytics.queue.QueueWorker;
import com.tornerel.tax.core.event2.EventReporter;
import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.analytics.storage.db.DatabaseComponents;
import com.tornerel.tax.analytics.storage.db.DatabaseHelper;
import com.tornerel.tax.analytics.storage.db.PrimaryTable;
import com.tornerel.tax.analytics.storage.db.SecondaryTable;
import com.tornerel.tax.analytics.storage.db.TableHelper;
import com.tornerel.tax.report.ReportUploader;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.base.AppInfo;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.StringDecoder.StringDecryptor;
import com.tornerel.tax.util.CrashReporter;
import com.tornerel.tax.util.DeviceIdentifier;
import com.tornerel.tax.util.FileUtils;
import com.tornerel.tax.util.SecretStore;
import com.tornerel.tax.util.SharedPrefs;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    public static final String configKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{8, 111});
    /**
     * Together with configDirName, names the config file that getConfigFilePath places under the
     * app's files directory.
     */
    public static final String configFileName = StringDecryptor.decrypt(new byte[]{}, new byte[]{-3, 119});
    public static final String configDirName = StringDecryptor.decrypt(new byte[]{}, new byte[]{-53, 48});
    /**
     * Key handed to AppInfo.decrypt when loadConfig turns the file text into JSON.
     */
    public static final String encryptionKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String defaultString = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    /**
     * Used both as the lookup default and as the replacement for a blank value in
     * getFallbackString.
     */
    public static final String defaultFallbackValue = StringDecryptor.decrypt(new byte[]{}, new byte[]{-1, 113});
    /**
     * Default for the reporter's reportUrl in initSdk when the config has no entry.
     */
    public static final String defaultReportUrl = StringDecryptor.decrypt(new byte[]{}, new byte[]{-128, 60});

    // Decoded at class load; the results are not kept
    static {
        StringDecryptor.decrypt(new byte[]{}, new byte[]{-72, 40});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{46, 110});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{23, 68});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{107, 118});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{70, 112});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{35, 42});
    }

    /**
     * Parsed config shared by loadConfig, which replaces it, and getConfigValue, which reads it;
     * null means not loaded or unreadable, so the next lookup reads the file again.
     */
    public static JSONObject cachedJson;

    public static String getConfigString() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
    }

    public static int getConfigInt() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 1);
    }

    public static long getConfigTimeout() {
        // The default 30000L is a long literal, so the lookup takes the Long branch and reads the
        // value with optLong.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{108, 118}), 30000L);
    }

    public static long getConfigLimit() {
        // 70000 is an int literal, so T is Integer: the value is read with optInt and the Integer
        // result is widened to long on return.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 70000);
    }

    public static boolean isConfigFlagEnabled() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), false);
    }


    // Looks up a separator-delimited key path in the cached config; falls back to defaultValue
    public static <T> T getConfigValue(String key, T defaultValue) {
        loadConfig(false);
        // Local copy because the walk reassigns json to nested objects; cachedJson itself is not
        // changed here.
        JSONObject json = cachedJson;
        T value = null;

        // An empty key or a missing config skips the walk and yields the default, logging the
        // calling class and method for tracing.
        if (!TextUtils.isEmpty(key) && json != null) {
            // Each segment of the split key names one level of nesting; every segment but the last
            // must lead to a JSON object.
            String[] keys = key.split(StringDecryptor.decrypt(new byte[]{-58, 61}, new byte[]{-102, 19}));
            if (keys != null && keys.length > 0) {
                try {
                    for (int i = 0; i < keys.length; i++) {
                        // A missing segment at any level stops the walk with value still null, so
                        // the default is returned.
                        if (json.has(keys[i])) {
                            if (i == keys.length - 1) {
                                // The runtime type of defaultValue picks the read method. The opt
                                // methods coerce, so a key that is present but holds the wrong
                                // type gives that method's own fallback, such as false or 0,
                                // rather than defaultValue.
                                if (defaultValue instanceof Boolean) {
                                    value = (T) Boolean.valueOf(json.optBoolean(keys[i]));
                                } else if (defaultValue instanceof Long) {
                                    value = (T) Long.valueOf(json.optLong(keys[i]));
                                } else if (defaultValue instanceof Float) {
                                    // Float defaults are read as a double and narrowed, so 0.25
                                    // stored in the file comes back as 0.25f.
                                    Double temp = json.optDouble(keys[i]);
                                    if (temp != null) {
                                        value = (T) Float.valueOf(temp.floatValue());
                                    }
                                } else if (defaultValue instanceof Integer) {
                                    value = (T) Integer.valueOf(json.optInt(keys[i]));
                                } else if (defaultValue instanceof String) {
                                    value = (T) json.optString(keys[i]);
                                } else {
                                    // Any other default type, such as the JSONArray from
                                    // getConfigArray, receives the raw stored object unconverted.
                                    value = (T) json.opt(keys[i]);
                                }
                            } else {
                                // Descends one level; getJSONObject throws if the value there is
                                // not an object, and the catch below turns that into a default
                                // result.
                                json = json.getJSONObject(keys[i]);
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-63, 64}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
                }
            }
        } else {
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, 40}), StringDecryptor.decrypt(new byte[]{}, new byte[]{-122, 123}) + LogUtil.getCallClassAndMethod());
        }
        // A null value from a missing key, a failed walk or a null stored entry falls back to
        // defaultValue.
        return value != null ? value : defaultValue;
    }

    public static long getCacheExpireTime() {
        // Default is 1800 seconds, which is 1800000 ms.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(1800));
    }

    public static String getConfigName() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{76, 78}), "");
    }

    public static String getConfigFilePath() {
        Context context = TorneRelAds.getContext();
        // Without a context there is no files directory; loadConfig treats the resulting null path
        // as a failed load.
        if (context == null) {
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-123, -42}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }

        File internalDir = context.getFilesDir();
        File configDir = new File(internalDir, configDirName);
        // Directory creation is attempted on every call, and the path is returned whether or not
        // mkdirs succeeds.
        configDir.mkdirs();
        File configFile = new File(configDir, configFileName);
        return configFile.getAbsolutePath();
    }

    public static boolean isPreloadEnabled() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static int getRefreshInterval() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 60);
    }

    public static boolean isAutoLoadEnabled() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static int getRequestTimeout() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-23, 13}), 10000);
    }

    public static String getConfigDefaultString() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-108, 35}), defaultString);
    }

    public static long getMinInterval() {
        // The int default 0 makes this an Integer lookup widened to long.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 0);
    }

    public static boolean isTrackingEnabled() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), true);
    }

    public static float getScaleFactor() {
        // A float default routes the lookup through the Float branch.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 1.0f);
    }

    public static long getDelayMillis() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 5000);
    }

    public static boolean isCacheEnabled() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), true);
    }

    public static long getConnectTimeout() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-31, 60}), 10000);
    }

    public static long getRetryDelay() {
        // TimeUnit returns a long, 3000 here, so the Long branch reads the value.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-118, 49}), TimeUnit.SECONDS.toMillis(3));
    }

    public static long getShortDelay() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(1));
    }

    public static float getSampleRate() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 0.5f);
    }

    public static float getMultiplier() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 1.0f);
    }

    public static long getMinCacheDuration() {
        // Defaults to 300000 ms; isDataStale never uses less than that even if the config gives a
        // smaller value.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(300));
    }

    public static long getReadTimeout() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 3000);
    }

    public static JSONArray getConfigArray() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-115, -30}), new JSONArray());
    }

    public static String getFallbackString() {
        String value = getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), defaultFallbackValue);
        // A present but empty config string is replaced by defaultFallbackValue as well.
        if (!TextUtils.isEmpty(value))
            return value;
        return defaultFallbackValue;
    }

    public static long getWriteTimeout() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 5000);
    }

    public static long getSocketTimeout() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-116, -51}), 30000);
    }

    public static int getMaxRetries() {
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 2);
    }

    /**
     * Compares the time since a saved timestamp with the minimum cache duration and reports
     * whether it has been exceeded.
     */
    public static boolean isDataStale(Context context) {
        try {
            SharedPrefs prefs = SharedPrefs.getInstance();

            long saved = prefs.getLong(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{53, -108}));
            long minDuration = getMinCacheDuration();
            // Floor of five minutes: a configured 120000 becomes 300000, and with saved at 1000000
            // and now at 1400000 the gap of 400000 exceeds it, so the data is stale.
            if (minDuration <= TimeUnit.SECONDS.toMillis(300)) {
                minDuration = TimeUnit.SECONDS.toMillis(300);
            }
            boolean stale = System.currentTimeMillis() - saved > minDuration;
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{55, 72}), StringDecryptor.decrypt(new byte[]{}, new byte[]{89, -118}) + stale);
            return stale;
        } catch (Exception e) {
            // Any failure while reading preferences or config reports the data as fresh.
            return false;
        }
    }

    public static void loadConfig(boolean force) {
        // Without force a loaded config is reused; a null cache, whether never loaded or left by a
        // failed parse, triggers a read.
        if (cachedJson == null || force) {
            Context context = TorneRelAds.getContext();
            if (context == null) {
                LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-89, 43}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                cachedJson = null;
                return;
            }

            String path = getConfigFilePath();
            if (TextUtils.isEmpty(path)) {
                LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-27, 57}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                cachedJson = null;
                return;
            }

            String savedJson = FileUtils.readFileText(new File(path));
            // Cleared before parsing so a decrypt or JSON failure leaves null rather than the
            // earlier config; with force the old config is dropped even when the new file is bad
            // or empty.
            cachedJson = null;
            try {
                if (!TextUtils.isEmpty(savedJson)) {
                    String decrypted = AppInfo.decrypt(encryptionKey, savedJson);
                    cachedJson = new JSONObject(decrypted);
                }
            } catch (Exception e) {
                LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{-39, 61}), StringDecryptor.decrypt(new byte[]{}, new byte[]{-77, -63}) + e);
            }
        }
    }

    public static void initSdk(Context context, EventReporter reporter) {
        // These field assignments run on every call and outside the lock, unlike the one-time
        // setup below.
        reporter.reportUrl = getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{-73, -17}), defaultReportUrl);

        String domain = GlobalSettings.getInstance().domain;
        // An empty or null domain in GlobalSettings is stored as an empty string.
        reporter.domain = !TextUtils.isEmpty(domain) ? domain : "";

        reporter.deviceId = DeviceIdentifier.getDeviceId(TorneRelAds.getContext());
        reporter.sdkVersionCode = 119;
        reporter.sdkVersionName = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

        reporter.reportKey = SecretStore.decode(SecretStore.masterKey, SecretStore.firstSecret);

        reporter.reportIv = SecretStore.decode(SecretStore.masterKey, SecretStore.secondSecret);

        // One-time setup of the reporter's queue, database and uploader
        synchronized (reporter) {
            // enabled guards the setup; with a null context it stays false, so a later call with a
            // context can still run it.
            if (!reporter.enabled) {
                if (context == null) {
                    Log.e(EventReporter.TAG, StringDecryptor.decrypt(new byte[]{}, new byte[]{36, -80}));
                } else {
                    Log.d(EventReporter.TAG, StringDecryptor.decrypt(new byte[]{}, new byte[]{-90, -69}));
                    // Keeps the application context, so the reporter does not hold on to the
                    // caller's component.
                    reporter.context = context.getApplicationContext();
                    EventQueue eventQueue = new EventQueue();
                    GlobalSettings.getInstance().eventQueue = eventQueue;
                    // The worker thread consumes the same queue that is published through
                    // GlobalSettings.
                    new Thread(new QueueWorker(eventQueue, reporter.context)).start();

                    DatabaseHolder databaseHolder = new DatabaseHolder();
                    reporter.store = databaseHolder;
                    DatabaseComponents components = databaseHolder.components;
                    components.helper = new DatabaseHelper(reporter.context, DatabaseHelper.getDatabaseName());
                    components.tableHelper = new TableHelper(reporter.context, StringDecryptor.decrypt(new byte[]{}, new byte[]{43, 96}));
                    components.tableName = PrimaryTable.getName();
                    components.secondaryTableName = SecondaryTable.getName();

                    // Counts rows in the primary table to seed pendingCount; a query failure or
                    // Error counts 0, and the cursor is closed in finally either way.
                    SQLiteDatabase readableDatabase = components.helper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        cursor = readableDatabase.query(components.tableName, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    databaseHolder.pendingCount = new AtomicInteger(count);

                    ReportUploader uploader = new ReportUploader(reporter, reporter.store);
                    reporter.uploader = uploader;
                    synchronized (uploader) {
                        // The busy flag is read and set under the uploader's lock, so only the
                        // first caller sends message 1 to its handler.
                        if (uploader.busy) {
                            Log.d(ReportUploader.LOG_TAG, StringDecryptor.decrypt(new byte[]{}, new byte[]{12, 60}));
                        } else {
                            Log.d(ReportUploader.LOG_TAG, StringDecryptor.decrypt(new byte[]{}, new byte[]{9, -114}));
                            uploader.busy = true;
                            uploader.context = reporter.context.getApplicationContext();
                            uploader.handler.sendEmptyMessage(1);
                        }
                    }
                    // Marked only after the whole block finishes, so an exception thrown earlier
                    // in it leaves the reporter unmarked and the setup runs again on the next
                    // call.
                    reporter.enabled = true;
                }
            }
        }

        // A new instance of the other EventReporter class decides whether appEvent is excluded; if
        // not, the event name and current time go to appendTimestamps on the global reporter.
        if (!new com.tornerel.tax.core.event.EventReporter().isExcluded(com.tornerel.tax.core.event.EventReporter.appEvent)) {
            JSONObject eventParams = new JSONObject();
            try {
                eventParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-63, 86}), com.tornerel.tax.core.event.EventReporter.appEvent);
                eventParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-37, -40}), System.currentTimeMillis());
                GlobalSettings.getInstance().eventReporter.appendTimestamps(eventParams);
            } catch (JSONException e) {
                // JSONException is rethrown unchecked, so it propagates out of initSdk.
                throw new RuntimeException(e);
            }
        }

        String matchValue = StringDecryptor.decrypt(new byte[]{}, new byte[]{44, 75});
        // Case-insensitive scan of the configured array that stops at the first match.
        JSONArray excludedEvents = getConfigArray();
        boolean containsFlag = false;
        for (int i = 0; i < excludedEvents.length(); i++) {
            boolean match = false;
            try {
                match = matchValue.equalsIgnoreCase(excludedEvents.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (match) {
                containsFlag = true;
                break;
            }
        }
        // The crash handler is installed unless the config lists the value above
        if (!containsFlag) {
            // Double-checked creation under the class lock reuses one CrashReporter; installing it
            // replaces any default handler set before, on every call that finds no match.
            if (CrashReporter.instance == null) {
                synchronized (CrashReporter.class) {
                    if (CrashReporter.instance == null) {
                        CrashReporter.instance = new CrashReporter();
                    }
                }
            }
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);
        }
    }

    /**
     * Builds a joined list of the configured package names, saves it when it changes, and at most
     * once a day, or right after a change, rechecks which of them are installed.
     */
    public static void syncInstalledPackages(Context context) {
        try {
            String separator = StringDecryptor.decrypt(new byte[]{3}, new byte[]{56, -96});

            JSONArray packageNames = getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{96, 22}), new JSONArray());
            if (packageNames != null && packageNames.length() > 0) {
                String packages = "";
                // Each name is followed by the separator, so names a, b and c give a, sep, b, sep,
                // c, sep with a trailing separator.
                for (int i = 0; i < packageNames.length(); i++) {
                    String packageName = packageNames.getString(i);
                    packages = packages + packageName + separator;
                }

                boolean configChanged = false;
                if (!TextUtils.isEmpty(packages)) {
                    SharedPrefs prefs = SharedPrefs.getInstance();
                    String savedPackages = prefs.getDefaultString(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{122, 36}));
                    // The list is saved only when it differs from the stored one, and that
                    // difference forces the installed check below.
                    if (!packages.equals(savedPackages)) {
                        configChanged = true;
                        prefs.putDefaultString(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{10, 11}), packages);
                    }
                }

                long currentTime = System.currentTimeMillis();
                // Also rechecks when the last check was more than one day, 86400000 ms, ago.
                boolean expired = currentTime - SharedPrefs.getInstance().getLong(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{-103, -70})) > TimeUnit.DAYS.toMillis(1);
                if (configChanged || expired) {
                    String installedPackages = "";
                    // The installed list uses a different separator from the configured list.
                    separator = StringDecryptor.decrypt(new byte[]{65}, new byte[]{122, -17});
                    for (int i = 0; i < packageNames.length(); i++) {
                        String packageName = packageNames.getString(i);
                        boolean installed = DeviceInfo.isPackageInstalled(context, packageName);
                        if (installed)
                            installedPackages = installedPackages + packageName + separator;
                    }
                    // The check time is recorded even when none of the packages is installed.
                    SharedPrefs.getInstance().putLong(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{46, -95}), System.currentTimeMillis());
                    // Saved only if at least one package is installed; with none, the previously
                    // stored list is left as it was.
                    if (!TextUtils.isEmpty(installedPackages)) {
                        SharedPrefs.getInstance().putDefaultString(context, StringDecryptor.decrypt(new byte[]{}, new byte[]{61, -38}), installedPackages);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from reading an array entry is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static boolean isSdkEnabled() {
        // Defaults to true, so a missing config or key leaves the SDK enabled.
        return getConfigValue(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), true);
    }

}
