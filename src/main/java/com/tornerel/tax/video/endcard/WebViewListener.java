/*
 * Sends each clicked end-card link to a fresh UrlOpener with the default actions, a no-op listener
 * and the dialog's context. Its boolean becomes AdWebView's shouldOverrideUrlLoading answer.
 */
package com.tornerel.tax.video.endcard;

import com.tornerel.tax.util.UrlOpener;

/**
 * Opens a link clicked on the end card.
 */
public class WebViewListener {
    public final EndCardDialog dialog;

    public WebViewListener(EndCardDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onLinkClicked(String url) {
        return new UrlOpener(UrlOpener.DEFAULT_ACTIONS, UrlOpener.getNoOpListener()).openUrl(dialog.getContext(), url);
    }
}
