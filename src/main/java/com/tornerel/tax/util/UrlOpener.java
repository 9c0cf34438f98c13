/*
 * Opens a URL by trying a set of UrlAction handlers, stopping at the first one that accepts the
 * Uri and handles it without throwing. The outcome is reported to a Listener. Success is reported
 * at most once per opener because of the handled flag, while failure is reported on every
 * unsuccessful call.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;

import java.util.EnumSet;

public class UrlOpener {

    /**
     * EnumSet iterates in the enum's declaration order, not the order listed here, so that order
     * decides which action is tried first.
     */
    public static final EnumSet<UrlAction> DEFAULT_ACTIONS = EnumSet.of(
            UrlAction.HANDLE_PHONE_SCHEME,
            UrlAction.OPEN_APP_MARKET,
            UrlAction.OPEN_NATIVE_BROWSER,
            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
            UrlAction.FOLLOW_DEEP_LINK);

    public static final Listener NO_OP_LISTENER = new Listener() {
        @Override
        public void onSuccess(String url, UrlAction action) {}
        @Override
        public void onFailure(String url, UrlAction action) {}
    };

    public static Listener getNoOpListener() { return NO_OP_LISTENER; }

    public EnumSet<UrlAction> handlers;
    public Listener listener;
    /**
     * Set after the first success is reported and never reset in this class, so a later success on
     * the same opener is not reported again.
     */
    public boolean handled;

    public UrlOpener(EnumSet<UrlAction> handlers,
                      Listener listener) {
        // Copied, so later changes to the caller's set do not affect this opener.
        this.handlers = EnumSet.copyOf(handlers);
        this.listener = listener;
        this.handled = false;
    }

    public boolean openUrl(final Context context, final String urlString) {
        // An empty or null URL is reported as a failure with the NOOP action.
        if (TextUtils.isEmpty(urlString)) {
        	// 空的URL不让打开
            notifyFailed(urlString, null, null);
            return false;
        }

        UrlAction lastActionTried = UrlAction.NOOP;
        Uri uri = Uri.parse(urlString);
        for (final UrlAction action : handlers) {
            if (action.shouldTryHandlingUrl(uri)) {
                try {
                    action.handleUrl(this, context, uri);
                    if (!handled) {
                        listener.onSuccess(uri.toString(), action);
                        handled = true;
                    }
                    return true;
                } catch (Exception e) {
                    LogUtil.iv(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{}),
                            StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xdb , 0x1}) + e);
                    lastActionTried = action;
                }
            }
        }

        // If no action accepted the Uri, lastActionTried is still NOOP.
        notifyFailed(urlString, lastActionTried, null);
        return false;
    }

    /**
     * A null action is replaced with NOOP, so the listener never receives null.
     */
    public final void notifyFailed(String uri, UrlAction action, Throwable t) {
        if (action == null) {
            action = UrlAction.NOOP;
        }

        listener.onFailure(uri, action);
    }

    public interface Listener {

        void onSuccess(String uri, UrlAction action);

        void onFailure(String uri, UrlAction action);
    }
}
