package com.tornerel.tax.core.device;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.procfs.BuildCheck;
import com.tornerel.tax.procfs.DebuggerCheck;
import com.tornerel.tax.common.env.check.FileScanner;
import com.tornerel.tax.procfs.EmulatorCheck;
import com.tornerel.tax.procfs.SystemChecks;
import com.tornerel.tax.util.SharedPrefs;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DeviceInfo {
    public static long cachedInstallTime;
    public static String cachedSerial;
    public static String cachedAbis;
    public static String cachedOperator;
    public static Boolean cachedAppOpsAllowed;
    public static Boolean cachedEmulatorFlag;
    public static Boolean cachedDebugFlag;
    public static Boolean cachedSensorPresent;
    public  static final String tag                 = StringDecoder.decrypt(new byte[]{}, new byte[]{});
    public  static final String algorithmPrimary    = StringDecoder.decrypt(new byte[]{}, new byte[]{-52, 116});
    public  static final String algorithmSecondary  = StringDecoder.decrypt(new byte[]{}, new byte[]{38, 109});
    public  static final String algorithmTertiary   = StringDecoder.decrypt(new byte[]{}, new byte[]{});
    public static HashMap<String, ArrayList<String>> signatureCache = new HashMap<String, ArrayList<String>>();

    public static boolean isDebugEnabled() {
        if (cachedDebugFlag == null) {
            cachedDebugFlag = DebuggerCheck.detect();
        }
        return cachedDebugFlag;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    public static boolean isDevelopmentEnvironment(Context context) {
        boolean adbEnabled = Settings.Secure.getInt(context.getContentResolver(),
                StringDecoder.decrypt(new byte[]{}, new byte[]{-67, 40}), 0) > 0;
        boolean debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        return adbEnabled || debugEnabled ||
                FileScanner.isPrefixValuePositive() ||
                Debug.isDebuggerConnected() ||
                FileScanner.hasMatchingRecord();
    }

    /**
     * 是否启用代理
     *
     * @param context 上下文
     * @return 是否启用代理
     */
    public static boolean isProxyEnabled(Context context) {
        String proxyAddress;
        int proxyPort;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            String portStr = System.getProperty(StringDecoder.decrypt(new byte[]{}, new byte[]{18, 35}));
            String defaultStr = portStr == null ? StringDecoder.decrypt(new byte[]{94, -11}, new byte[]{}) : portStr;
            proxyPort = Integer.parseInt(defaultStr);
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return (!TextUtils.isEmpty(proxyAddress)) && proxyPort != -1;
    }

    /**
     * 获取应用运行时的CPU架构
     *
     * @return 应用运行时的CPU架构
     */
    public static String getAbis() {
        if (cachedAbis == null) {
            String[] abis;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                abis = new String[]{
                        Build.CPU_ABI,
                        Build.CPU_ABI2
                };
            } else {
                abis = Build.SUPPORTED_ABIS;
            }
            StringBuilder buffer = new StringBuilder();
            for (String abi : abis) {
                buffer.append(abi).append(',');
            }
            cachedAbis = buffer.toString();
        }
        return cachedAbis;
    }
    /**
     * 指定名称的网络接口是否处于启用状态
     *
     * @return 是否有启用的指定网络接口
     */
    public static boolean hasActiveInterface() {
        List<String> upInterfaces = new ArrayList<String>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp()) {
                    upInterfaces.add(intf.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upInterfaces.contains(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                || upInterfaces.contains(StringDecoder.decrypt(new byte[]{}, new byte[]{-16, 77}));
    }



    public static boolean isDebugBuild() {
        return BuildCheck.check();
    }

    public static boolean isRootedDevice(Context context) {
        boolean rooted;
        // 结果只计算一次并缓存
        synchronized (SystemChecks.class) {
            if (SystemChecks.cachedResult == null) {
                SystemChecks.cachedResult = SystemChecks.checkPackages(context)
                        || SystemChecks.checkProperties(context) || SystemChecks.checkFiles();
            }
            rooted = SystemChecks.cachedResult;
        }
        return rooted;
    }

    public static boolean isEmulator(Context context) {

        if (cachedEmulatorFlag == null) {
            cachedEmulatorFlag = EmulatorCheck.check(context);
        }
        return cachedEmulatorFlag;
    }


    public static long getInstallTime(Context context) {
        if(context == null){
            return 0;
        }
        try {
            if (cachedInstallTime > 0) {
                return cachedInstallTime;
            }
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return 0;
            }
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_GIDS);
            if (info == null) {
                return 0;
            }
            cachedInstallTime = info.firstInstallTime;
            return cachedInstallTime;

        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * 获取 AppOps 是否授予该权限
     *
     * @param context 上下文
     * @return 是否授予
     */
    public static boolean isPermissionGranted(Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            granted = DeviceInfo.isAppOpsAllowed(context);
            if (!granted) {
                if (cachedAppOpsAllowed == null) {
                    cachedAppOpsAllowed = false;
                }
                granted = cachedAppOpsAllowed;
            }
        }
        return granted;
    }

    /**
     * AppOps 是否允许访问权限
     *
     * @param context 上下文
     * @return 是否允许访问权限
     */
    public static boolean isAppOpsAllowed(Context context) {

        AppOpsManager manager = (AppOpsManager) context.getSystemService(
                StringDecoder.decrypt(new byte[]{}, new byte[]{68, 126}));
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String encodedString = Settings.Secure.getString(context.getContentResolver(),
                        StringDecoder.decrypt(new byte[]{}, new byte[]{102, 23}));
                return !encodedString.equals(StringDecoder.decrypt(new byte[]{-26}, new byte[]{-42, -10}));
            } else {
                if (manager.checkOp(StringDecoder.decrypt(new byte[]{}, new byte[]{97, -37}),
                        android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            }
        } catch (Exception | Error e) {
        }


        return false;

    }


    public static String getOperatorInfo(Context context) {
        if (cachedOperator == null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(
                    StringDecoder.decrypt(new byte[]{}, new byte[]{-120, 43}));

            cachedOperator = manager.getNetworkOperator() + manager.getNetworkOperatorName();
        }
        return cachedOperator;
    }

    public static int getSimCount(Context context) {

        if (ContextCompat.checkSelfPermission(context, StringDecoder.decrypt(new byte[]{}, new byte[]{-112, -86}))
                != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
        }
        return -3;
    }

    public static boolean hasSensors(Context context) {
        if (DeviceInfo.cachedSensorPresent == null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(
                    StringDecoder.decrypt(new byte[]{}, new byte[]{-42, 87}));
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_LIGHT);
            DeviceInfo.cachedSensorPresent = sensors != null && sensors.size() > 0;
        }
        return DeviceInfo.cachedSensorPresent;
    }

    /**
     * 获取蓝牙设备名称
     *
     * @param context 上下文
     * @return 当前手机蓝牙设备名称
     */
    public static String getBluetoothName(Context context) {
        if (ActivityCompat.checkSelfPermission(context, StringDecoder.decrypt(new byte[]{}, new byte[]{61, 63}))
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.getName();
            }
        }
        return StringDecoder.decrypt(new byte[]{-114, -26}, new byte[]{-93, -44});
    }

    /**
     * 获得sp中保存的值并分割
     *
     * @param context 上下文
     * @return 分割后的 JSONArray
     */
    public static JSONArray getSplitStoredValues(Context context) {
        String preferenceStored = SharedPrefs.getInstance()
                .getDefaultString(context, StringDecoder.decrypt(new byte[]{}, new byte[]{-113, 96}));
        JSONArray mSplitValues = new JSONArray();
        if (!TextUtils.isEmpty(preferenceStored)) {
            // 分割
            String[] values = preferenceStored.split(StringDecoder.decrypt(new byte[]{-121}, new byte[]{-68, -45}));
            if (values != null) {
                for (String value : values) {
                    mSplitValues.put(value);
                }
            }
        } else {
            return null;
        }
        return mSplitValues;
    }
    public static String getAppSignature(Context context) {
        String algorithm = algorithmSecondary;
        ArrayList<String> signatureArray = null;
        if (algorithm != null) {
            String packageName = context.getPackageName();
            if (packageName != null) {
                if (signatureCache.get(algorithm) != null) {
                    signatureArray = signatureCache.get(algorithm);
                } else {

                    // 1 获取当前包签名
                    signatureArray = new ArrayList<String>();

                    Signature[] signatures = null;
                    try {
                        signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                                .signatures;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        for (Signature signature : signatures) {
                            String hash = StringDecoder.decrypt(new byte[]{}, new byte[]{75, 68});

                            if (algorithmPrimary.equals(algorithm)) {
                                hash = computeSignatureHash(signature, algorithmPrimary);
                            } else if (algorithmSecondary.equals(algorithm)) {
                                hash = computeSignatureHash(signature, algorithmSecondary);
                            } else if (algorithmTertiary.equals(algorithm)) {
                                hash = computeSignatureHash(signature, algorithmTertiary);
                            }
                            signatureArray.add(hash);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    signatureCache.put(algorithm, signatureArray);

                }

            }

        }

        return signatureArray == null || signatureArray.size() == 0 ? "" : signatureArray.get(0);
    }
    public static String computeSignatureHash(Signature signature, String algorithm) {
        byte[] signatureBytes = signature.toByteArray();

        String defaultString = StringDecoder.decrypt(new byte[]{}, new byte[]{-65, 103});
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(signatureBytes);

                StringBuilder hashString = new StringBuilder();
                for (byte aByte : digest) {
                    String string = Integer.toHexString(0xFF & aByte | 0x100)
                            .substring(1, 3)
                            .toUpperCase();

                    hashString.append(string).append(StringDecoder.decrypt(new byte[]{-75}, new byte[]{-113, -55}));
                }

                defaultString = hashString.substring(0, hashString.length() - 1)
                        .toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultString;
    }

}
