/*
 * Shared static helpers for an ad layer. They read exposure settings from an AdConfig, decide
 * whether an ad view is hidden or covered, and build layout params for placing it. They also
 * convert dp to pixels, blur bitmaps, read and copy streams, and produce hex digests and random
 * digit strings. The methods share no state and can be called in any order. Class loading runs one
 * decoder call first.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class Utils {

    static {
        // Touches the string decoder when this class is loaded
        StringDecoder.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Returns 0 when the config, its configInfo or its exposure block is missing, so callers get a
     * usable number instead of a null check.
     */
    public static int getExposureTime(AdConfig adConfig) {
        if (adConfig == null
                || adConfig.configInfo == null
                || adConfig.configInfo.exposure == null) {
            return 0;
        }
        return adConfig.configInfo.exposure.time;
    }

    /**
     * Hashes the whole array with a decoded algorithm name and appends each digest byte through a
     * decoded format pattern. The result is lowercased with Locale.US so the output does not
     * depend on the device locale. Any failure, including a null message, returns an empty string.
     */
    public static String digestHex(byte[] message) {
        StringBuilder digestString = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decrypt(new byte[]{}, new byte[]{61, 88}));
            md.update(message, 0, message.length);

            byte digest[] = md.digest();

            for (byte b : digest) {
                digestString.append(String.format(StringDecoder.decrypt(new byte[]{}, new byte[]{99, 89}), b));
            }
            return digestString.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a string of exactly `digits` decimal characters whose first character is never 0.
     * Draws of 0 are thrown away while the builder is empty, so the loop may run more times than
     * `digits`. Zero or a negative count returns an empty string. A new Random is seeded on each
     * call.
     */
    public static String randomDigits(int digits) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        while (count < digits) {
            int randomNum = random.nextInt(10);
            String randomString = Integer.toString(randomNum);
            if (stringBuilder.length() == 0) {
                if (randomNum > 0) {
                    stringBuilder.append(randomString);
                    count++;
                }
            } else {
                stringBuilder.append(randomString);
                count++;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Missing config parts count as no exposure rule. Otherwise it is true only when both percent
     * and limit are 0, so a config with just a limit set returns false.
     */
    public static boolean hasNoExposure(AdConfig adConfig) {
        if (adConfig == null
                || adConfig.configInfo == null
                || adConfig.configInfo.exposure == null)
            return true;
        AdConfig.ConfigInfo.Exposure exposure = adConfig.configInfo.exposure;
        return exposure.percent == 0 && exposure.limit == 0;
    }

    /**
     * Reads until read() returns 0 or less and decodes the bytes with the platform default
     * charset. The stream is closed on success. Any exception is logged and gives null.
     */
    public static String readStreamSafely(InputStream is) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            is.close();
            return bytes.toString();
        } catch (Exception e) {
            LogUtil.e(StringDecoder.decrypt(new byte[]{}, new byte[]{-54, 86}),
                    StringDecoder.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        return null;
    }

    /**
     * The decoded service name's result is cast to AudioManager. Only RINGER_MODE_SILENT counts;
     * vibrate mode returns false.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager manager =
                (AudioManager) context.getSystemService(
                        StringDecoder.decrypt(new byte[] {}, new byte[] {}));
        return manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }


    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example, 10
     * dip at density 2.75 gives 27.5, then 28.
     */
    public static int dipToPx(float dip, Context context) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * count starts at 0, so the first pass writes nothing and then reads. Each later pass writes
     * the previous read. The loop ends when read() returns -1, which is never written. Read errors
     * propagate to the caller.
     */
    public static String readStream(final InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count = 0;

        for (; count != -1; ) {
            bytes.write(buffer, 0, count);
            count = in.read(buffer);
        }
        in.close();

        return bytes.toString();
    }

    /**
     * Returns null when the file cannot be opened. Otherwise it returns readStreamSafely's result,
     * which also closes the stream.
     */
    public static String readFileToString(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            return readStreamSafely(fis);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies in 16 KB chunks until end of stream. Neither stream is closed here, so the caller
     * keeps ownership of both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException(StringDecoder.decrypt(new byte[] {}, new byte[] {}));
        } else {
            byte[] buffer = new byte[16384];

            int c;
            while ((c = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, c);
            }

        }
    }

    /**
     * Null input is a no-op, and an IOException from close() is swallowed.
     */
    public static void closeQuietly(Closeable obj) {
        if (obj == null) {
            return;
        }
        try {
            obj.close();
        } catch (IOException e) {
        }
    }

    /**
     * Encodes the string with a decoded charset name and hashes it with a decoded algorithm name.
     * A missing algorithm or charset is printed and gives an empty string. A null argument is not
     * caught.
     */
    public static String hashString(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decrypt(new byte[]{}, new byte[]{92, 6}));
            digest.update(url.getBytes(StringDecoder.decrypt(new byte[]{}, new byte[]{-60, -128})));
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Masking with 0xFF turns negative bytes into 0..255 before hex conversion. Single-character
     * results get a decoded prefix added, so every byte contributes the same width.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hexS = Integer.toHexString(0xFF & bytes[i]);
            if (hexS.length() == 1) {
                tmp.append(StringDecoder.decrypt(new byte[]{111}, new byte[]{}));
            }
            tmp.append(hexS);
        }
        return tmp.toString();
    }


    /**
     * Scales down by 3 before blurring, so a 300x600 bitmap becomes a 100x200 result. The blur
     * radius is then 25 on the small image. Non-ARGB_8888 input is copied first because the U8_4
     * blur works on that format. Any exception prints and returns null.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        try {
            int BITMAP_SCALE = 3;
            float BLUR_RADIUS = 25f;
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth() / BITMAP_SCALE, bitmap.getHeight() / BITMAP_SCALE, Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation allIn = Allocation.createFromBitmap(rs, Bitmap.createScaledBitmap(bitmap, overlay.getWidth(), overlay.getHeight(), false));
            Allocation allOut = Allocation.createFromBitmap(rs, overlay);
            blurScript.setRadius(BLUR_RADIUS);
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            allOut.copyTo(overlay);

            // Paints 0x33000000 over the blur, which is black at alpha 0x33 (about 20%), to darken
            // it.
            Canvas canvas = new Canvas(overlay);
            canvas.drawColor(0x33000000);
            rs.destroy();
            return overlay;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the LayoutParams subclass matching the parent type. closePosition maps 1 to
     * top-right, 2 to top-left, 3 to bottom-right and 4 to bottom-left. Any other value keeps the
     * default placement. Parents of other types get plain params with no positioning.
     */
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup viewGroup, int w, int h, int closePosition) {
        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            switch (closePosition) {
                case 1:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
            }
            return params;
        } else if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            switch (closePosition) {
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 4:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
            }
            return params;
        } else if (viewGroup instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            switch (closePosition) {
                case 1:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
            }
            return params;
        } else {
            return new ViewGroup.LayoutParams(w, h);
        }
    }

    /**
     * Same rounding as dipToPx, but it multiplies by density directly. For example, 10 dp at
     * density 2.75 gives 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns true when the view fails the configured visibility percent. A percent of 0, missing
     * config or any exception gives false. First, the on-screen area times 100 must reach
     * density*time*percent. For example, with density 200, time 100 and percent 50, a visible
     * 100x90 area gives 900000, which is less than 1000000, so the view is blocked.
     */
    public static boolean isExposureBlocked(View vw, AdConfig adConfig, int density, int time) {
        try {
            LogUtil.iv(
                    StringDecoder.decrypt(new byte[] {}, new byte[] {-35, 17}),
                    StringDecoder.decrypt(new byte[] {}, new byte[] {-115, -35})
                            + density + StringDecoder.decrypt(new byte[] {}, new byte[] {-109, -23}) + time
            );
            int percent = 0;
            if (adConfig != null
                    && adConfig.configInfo != null
                    && adConfig.configInfo.exposure != null) {
                percent = adConfig.configInfo.exposure.percent;
            }
            if (percent != 0) {
                Rect visibleRect = new Rect();
                boolean rectVisible = vw.getGlobalVisibleRect(visibleRect);
                boolean inScreen = (visibleRect.bottom - visibleRect.top)
                        * (visibleRect.right - visibleRect.left) * 100
                        >= density * time * percent;

                if (!rectVisible || !inScreen) {
                    // must visible
                    return true;
                }

                // Walks up through each ViewGroup ancestor. Any ancestor that is not VISIBLE
                // blocks the view.
                ViewGroup parent;
                View current = vw;
                while (current.getParent() instanceof ViewGroup) {
                    parent = (ViewGroup) current.getParent();
                    if (parent.getVisibility() != View.VISIBLE) {
                        return true;
                    }

                    // Finds the current node's index so that only siblings after it are checked.
                    // In default draw order, those siblings are drawn on top of it.
                    int index = 0;
                    while (index < parent.getChildCount() && parent.getChildAt(index) != current) {
                        ++index;
                    }

                    // This is the view's own on-screen rectangle. It is recomputed at every level,
                    // but it always comes from vw.
                    Rect topRect = new Rect();
                    vw.getGlobalVisibleRect(topRect);

                    for (int i = index + 1; i < parent.getChildCount(); ++i) {
                        View topView = parent.getChildAt(i);
                        if (topView == null) {
                            continue;
                        }
                        if (topView.getVisibility() == View.VISIBLE) {
                            Drawable drawable = topView.getBackground();
                            // Only visible siblings with a background count as covering. A
                            // ColorDrawable with alpha 0 is ignored as transparent.
                            if (drawable != null && (!(drawable instanceof ColorDrawable) ||
                                    ((ColorDrawable) drawable).getAlpha() != 0)) {

                                Rect topViewRect = new Rect();
                                topView.getGlobalVisibleRect(topViewRect);
                                if (!Rect.intersects(topRect, topViewRect)) {
                                    continue;
                                }

                                // The overlap is the intersection of the two rectangles. It is
                                // compared with the view's measured area, not its visible area.
                                // The view is blocked once the overlap reaches percent of that
                                // area.
                                int intersectWidth = Math.min(topRect.right, topViewRect.right)
                                        - Math.max(topRect.left, topViewRect.left);
                                int intersectHeight = Math.min(topRect.bottom, topViewRect.bottom)
                                        - Math.max(topRect.top, topViewRect.top);
                                int intersectArea = intersectHeight * intersectWidth;
                                int myviewArea = vw.getMeasuredHeight() * vw.getMeasuredWidth();
                                if (intersectArea * 100 >= myviewArea * percent) {
                                    return true;
                                }

                            }

                        }
                    }
                    // Moving up one level lets siblings of ancestors that draw over the whole
                    // branch also be checked.
                    current = parent;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
    }
}
