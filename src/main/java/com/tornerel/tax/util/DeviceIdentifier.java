/*
 * Produces a per-app device identifier and keeps it stable across calls. getDeviceId first looks
 * in shared preferences, then, when a permission check passes, in an ID file on external storage,
 * and only then calls generateDeviceId. That generator prefers the advertising ID, then the
 * DeviceIdSource ID, and otherwise a random UUID. A freshly generated ID is written to the file
 * when the file did not exist and a second permission check passes. Whatever ID is obtained is
 * saved in preferences, so later calls return it directly.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.identifier.DeviceIdSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class DeviceIdentifier {

    public static final String PREFS_NAME = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
    public static final String DEVICE_ID_KEY = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xef , 0xb});

    /**
     * Computed once, when the class loads, from the external storage root; ID_FILE_PATH sits
     * inside this directory.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
    public static final String ID_FILE_PATH = STORAGE_DIR + File.separator + StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x6 , 0x62});


    /**
     * Example: advertising ID "abc" and package "com.x" give "abccom.x", which becomes a
     * name-based UUID. The same inputs always yield the same UUID, while the random branch gives a
     * new value on every call. getBytes uses the platform default charset.
     */
    public static String generateDeviceId(Context context) {
        String packageName = context.getPackageName();

        String deviceId = "";

        final String adsDeviceId = AdvertisingInfoLoader.getAdvertisingId(context);
        final String sdkDeviceId = DeviceIdSource.getId(context);
        if (!TextUtils.isEmpty(adsDeviceId)) {
            LogUtil.iv(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x82 , 0x2c}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}) + adsDeviceId);
            deviceId = adsDeviceId;
        } else if (!TextUtils.isEmpty(sdkDeviceId)) {
            LogUtil.iv(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xb3 , 0x5a}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xf8 , 0x7f}) + sdkDeviceId);
            deviceId = sdkDeviceId;
        }


        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        } else {
            deviceId = deviceId + packageName;
            // 附加包名，使不同应用得到不同的ID
            deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
        }

        return deviceId;
    }

    public static String getDeviceId(Context context) {
        // SharedPrefs returns "" both for a missing key and on failure, so either case falls
        // through to the lookup below.
        String deviceId = SharedPrefs.getInstance().getString(context, PREFS_NAME, DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            if (context.checkCallingOrSelfPermission(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{})) == PackageManager.PERMISSION_GRANTED) {
                File file = new File(ID_FILE_PATH);
                // An existing file's content is taken as the ID. readToString returns null instead
                // of throwing on a read error, and the final check below then supplies a fixed
                // value.
                if (file.exists()) {
                    try {
                        InputStream in = new FileInputStream(file);
                        deviceId = StreamUtils.readToString(in, Charset.forName(
                                StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xee , (byte) 0x98})));
                        in.close();
                    } catch (Exception | Error e) {
                        LogUtil.iv(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}) + e);
                        // An ID generated after a failed read is not written back to the file; it
                        // is only saved in preferences.
                        deviceId = generateDeviceId(context);
                    }
                } else {
                    File dir = new File(STORAGE_DIR);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    deviceId = generateDeviceId(context);

                    try {
                        // Writing needs a second permission; without it the new ID lives only in
                        // preferences.
                        if (context.checkCallingOrSelfPermission(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x7c , 0x3})) == PackageManager.PERMISSION_GRANTED) {
                            OutputStream out = new FileOutputStream(file);
                            out.write(deviceId.getBytes());
                            out.close();
                        }
                    } catch (Exception | Error e) {
                        LogUtil.iv(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}) + e);
                    }
                }

            } else {
                deviceId = generateDeviceId(context);
            }

            // The ID is cached whatever its source, so the file and the generator are consulted
            // only while preferences hold nothing.
            SharedPrefs.getInstance().putString(context, PREFS_NAME, DEVICE_ID_KEY, deviceId);
        }

        // Last resort: a fixed constant is returned instead of null or an empty string.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0xf , 0x57});
        }

        return deviceId;
    }

}
