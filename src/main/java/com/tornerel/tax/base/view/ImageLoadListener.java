/*
 * Extends ImageLoader's ImageCallback with onImageLoaded, which receives the loaded Bitmap.
 */
package com.tornerel.tax.base.view;

import android.graphics.Bitmap;

import com.tornerel.tax.util.ImageLoader;

public interface ImageLoadListener extends ImageLoader.ImageCallback {
    void onImageLoaded(Bitmap bitmap);
}
