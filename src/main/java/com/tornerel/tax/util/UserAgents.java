/*
 * Lazily resolves the device's user-agent string once and caches it in a static field.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tornerel.tax.StringDecoder;

public class UserAgents {

    /**
     * Fallback taken from a JVM system property.
     */
    public static String defaultUserAgent = System.getProperty(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x17 , 0x41}));

    public static String userAgent;

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            synchronized (UserAgents.class) {
                if (userAgent == null) {
                    try {
                        // From API 17 the static getter needs no WebView. Before that, a WebView
                        // is created only on the main thread; on other threads, or on any
                        // exception, the fallback is used. A non-null result is kept for good, but
                        // a null fallback leaves the field null, so the next call tries again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else if (Looper.myLooper() == Looper.getMainLooper()) {
                            WebView webView = new WebView(context);
                            userAgent = webView.getSettings().getUserAgentString();
                        } else {
                            userAgent = defaultUserAgent;
                        }
                    } catch (Exception e) {
                        userAgent = defaultUserAgent;
                    }
                }
            }
        }
        return userAgent;
    }

}
