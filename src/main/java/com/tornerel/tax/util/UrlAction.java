/*
 * Each constant pairs a test on the URI with a way to open it. The default handleUrl starts a
 * plain ACTION_VIEW intent, which phone schemes and generic deep links use; the market and browser
 * cases narrow the intent, and deeplink+ resolves its query parameters. Failures surface as
 * exceptions from startActivity, such as ActivityNotFoundException, for the caller to act on.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The ways UrlOpener tries to open a URL, in this order. Each starts its Intent, or throws.
 */
public enum UrlAction {

    HANDLE_PHONE_SCHEME {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            String scheme = uri.getScheme();
            return "tel".equals(scheme) || "sms".equals(scheme) || "mailto".equals(scheme);
        }
    },

    OPEN_APP_MARKET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Matches any market: URI, and also any URI whose host is play.google.com whatever its
            // scheme.
            return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
        }

        @Override
        public void handleUrl(UrlOpener opener, Context context, Uri uri) throws Exception {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinned to the Play Store package, so the intent fails when that app is absent
            // instead of opening elsewhere.
            intent.setPackage("com.android.vending");
            start(context, intent);
        }
    },

    OPEN_NATIVE_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        }

        @Override
        public void handleUrl(UrlOpener opener, Context context, Uri uri) throws Exception {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // BROWSABLE limits the match to activities that accept links opened from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            start(context, intent);
        }
    },

    /** deeplink+://navigate?primaryUrl=...&fallbackUrl=... : the primary link, else the fallback. */
    FOLLOW_DEEP_LINK_WITH_FALLBACK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "deeplink+".equals(uri.getScheme());
        }

        @Override
        public void handleUrl(UrlOpener opener, Context context, Uri uri) throws Exception {
            String primary = uri.getQueryParameter("primaryUrl");
            String fallback = uri.getQueryParameter("fallbackUrl");
            // A missing primaryUrl throws at once, without trying fallbackUrl.
            if (TextUtils.isEmpty(primary)) {
                throw new IllegalArgumentException("no primaryUrl in " + uri);
            }
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(primary)));
            } catch (Exception e) {
                if (TextUtils.isEmpty(fallback)) {
                    throw e;
                }
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
            }
        }
    },

    FOLLOW_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Any URI with a scheme matches, so this catches whatever the earlier entries did not,
            // provided they are tried in declared order.
            return !TextUtils.isEmpty(uri.getScheme());
        }
    },

    NOOP {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return false;
        }

        @Override
        public void handleUrl(UrlOpener opener, Context context, Uri uri) {
        }
    };

    public abstract boolean shouldTryHandlingUrl(Uri uri);

    public void handleUrl(UrlOpener opener, Context context, Uri uri) throws Exception {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    static void start(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
