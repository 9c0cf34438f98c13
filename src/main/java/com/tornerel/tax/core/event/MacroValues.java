/*
 * Plain holder for the texts that AdEventTracker.macroValues fills: seven macro fields plus the
 * app's name, version, package and bundle id, all public and mutable.
 */
package com.tornerel.tax.core.event;

public class MacroValues {
    public String macroAValue;
    public String macroBValue;
    public String macroCValue;
    public String macroDValue;
    public String macroEValue;
    public String macroFValue;
    public String macroGValue;
    public String appName;
    public String appVersion;
    public String packageName;
    public String bundleId;
}
