/*
 * Turns image URLs into bitmaps: cache hits come from an in-memory LruCache keyed by URL, and
 * misses are downloaded and decoded one at a time on a single background thread. Each result is
 * handed to ShowBitmapTask on the main thread, which sets it on the ImageView only if the view's
 * tag still equals the URL. Any non-null callback must also implement ImageLoadListener, because
 * it is cast to that type before use.
 */
package com.tornerel.tax.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.base.view.ImageLoadListener;
import com.tornerel.tax.StringDecoder.StringDecryptor;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 将链接转换成bitmap
 */
public class ImageLoader {

    public static int maxCacheSize;
    public static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
        // One eighth of the maximum heap in bytes, e.g. 32 MiB for a 256 MiB heap; this static
        // block comes before bitmapCache in the text, so the value is set before the cache is
        // built.
        maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    }


    public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(maxCacheSize) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            int bitmapSize = 0;
            try {
                bitmapSize = value.getByteCount();
            } catch (Exception e) {
            }
            return bitmapSize;
        }
    };


    public interface ImageCallback {
    }

    /**
     * Same as loadWithCallback with no callback, except that exceptions thrown on the calling
     * thread are logged instead of passed on.
     */
    public static void load(final ImageView imageView, final String url) {
        try {
            loadWithCallback(imageView, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithCallback(final ImageView imageView, final String url, final ImageCallback callback) {

        // An empty or null URL gives the callback null at once on the calling thread and leaves
        // the view's tag untouched.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                ((ImageLoadListener) callback).onImageLoaded(null);
            }
            return;
        }
        if (imageView != null) {
            // The tag marks which URL this view last asked for, so a slower earlier download for
            // the same view is not shown.
            imageView.setTag(url);
        }
        final Bitmap cached = bitmapCache.get(url);
        if (cached != null) {
            // Even a cache hit is shown through the main handler, so the view is updated
            // asynchronously, not before this method returns.
            Threads.postToMain(new ShowBitmapTask(cached, imageView, url, callback));
            LogUtil.iv(StringDecryptor.decrypt(new byte[0], new byte[]{}), StringDecryptor.decrypt(new byte[0], new byte[]{}));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.iv(StringDecryptor.decrypt(new byte[0], new byte[]{}), StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 139, 62}));

                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    URL picUrl = new URL(url);
                    conn = (HttpURLConnection) picUrl.openConnection();
                    // Only the connect timeout is set, at 6000 ms; reading the body has no timeout
                    // here.
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                LogUtil.iv(StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 191, 115}), StringDecryptor.decrypt(new byte[0], new byte[]{51, 52}));

                // 图片缓存, 不管imageView是否为空都需要缓存
                if (bitmap != null) {
                    bitmapCache.put(url, bitmap);
                }

                // && binds tighter than ||, so a callback is always notified, with null if the
                // download or decode failed, while a bare view is updated only when a bitmap
                // exists.
                if (callback != null || imageView != null && bitmap != null) {
                    Threads.postToMain(new ShowBitmapTask(bitmap, imageView, url, callback));
                }
            }
        });
    }


}
