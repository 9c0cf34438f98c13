/*
 * Gathers eight environment checks from DeviceInfo and FileScanner into one JSONObject, one key
 * per check. Every call runs all the checks again, and a JSONException goes to the caller.
 */
package com.tornerel.tax.common.env;

import android.content.Context;

import com.tornerel.tax.common.env.check.FileScanner;
import com.tornerel.tax.core.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The environment checks the SDK has, for a request's env data.
 */
public class EnvInfo {

    public static JSONObject collect(Context context) throws JSONException {
        JSONObject env = new JSONObject();
        env.put("rooted", DeviceInfo.isRootedDevice(context));
        env.put("emulator", DeviceInfo.isEmulator(context));
        env.put("debug_build", DeviceInfo.isDebugBuild());
        env.put("debugger", DeviceInfo.isDebugEnabled());
        env.put("development", DeviceInfo.isDevelopmentEnvironment(context));
        env.put("interface", DeviceInfo.hasActiveInterface());
        // These last two come from FileScanner and the other six from DeviceInfo. Only three of
        // the checks take the context.
        env.put("prefix_value", FileScanner.isPrefixValuePositive());
        env.put("matching_record", FileScanner.hasMatchingRecord());
        return env;
    }
}
