/*
 * Static helpers that read facts about the host app and device from Android services: manifest
 * meta-data, package version, carrier and network state. They also build an ad request's app data,
 * decrypt the saved remote-config text and fetch the report URL from the shared EventReporter.
 * Most lookups catch failures or check for a missing service and return null, empty text, zero or
 * a sentinel. decrypt and getAppData pass their exceptions to the caller.
 */
package com.tornerel.tax.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event2.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppInfo {

    /**
     * A value of the host app's manifest meta-data, or null when it has none.
     */
    public static String getStringValue(Context context, String key) {
        // A failed lookup gives null, the same as a missing key. A non-string value under the key
        // also reads as null through Bundle.getString.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The storage that the video cache keeps its source facts in.
     */
    public static com.tornerel.tax.g.b.t.c createStorage(Context context) {
        return new com.tornerel.tax.g.b.t.c(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName itself can be null when the manifest sets none, so callers may get null as
        // well as the empty string.
        return info == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode combines versionCodeMajor and versionCode into one long and exists
        // from API level 28.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 request no extra sections. A missing package or any other error gives
            // null, which both version getters handle.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service. The operator name itself can also be empty.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the operator's MCC followed by its MNC as one digit string, or empty text.
        return manager == null ? "" : manager.getNetworkOperator();
    }

    public static int getNetworkType(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDataNetworkType needs the phone-state permission and throws SecurityException
            // without it. That exception, a null manager or any other error falls back to
            // NETWORK_TYPE_UNKNOWN.
            return manager.getDataNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * The type of the active connection (ConnectivityManager.TYPE_*), or -1 when offline.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives -1, so -1 covers both having no
        // network and having one that is not yet connected.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /**
     * Decrypts the saved remote-config file: Base64 text of AES/ECB/PKCS5Padding, keyed by the
     * first 16 bytes of the SHA-256 of key.
     */
    public static String decrypt(String key, String text) throws Exception {
        // SHA-256 of the key's UTF-8 bytes gives 32 bytes, and copyOf keeps the first 16. That
        // makes a 128-bit AES key, so a key string of any length maps to a fixed-size key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // The text is Base64-decoded before decryption. A wrong key usually fails the padding
        // check with BadPaddingException, and that and any Base64 error go to the caller.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * The host app's own facts for an ad request.
     */
    public static JSONObject getAppData(Context context) throws JSONException {
        JSONObject app = new JSONObject();
        // JSONObject.put removes the key when the value is null, so version_name can be missing
        // when the version name is null.
        app.put("package", context.getPackageName());
        app.put("version_name", getVersionName(context));
        // Set to 0 when the package info cannot be read.
        app.put("version_code", getVersionCode(context));
        return app;
    }

    /**
     * The address reports are posted to: the analytics reporter's reportUrl.
     */
    public static String getReportUrl(Context context) {
        EventReporter reporter = GlobalSettings.getInstance().eventReporter;
        // Null while no reporter has been set, as before TorneRelAds.init runs. reportUrl itself
        // may also be null.
        return reporter == null ? null : reporter.reportUrl;
    }
}
