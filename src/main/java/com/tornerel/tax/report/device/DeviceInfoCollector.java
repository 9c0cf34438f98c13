package com.tornerel.tax.report.device;

import android.app.Activity;

import com.tornerel.tax.report.ReportUploader;

import org.json.JSONObject;

/**
 * Puts the device facts that reports carry into a JSON object.
 */
public class DeviceInfoCollector {
    public final ReportUploader uploader;

    public DeviceInfoCollector(ReportUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Fills the caller's json in place and returns nothing; the uploader does the work.
     */
    public void collect(Activity activity, JSONObject json) {
        uploader.addDeviceInfo(activity, json);
    }
}
