/*
 * Shows an end card dialog whose content is a full-size web page loaded into a new ad web view
 * inside the container. Before loading, it appends collected device information to the URL as a
 * query parameter. The close and skip buttons both close the dialog. Attaching and detaching each
 * build an event record, unless that kind of event is excluded. The url, container and both
 * buttons must be assigned before onCreate runs, since it uses them without null checks.
 */
package com.tornerel.tax.video.endcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event.EventReporter;
import com.tornerel.tax.report.device.DeviceInfoCollector;
import com.tornerel.tax.report.ReportUploader;
import com.tornerel.tax.video.AdWebView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EndCardDialog extends BaseDialog {
    /**
     * onCreate extends this field with the device_info parameter, so after creation it no longer
     * holds the value that was assigned.
     */
    public String url;
    public View closeButton;
    public View skipButton;
    public FrameLayout container;
    /**
     * When this is null, neither the attach record nor the detach record is built.
     */
    public EventReporter eventInfo;

    public EndCardDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventInfo != null) {
            // Each event kind is checked separately, so attach can be excluded while detach still
            // records.
            if (!eventInfo.isExcluded(EventReporter.extraEvent)) {
                // The record holds the event constant, the current time in milliseconds, and the
                // source and ad unit ids, and is then passed to appendTimestamps.
                JSONObject data = new JSONObject();
                try {
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{-103, 93, -103, 69, -120, 116, -110, 74, -111, 78}, new byte[]{-4, 43}), EventReporter.extraEvent);
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{-46, -102, -46, -126, -61, -77, -61, -123, -38, -119}, new byte[]{-73, -20}), System.currentTimeMillis());
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{98, 17, 118}, new byte[]{18, 120}), eventInfo.sourceId);
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{-45}, new byte[]{-93, 79}), eventInfo.adUnitId);
                    GlobalSettings.getInstance().eventReporter.appendTimestamps(data);

                } catch (JSONException e) {
                    // A JSON failure is rethrown unchecked inside the window callback.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        AdWebView webView = new AdWebView(context);
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        webView.setWebViewListener(new WebViewListener(this));
        // A null or empty url skips loading, but the web view and the buttons are still set up.
        if (!TextUtils.isEmpty(url)) {
            // URL-encoded device info JSON, empty when it cannot be collected
            String encodedDeviceInfoJSON = "";
            try {
                ReportUploader uploader = GlobalSettings.getInstance().eventReporter.uploader;
                Activity activity = getActivity();
                DeviceInfoCollector collector = uploader.deviceInfoCollector;
                JSONObject deviceInfo;
                // If either the collector or the activity is missing, no device information is
                // gathered.
                if (collector != null && activity != null) {
                    deviceInfo = new JSONObject();
                    collector.collect(activity, deviceInfo);
                } else {
                    deviceInfo = null;
                }
                if (deviceInfo != null) {
                    // The JSON is URL-encoded as UTF-8 so it can sit in a query string.
                    encodedDeviceInfoJSON = URLEncoder.encode(deviceInfo.toString(), "UTF-8");
                } else {
                    encodedDeviceInfoJSON = "";
                }
            } catch (Exception e) {
                // Any failure here falls back to an empty value, and the page still loads without
                // the parameter.
                e.printStackTrace();
                encodedDeviceInfoJSON = "";
            }
            if (!TextUtils.isEmpty(encodedDeviceInfoJSON)) {
                // The separator depends on whether a query already exists. For example, p becomes
                // p?device_info=..., while p?a=1 becomes p?a=1&device_info=...
                String quest = url.contains("?") ? "&" : "?";
                url += quest;
                url += "device_info=";
                url += encodedDeviceInfoJSON;
            }

            webView.loadUrl(url);
        }
        // Both buttons share the same close behaviour.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventInfo != null) {
            // Detaching mirrors attaching, but with the load event constant and its own exclusion
            // check.
            if (!eventInfo.isExcluded(EventReporter.loadEvent)) {
                JSONObject data = new JSONObject();
                try {
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{-60, -81, -60, -73, -43, -122, -49, -72, -52, -68}, new byte[]{-95, -39}), EventReporter.loadEvent);
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{-40, -2, -40, -26, -55, -41, -55, -31, -48, -19}, new byte[]{-67, -120}), System.currentTimeMillis());
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{62, 88, 42}, new byte[]{78, 49}), eventInfo.sourceId);
                    data.put(StringDecoder.StringDecryptor.decrypt(new byte[]{39}, new byte[]{87, -46}), eventInfo.adUnitId);
                    GlobalSettings.getInstance().eventReporter.appendTimestamps(data);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
