/*
 * Runs on the main thread to deliver one load result: the bitmap is set on the view only when
 * bitmap and view are non-null and the view's tag still equals url, so a view rebound to another
 * URL keeps its image. The callback, if any, is cast to ImageLoadListener and is always called,
 * possibly with null.
 */
package com.tornerel.tax.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tornerel.tax.base.view.ImageLoadListener;

public class ShowBitmapTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final String url;
    public final ImageLoader.ImageCallback callback;

    public ShowBitmapTask(Bitmap b, ImageView imageView, String url, ImageLoader.ImageCallback callback) {
        this.bitmap = b;
        this.imageView = imageView;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A tag that is not a String makes this cast throw.
        if (bitmap != null && imageView != null && TextUtils.equals((String) imageView.getTag(), url))
            imageView.setImageBitmap(bitmap);

        if (callback != null)
            ((ImageLoadListener) callback).onImageLoaded(bitmap);
    }
}
