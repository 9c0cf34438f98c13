package com.tornerel.tax.video;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.video.endcard.WebViewListener;

/**
 * The web view of an ad's end card; a clicked link goes to its WebViewListener.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Replaces any earlier WebViewClient. The listener's true stops the web view loading the link,
     * and false lets it load.
     */
    public void setWebViewListener(final WebViewListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return listener.onLinkClicked(request.getUrl().toString());
            }
        });
    }
}
