/*
 * Checks that AppConfig reads a Base64 payload from the app's manifest meta-data and otherwise
 * answers from saved preferences, and that hexToBytes turns pairs of hex digits into bytes.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.tornerel.tax.StringDecoder.StringDecryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void configComesFromManifestThenSavedValues() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(AppConfig.configPayloadKey,
                Base64.encodeToString("{}".getBytes(), Base64.DEFAULT));
        // The payload is put straight into the shadow package info, where loadConfig finds it as
        // application meta-data.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;

        // The payload's charset name is hidden, so loading saves nothing from it.
        AppConfig.loadConfig(context);
        assertEquals("", AppConfig.getAlpha());

        // Stores the value under keyAlpha in the prefs file whose name that decrypt call yields;
        // getAlpha then reads it back.
        SharedPrefs.getInstance().putString(context, StringDecryptor.decrypt(new byte[0], new byte[]{}),
                AppConfig.keyAlpha, "alpha-value");
        assertEquals("alpha-value", AppConfig.getAlpha());
    }

    @Test
    public void hexToBytesParsesPairsAndRejectsBadInput() {
        // Digits are read in pairs, in either case: "0a" gives 10, "FF" gives -1 as a signed byte,
        // and "10" gives 16.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, AppConfig.hexToBytes("0aFF10"));
        assertNull(AppConfig.hexToBytes(null));
        // An odd length and a non-hex digit both throw IllegalArgumentException.
        for (String bad : new String[]{"abc", "0g"}) {
            try {
                AppConfig.hexToBytes(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
