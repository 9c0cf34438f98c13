/*
 * Checks how DeviceIdentifier derives a device ID: a name-based UUID of the Android ID plus the
 * package name, kept after the first call, written to a file when the granted permissions allow,
 * and random when no Android ID is available. Before each test the cached IDs are cleared and the
 * component is declared unbindable, so binding to it fails.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.identity.IdentityCache;
import com.tornerel.tax.util.identifier.DeviceIdSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noAdvertisingIdProvider() {
        // Both caches are static, so they are cleared to keep one test's ID from reaching the
        // next.
        IdentityCache.cached = null;
        DeviceIdSource.id = null;
        shadowOf(app).declareComponentUnbindable(new ComponentName(
                StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    @Test
    public void deviceIdIsSaltedWithThePackageAndKept() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");

        String id = DeviceIdentifier.getDeviceId(app);

        // UUID.nameUUIDFromBytes gives a version 3 (MD5) UUID of the Android ID followed by the
        // package name.
        assertEquals(UUID.nameUUIDFromBytes(("android-7" + app.getPackageName()).getBytes()).toString(), id);
        // Changing the Android ID and clearing DeviceIdSource's value still gives the first ID, so
        // getDeviceId also keeps its result elsewhere.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-8");
        DeviceIdSource.id = null;
        assertEquals(id, DeviceIdentifier.getDeviceId(app));
        // generateDeviceId recomputes from the current Android ID and this wrapper's package name,
        // giving the UUID of "android-8other.app".
        String other = DeviceIdentifier.generateDeviceId(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other.app";
            }
        });
        assertEquals(UUID.nameUUIDFromBytes("android-8other.app".getBytes()).toString(), other);
    }

    @Test
    public void withStorageGrantedTheIdIsKeptInAFileOnExternalStorage() throws Exception {
        shadowOf(app).grantPermissions(StringDecoder.StringDecryptor.decrypt(new byte[0], new byte[]{}),
                StringDecoder.StringDecryptor.decrypt(new byte[0], new byte[]{0x7c, 0x3}));

        // With these permissions granted, the ID is also written as plain text to a file at an
        // absolute path.
        String id = DeviceIdentifier.getDeviceId(app);

        File file = new File(DeviceIdentifier.ID_FILE_PATH);
        assertTrue(file.isAbsolute());
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void withoutAnyIdTheDeviceIdIsRandom() {
        // No Android ID is set in this test, so each call gives a new random UUID in canonical
        // form.
        assertFalse(DeviceIdSource.isAvailable(app));
        String first = DeviceIdentifier.generateDeviceId(app);
        assertNotEquals(first, DeviceIdentifier.generateDeviceId(app));
        assertEquals(first, UUID.fromString(first).toString());
    }

    @Test
    public void deviceIdSourceReadsAndKeepsTheAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a-id");
        // The no-argument getId reads through TorneRelAds.appContext; once the cache is cleared,
        // getId(app) reads the same value again.
        TorneRelAds.appContext = app;
        assertEquals("a-id", DeviceIdSource.getId());
        DeviceIdSource.id = null;
        assertTrue(DeviceIdSource.isAvailable(app));
        assertEquals("a-id", DeviceIdSource.getId(app));
    }
}
