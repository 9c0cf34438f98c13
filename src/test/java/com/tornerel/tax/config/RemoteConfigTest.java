/*
 * Checks that RemoteConfig takes its values from the saved config file when one can be read, and
 * otherwise from built-in defaults. It also checks its five-minute freshness test and how the
 * installed-package sync writes to shared preferences. Every test first calls
 * SdkTestSupport.reset, so no config file or preference from an earlier test carries over.
 * SdkTestSupport.writeConfig saves a JSON object, and the getters then read it back.
 */
package com.tornerel.tax.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.StringDecoder.StringDecryptor;
import com.tornerel.tax.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkTestSupport.reset(app);
    }

    @Test
    public void valuesComeFromTheSavedFileElseDefaults() throws Exception {
        // With no saved file, the request timeout is 10000 and the config array is empty rather
        // than null.
        assertEquals(10000, RemoteConfig.getRequestTimeout());
        assertEquals(0, RemoteConfig.getConfigArray().length());

        SdkTestSupport.writeConfig(new JSONObject()
                .put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-23, 13}), 2500)
                .put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-115, -30}), new JSONArray().put("e1")));

        assertEquals(2500, RemoteConfig.getRequestTimeout());
        assertEquals("e1", RemoteConfig.getConfigArray().getString(0));
        // The saved object sets only two keys, so the connect timeout keeps its 10000 default
        // while the other two values come from the file.
        assertEquals(10000L, RemoteConfig.getConnectTimeout());
    }

    @Test
    public void unreadableFileGivesDefaults() throws Exception {
        // Plain text is written where the config file belongs, and loadConfig(true) reloads it.
        // Reading fails, cachedJson stays null, and the getters fall back to their defaults.
        com.tornerel.tax.util.FileUtils.writeFile("not encrypted", null, RemoteConfig.getConfigFilePath(), false);
        RemoteConfig.loadConfig(true);
        assertEquals(null, RemoteConfig.cachedJson);
        assertEquals(10000, RemoteConfig.getRequestTimeout());
    }

    @Test
    public void dataIsStaleAfterFiveMinutes() {
        // No time has been stored yet, so the data counts as stale.
        assertTrue(RemoteConfig.isDataStale(app));
        SharedPrefs.getInstance().putLong(app, StringDecryptor.decrypt(new byte[]{}, new byte[]{53, -108}), System.currentTimeMillis());
        assertFalse(RemoteConfig.isDataStale(app));
        // 301000 ms is just past the 300000 ms (five-minute) limit, so this timestamp is stale,
        // while one taken now is fresh.
        SharedPrefs.getInstance().putLong(app, StringDecryptor.decrypt(new byte[]{}, new byte[]{53, -108}), System.currentTimeMillis() - 301000);
        assertTrue(RemoteConfig.isDataStale(app));
    }

    @Test
    public void installedPackagesOfTheListAreSaved() throws Exception {
        // The list holds this app's own package, which Robolectric reports as installed, and
        // "not.installed", which it does not.
        SdkTestSupport.writeConfig(new JSONObject().put(StringDecryptor.decrypt(new byte[]{}, new byte[]{96, 22}),
                new JSONArray().put(app.getPackageName()).put("not.installed")));

        RemoteConfig.syncInstalledPackages(app);

        SharedPrefs prefs = SharedPrefs.getInstance();
        // The first preference holds only the installed package plus a separator. The second holds
        // both listed names, each followed by its own separator.
        assertEquals(app.getPackageName() + StringDecryptor.decrypt(new byte[]{65}, new byte[]{122, -17}),
                prefs.getDefaultString(app, StringDecryptor.decrypt(new byte[]{}, new byte[]{61, -38})));
        assertEquals(app.getPackageName() + StringDecryptor.decrypt(new byte[]{3}, new byte[]{56, -96}) + "not.installed"
                        + StringDecryptor.decrypt(new byte[]{3}, new byte[]{56, -96}),
                prefs.getDefaultString(app, StringDecryptor.decrypt(new byte[]{}, new byte[]{10, 11})));
    }
}
