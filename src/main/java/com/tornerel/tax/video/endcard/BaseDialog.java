package com.tornerel.tax.video.endcard;

import android.app.Activity;
import android.app.Dialog;

/**
 * A full-screen dialog over an activity; closing it ends the activity.
 */
public class BaseDialog extends Dialog {
    public final Activity activity;

    public BaseDialog(Activity activity) {
        // The fullscreen theme has no title bar.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    /**
     * The activity while it lives, else null.
     */
    public Activity getActivity() {
        // Null once the activity is finishing or destroyed, so callers do not act on a dying
        // screen.
        return activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public void close() {
        // Dismissed before finish, so the dialog's window goes before its activity.
        dismiss();
        activity.finish();
    }
}
