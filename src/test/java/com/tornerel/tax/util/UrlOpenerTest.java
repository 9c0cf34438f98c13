/*
 * Checks how UrlOpener picks an action for a URL and reports it through its listener, which
 * records each call as ok or fail with the action and the URL. Activities start only when a
 * resolve info is registered for a matching intent, so each test controls which links can open.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Each listener call is logged as one string, so a test compares the outcome, action and URL
     * together.
     */
    private final UrlOpener opener = new UrlOpener(UrlOpener.DEFAULT_ACTIONS, new UrlOpener.Listener() {
        @Override
        public void onSuccess(String uri, UrlAction action) {
            calls.add("ok " + action + " " + uri);
        }

        @Override
        public void onFailure(String uri, UrlAction action) {
            calls.add("fail " + action + " " + uri);
        }
    });

    @Before
    public void onlyResolvableActivitiesStart() {
        // With this on, starting an intent that resolves to no activity throws
        // ActivityNotFoundException, so unresolvable links fail.
        shadowOf(app).checkActivities(true);
    }

    private void install(Intent intent) {
        // Registers a fake browser activity for this exact intent; an intent that differs in
        // action, data or categories still does not resolve.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.browser";
        info.activityInfo.name = "org.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void storeLinkWithoutStoreFallsThroughToTheBrowser() {
        // No store app is registered, so the link is opened as a browsable view intent for the
        // same URL.
        String url = "https://play.google.com/store/apps/details?id=a.b";
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browse.addCategory(Intent.CATEGORY_BROWSABLE);
        install(browse);

        assertTrue(opener.openUrl(app, url));

        assertEquals("ok OPEN_NATIVE_BROWSER " + url, calls.get(0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void unopenableOrEmptyUrlsReportFailure() {
        // An unresolvable custom scheme fails as a deep link, while empty text and text with no
        // scheme fail with NOOP; the listener still gets the URL, empty in the second call, hence
        // the trailing space.
        assertFalse(opener.openUrl(app, "myapp://nothing/here"));
        assertFalse(opener.openUrl(app, ""));
        assertFalse(opener.openUrl(app, "no scheme"));

        assertEquals("fail FOLLOW_DEEP_LINK myapp://nothing/here", calls.get(0));
        assertEquals("fail NOOP ", calls.get(1));
        assertEquals("fail NOOP no scheme", calls.get(2));
    }

    @Test
    public void deepLinkFallsBackToItsFallbackUrl() {
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fallback.example/page")));
        // Both targets go in as encoded query parameters; the primary one has no activity, so the
        // fallback URL is started, while the listener reports the whole deeplink+ URL.
        String url = "deeplink+://navigate?primaryUrl=" + Uri.encode("myapp://x") + "&fallbackUrl="
                + Uri.encode("https://fallback.example/page");

        assertTrue(opener.openUrl(app, url));
        assertEquals("ok FOLLOW_DEEP_LINK_WITH_FALLBACK " + url, calls.get(0));
        assertEquals("https://fallback.example/page", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
