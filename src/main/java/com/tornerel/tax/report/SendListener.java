/*
 * Bridges a report post's outcome to ReportUploader.Callback. Both paths log through
 * ReportUploader.log first; onResult gets true only for status 200, so any other code, even
 * another 2xx, and any exception count as failure.
 */
package com.tornerel.tax.report;

import java.net.HttpURLConnection;

/**
 * Turns the outcome of a report post into the uploader's onResult(ok).
 */
public class SendListener {
    public final ReportUploader uploader;
    public final ReportUploader.Callback callback;

    public SendListener(ReportUploader uploader, ReportUploader.Callback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    public void onResponse(int code) {
        ReportUploader.log(uploader, "report sent, status " + code);
        callback.onResult(code == HttpURLConnection.HTTP_OK);
    }

    public void onFailure(Exception e) {
        ReportUploader.log(uploader, "report not sent: " + e);
        callback.onResult(false);
    }
}
