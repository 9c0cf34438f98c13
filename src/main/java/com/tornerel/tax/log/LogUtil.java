/*
 * Thin wrappers over android.util.Log at debug, verbose, error and info level, which write only
 * while LogSwitch.enabled is true. A further helper names a method from the current stack.
 */
package com.tornerel.tax.log;

import android.util.Log;

import com.tornerel.tax.util.LogSwitch;

public class LogUtil {

    public static void d(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * iv logs at info level.
     */
    public static void iv(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.i(tag, msg);
        }
    }

    public static String getCallClassAndMethod() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length < 4) {
            return "";
        }
        // Returns the frame at index 3 as "Class.method". With fewer than four frames it returns
        // an empty string.
        StackTraceElement caller = stack[3];
        return caller.getClassName() + "." + caller.getMethodName();
    }
}
