/*
 * Links an ad event tracker callback to one video activity, held in a final field.
 */
package com.tornerel.tax.video;

import com.tornerel.tax.core.event.AdEventTracker;
import com.tornerel.tax.ui.TaxVideoActivity;

public class ActivityEventCallback implements AdEventTracker.EventTrackerCallback {

    public final TaxVideoActivity activity;

    public ActivityEventCallback(TaxVideoActivity activity) {
        this.activity = activity;
    }

}
