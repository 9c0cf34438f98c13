/*
 * Serves a 6 x 4 PNG from a local HTTP server and checks that ImageLoader downloads it on its
 * executor, sets it on the view and calls back on the main looper, caches it by URL, answers
 * cached and empty URLs without a download, and calls back with null when a download fails.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.tax.base.view.ImageLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadsBitmapIntoViewCachesItAndCallsBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        List<Bitmap> loaded = new ArrayList<>();
        ImageLoadListener listener = loaded::add;
        try {
            ImageLoader.loadWithCallback(view, url, listener);
            // Waiting on a no-op submitted after the load relies on the executor having finished
            // the download first; the idle then runs the main-thread step that sets the bitmap and
            // calls back.
            ImageLoader.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            server.stop(0);
        }

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertSame(shown, loaded.get(0));
        assertSame(shown, ImageLoader.bitmapCache.get(url));

        // The second load comes from bitmapCache, so there is no executor wait, and a null view is
        // allowed.
        ImageLoader.loadWithCallback(null, url, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, loaded.get(1));

        // An empty URL answers with null at once, before any looper idle.
        ImageLoader.loadWithCallback(view, "", listener);
        assertEquals(3, loaded.size());
        assertEquals(null, loaded.get(2));

        // A failed download with no view still answers the callback, with no bitmap.
        ImageLoader.loadWithCallback(null, "http://127.0.0.1:1/gone.png", listener);
        // Port 1 has nothing listening, so the download fails; waiting on the executor and idling
        // lets the null callback arrive.
        ImageLoader.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, loaded.size());
        assertEquals(null, loaded.get(3));
    }
}
