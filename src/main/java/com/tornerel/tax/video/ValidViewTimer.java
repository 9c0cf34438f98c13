package com.tornerel.tax.video;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.util.Utils;

/**
 * Counts valid-view ticks. While enabled and not paused, each run adds one and reschedules until
 * validCount reaches Utils.getExposureTime. While paused it reschedules without counting. Once
 * disabled it stops rescheduling.
 */
public class ValidViewTimer implements Runnable {

    public final TaxVideoActivity activity;

    public ValidViewTimer(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.validCheckEnabled) {
            if (!activity.validCheckPaused) {
                activity.validCount++;
                LogUtil.iv("TaxVideoActivity", "valid number  = " + Utils.getExposureTime(activity.adData));
                if (activity.validCount >= Utils.getExposureTime(activity.adData)) {
                    activity.onValidViewReached();
                } else {
                    TaxVideoActivity.scheduleValidCheck(activity);
                }
            } else {
                TaxVideoActivity.scheduleValidCheck(activity);
            }
        }
    }
}
