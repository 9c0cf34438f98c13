/*
 * Exercises DeviceInfo's device probes under Robolectric, where the device is neither an emulator
 * nor a debug build, so most checks report false. It also shows which results are cached. The
 * rooted flag lives in SystemChecks.cachedResult and is recomputed only after that field is
 * cleared. The AppOps outcome lands in cachedAppOpsAllowed. Where a probe cannot get what it
 * needs, such as a phone permission, the tests pin the fallback value it returns.
 */
package com.tornerel.tax.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.common.env.check.FileScanner;
import com.tornerel.tax.procfs.SystemChecks;
import com.tornerel.tax.util.SharedPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksDescribeThisDevice() {
        assertTrue(DeviceInfo.isPackageInstalled(app, app.getPackageName()));
        assertFalse(DeviceInfo.isPackageInstalled(app, "not.installed"));
        // getAbis joins the supported ABIs with a comma after each one. For "arm64-v8a" and
        // "x86_64" it gives "arm64-v8a,x86_64,".
        assertEquals(String.join(",", Build.SUPPORTED_ABIS) + ",", DeviceInfo.getAbis());
        assertFalse(DeviceInfo.isDebugBuild());
        assertFalse(DeviceInfo.isEmulator(app));
        assertFalse(DeviceInfo.isDebugEnabled());
        assertFalse(DeviceInfo.hasActiveInterface());
        // The AppOps service name is hidden: the look-up fails and counts as not granted.
        assertFalse(DeviceInfo.isPermissionGranted(app));
        assertEquals(Boolean.FALSE, DeviceInfo.cachedAppOpsAllowed);
    }

    @Test
    public void rootedFlagIsComputedOnceAndCached() {
        // Cleared so the first call computes the flag instead of reusing a result from another
        // test.
        SystemChecks.cachedResult = null;
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(magisk);
        // With a root-manager package installed, the check reports a rooted device.
        assertTrue(DeviceInfo.isRootedDevice(app));

        shadowOf(app.getPackageManager()).removePackage("com.topjohnwu.magisk");
        // The package is gone, but the cached result is returned without checking again. Only
        // after the cache is cleared does the recomputed flag become false.
        assertTrue(DeviceInfo.isRootedDevice(app));
        SystemChecks.cachedResult = null;
        assertFalse(DeviceInfo.isRootedDevice(app));
    }

    @Test
    public void developmentEnvironmentFollowsTheDebuggableFlag() {
        assertFalse(DeviceInfo.isDevelopmentEnvironment(app));
        // The flag is set on the shared ApplicationInfo, and isDevelopmentEnvironment reads it at
        // call time.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DeviceInfo.isDevelopmentEnvironment(app));
    }

    @Test
    public void permissionDeniedBranches() {
        // Without the phone and Bluetooth permissions, getSimCount returns -2 and getBluetoothName
        // returns a fixed fallback string instead of failing.
        assertEquals(-2, DeviceInfo.getSimCount(app));
        assertEquals(StringDecoder.decrypt(new byte[]{-114, -26}, new byte[]{-93, -44}), DeviceInfo.getBluetoothName(app));
    }

    @Test
    public void storedValuesAreSplit() throws Exception {
        String key = StringDecoder.decrypt(new byte[]{}, new byte[]{-113, 96});
        // Nothing is stored under the key yet, so the result is null rather than an empty array.
        assertNull(DeviceInfo.getSplitStoredValues(app));
        // The stored value is "a" and "b" joined by the separator, so splitting it gives two
        // entries with "b" second.
        SharedPrefs.getInstance().putDefaultString(app, key,
                "a" + StringDecoder.decrypt(new byte[]{-121}, new byte[]{-68, -45}) + "b");
        JSONArray values = DeviceInfo.getSplitStoredValues(app);
        assertEquals(2, values.length());
        assertEquals("b", values.getString(1));
    }

    @Test
    public void proxyCheckStopsAtItsHiddenDefaultPort() {
        try {
            DeviceInfo.isProxyEnabled(app);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void fileScannerReadsRecordsAndFindsNoHiddenFile() {
        // The fields come from splitting on spaces. The third and fourth are read as hex, so "1F"
        // gives a value of 31 and "03" gives a key of 3.
        FileScanner.LineRecord record = FileScanner.LineRecord.parse(
                "0: 0A 1F 03 x x x x x x x x x x x".split(" "));
        assertEquals(0x1F, record.value);
        assertEquals(3, record.key);
        // On this environment no record meets either condition.
        assertFalse(FileScanner.isPrefixValuePositive());
        assertFalse(FileScanner.hasMatchingRecord());
    }
}
