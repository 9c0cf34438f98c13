/*
 * Reads a Base64-encoded JSON payload from AppInfo under configPayloadKey, turns it into text and
 * copies six string fields into SharedPrefs, then serves them back through readValue and the
 * getters. The fields are stored in three pairs (keyAlpha/keyBeta, keyGamma/keyDelta,
 * keyEpsilon/keyZeta), and a pair is written only when both of its values are non-empty.
 * loadConfig also records the context in appContext, which the getters pass to readValue, so
 * appContext is null until loadConfig has run. readValue calls loadConfig when a stored value is
 * empty, so a value can be filled in on first use.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tornerel.tax.base.AppInfo;
import com.tornerel.tax.StringDecoder.StringDecryptor;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class AppConfig {

    static {
        // The result of this call is discarded; it runs once, when the class is initialised.
        StringDecryptor.decrypt(new byte[0], new byte[]{});
    }

    public static final String keyAlpha = StringDecryptor.decrypt(new byte[0], new byte[]{});
    public static final String keyBeta = StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 152, 89});
    public static final String keyGamma = StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 175, (byte) 175});
    public static final String keyDelta = StringDecryptor.decrypt(new byte[0], new byte[]{});
    public static final String keyEpsilon = StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 228, 50});
    public static final String keyZeta = StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 159, 32});
    public static final String configPayloadKey = StringDecryptor.decrypt(new byte[0], new byte[]{83, 110});

    /**
     * Set by loadConfig and overwritten on every later call, including calls that readValue makes
     * with its own context.
     */
    public static Context appContext;

    public static void loadConfig(Context context) {
        appContext = context;

        String encodedKey = AppInfo.getStringValue(context, configPayloadKey);
        byte[] decode = Base64.decode(encodedKey, Base64.DEFAULT);

        // This starting value is what gets parsed as JSON if the charset lookup below throws.
        String config = StringDecryptor.decrypt(new byte[0], new byte[]{});
        try {
            config = new String(decode, StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 195, (byte) 138}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Any parse or storage failure is caught and logged, so no pair is written; later
        // readValue calls will keep retrying loadConfig while their value is empty.
        try {
            JSONObject jsonObject = new JSONObject(config);
            String alpha = jsonObject.optString(keyAlpha, "");
            String beta = jsonObject.optString(keyBeta, "");
            String gamma = jsonObject.optString(keyGamma, "");
            String delta = jsonObject.optString(keyDelta, "");
            String epsilon = jsonObject.optString(keyEpsilon, "");
            String zeta = jsonObject.optString(keyZeta, "");

            // if either is empty don't save it
            if (!TextUtils.isEmpty(alpha) && !TextUtils.isEmpty(beta)) {
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 215, 0}), keyAlpha, alpha);
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 180, (byte) 229}), keyBeta, beta);
            }

            if (!TextUtils.isEmpty(gamma) && !TextUtils.isEmpty(delta)) {
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 217, (byte) 140}), keyGamma, gamma);
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 154, (byte) 212}), keyDelta, delta);
            }

            if (!TextUtils.isEmpty(epsilon) && !TextUtils.isEmpty(zeta)) {
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{116, 14}), keyEpsilon, epsilon);
                SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{89, (byte) 141}), keyZeta, zeta);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBeta() {
        return readValue(appContext, keyBeta);
    }

    public static String getGamma() {
        return readValue(appContext, keyGamma);
    }

    public static String getDelta() {
        return readValue(appContext, keyDelta);
    }

    public static String getAlpha() {
        return readValue(appContext, keyAlpha);
    }

    /**
     * Returns the stored value for key; when it is empty, it reloads the whole payload with this
     * context and reads once more, so a value missing from the payload costs a full reload on
     * every call.
     */
    public static String readValue(Context context, String key) {
        String value = SharedPrefs.getInstance().getString(context, StringDecryptor.decrypt(new byte[0], new byte[]{}), key);
        if (TextUtils.isEmpty(value)) {
            loadConfig(context);
            value = SharedPrefs.getInstance().getString(context, StringDecryptor.decrypt(new byte[0], new byte[]{6, 32}), key);
        }

        return value;
    }

    /**
     * Converts a hex string to bytes, two characters per byte with the first as the high four
     * bits, e.g. "1F" gives 0x10 | 0x0F = 31 and "ff" gives 255, which becomes -1 when cast to
     * byte; null returns null.
     */
    public static byte[] hexToBytes(String s) {
        if (s == null) {
            return null;
        }
        // An odd length throws before any byte is built, so "ABC" fails instead of dropping the
        // last digit.
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException(StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 236, 84}));
        } else {
            int len = s.length() / 2;
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; ++i) {
                // 16进制的字符和字节的转换关系，比如'1'->0x1,'2'->0x2,...'F'->0xF
                int pos = i * 2;
                int hnv = hexDigitValue(s.charAt(pos)) << 4;
                int lnv = hexDigitValue(s.charAt(pos + 1));
                bytes[i] = (byte) (hnv | lnv);
            }
            return bytes;
        }
    }

    /**
     * Accepts both lower and upper case a-f and 0-9; any other character throws
     * IllegalArgumentException, which hexToBytes lets pass to its caller.
     */
    public static int hexDigitValue(char ch) {
        if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        } else if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        } else if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else {
            throw new IllegalArgumentException(StringDecryptor.decrypt(new byte[0], new byte[]{21, 65}));
        }
    }
}
