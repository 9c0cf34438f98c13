package com.tornerel.tax.procfs;

import android.os.Debug;

/**
 * Whether a debugger is attached or awaited.
 */
public class DebuggerCheck {
    public static boolean detect() {
        // waitingForDebugger is true while the app is held waiting for a debugger that is not yet
        // attached, so both states count.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }
}
