package com.tornerel.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.util.Base64;

import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.analytics.storage.db.DatabaseHelper;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.identity.IdentityCache;
import com.tornerel.tax.util.CrashReporter;
import com.tornerel.tax.util.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** What the SDK tests share: a clean start, the saved remote config, the stored reports. */
public class SdkTestSupport {

    /** Forgets what an earlier test's start left in the SDK's statics; no advertising id provider. */
    public static void reset(Application app) {
        // Robolectric runs the tests in one JVM, so these statics would carry one test's start
        // into the next.
        GlobalSettings.instance = null;
        RemoteConfig.cachedJson = null;
        CrashReporter.instance = null;
        IdentityCache.cached = null;
        TorneRelAds.appContext = app;
        // Binding to the advertising id provider service fails, so no id is fetched.
        shadowOf(app).declareComponentUnbindable(new ComponentName(
                StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    /** Saves the remote config file as the SDK would find it (AppInfo.decrypt's format). */
    public static void writeConfig(JSONObject config) throws Exception {
        // The key is the first 16 of SHA-256's 32 bytes, so AES-128.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(RemoteConfig.encryptionKey.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        String text = Base64.encodeToString(cipher.doFinal(config.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        File file = new File(RemoteConfig.getConfigFilePath());
        FileUtils.writeFile(text, file.getParentFile(), file.getName(), false);
        // RemoteConfig reads the file back so the next init sees it.
        RemoteConfig.loadConfig(true);
    }

    /** The reports waiting in the report table, once the writer thread is idle. */
    public static List<String> storedReports(DatabaseHolder holder) throws Exception {
        // Waits for an empty task queued behind the earlier writes; on a single-thread executor
        // they are all done when get() returns.
        holder.executor.submit(() -> { }).get();
        List<String> reports = new ArrayList<>();
        try (Cursor cursor = holder.components.helper.getReadableDatabase()
                .query(holder.components.tableName, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // getColumnIndex gives -1 when the column is missing, and getString then throws.
                reports.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_JSON)));
            }
        }
        return reports;
    }
}
