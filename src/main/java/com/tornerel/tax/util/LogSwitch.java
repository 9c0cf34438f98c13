/*
 * Holds a process-wide logging flag, on by default and changed through setEnabled.
 */
package com.tornerel.tax.util;

public class LogSwitch {

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogSwitch.enabled = enabled;
    }

}
