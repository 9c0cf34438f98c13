/*
 * Checks Utils helpers that read an ad's exposure rules, build layout parameters for a parent type
 * and close position, read and copy streams, format hex and random digits, detach views and
 * convert dp to pixels. The exposure helper builds an AdConfig carrying only time, percent and
 * limit, so each rule is tested against those three fields alone.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornerel.tax.ad.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static AdConfig exposure(int time, int percent, int limit) {
        AdConfig config = new AdConfig();
        config.configInfo = new AdConfig.ConfigInfo();
        config.configInfo.exposure = new AdConfig.ConfigInfo.Exposure();
        config.configInfo.exposure.time = time;
        config.configInfo.exposure.percent = percent;
        config.configInfo.exposure.limit = limit;
        return config;
    }

    @Test
    public void exposureRulesReadTheAdConfig() {
        assertEquals(3, Utils.getExposureTime(exposure(3, 0, 0)));
        // An AdConfig with no configInfo gives 0 rather than failing.
        assertEquals(0, Utils.getExposureTime(new AdConfig()));
        // No exposure means a null config, or percent and limit both 0; setting either one counts
        // as exposure.
        assertTrue(Utils.hasNoExposure(null));
        assertTrue(Utils.hasNoExposure(exposure(3, 0, 0)));
        assertFalse(Utils.hasNoExposure(exposure(3, 50, 0)));
        assertFalse(Utils.hasNoExposure(exposure(3, 0, 2)));
    }

    @Test
    public void exposureIsBlockedOnlyWhenAPercentIsSetAndTheViewIsNotShown() {
        View detached = new View(RuntimeEnvironment.getApplication());
        // A view that was never attached is not shown; that blocks exposure only when a percent is
        // set, here 50.
        assertFalse(Utils.isExposureBlocked(detached, exposure(1, 0, 0), 1, 1));
        assertTrue(Utils.isExposureBlocked(detached, exposure(1, 50, 0), 1, 1));
    }

    @Test
    public void layoutParamsFollowTheParentTypeAndClosePosition() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Position 3 gives bottom-right gravity on a FrameLayout, and the height passed in, 20, is
        // kept.
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) Utils.createLayoutParams(new FrameLayout(context), 10, 20, 3);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, frame.gravity);
        assertEquals(20, frame.height);
        // Position 2 on a RelativeLayout sets the align-top and align-left rules and leaves
        // align-right unset.
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) Utils.createLayoutParams(new RelativeLayout(context), 1, 1, 2);
        assertEquals(RelativeLayout.TRUE, relative.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, relative.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(0, relative.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        // Position 4 gives left-bottom gravity on a LinearLayout.
        LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) Utils.createLayoutParams(new LinearLayout(context), 1, 1, 4);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, linear.gravity);
        // With no parent the result is a plain ViewGroup.LayoutParams carrying the given width and
        // height.
        ViewGroup.LayoutParams plain = Utils.createLayoutParams(null, 5, 6, 1);
        assertEquals(ViewGroup.LayoutParams.class, plain.getClass());
        assertEquals(5, plain.width);
    }

    @Test
    public void streamsAndViewsHelpers() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("abc", Utils.readStream(new ByteArrayInputStream("abc".getBytes())));
        assertEquals("xyz", Utils.readStreamSafely(new ByteArrayInputStream("xyz".getBytes())));
        // Each é straddles a read chunk's end: the first at 1024 bytes, the second at 4096.
        byte[] text = ("a".repeat(1023) + "é" + "b".repeat(3070) + "é").getBytes(StandardCharsets.UTF_8);
        // Both readers must join the bytes of a character split across chunks, or the é would
        // decode wrongly.
        assertEquals(new String(text), Utils.readStream(new ByteArrayInputStream(text)));
        assertEquals(new String(text), Utils.readStreamSafely(new ByteArrayInputStream(text)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyStream(new ByteArrayInputStream("copy".getBytes()), out);
        assertEquals("copy", out.toString());
        // Each byte becomes two lowercase hex digits with no sign: 0xa0 gives a0, not a negative
        // value.
        assertEquals("a0ff", Utils.toHex(new byte[]{(byte) 0xa0, (byte) 0xff}));
        // The result should be six characters with a first digit other than 0.
        String digits = Utils.randomDigits(6);
        assertEquals(6, digits.length());
        assertTrue(digits.charAt(0) != '0');
        FrameLayout parent = new FrameLayout(context);
        View child = new View(context);
        parent.addView(child);
        // The child is removed from its parent, leaving the parent empty.
        Utils.removeFromParent(child);
        assertEquals(0, parent.getChildCount());
        // The two converters take their arguments in opposite order but must agree, here for 10
        // dp.
        assertEquals(Utils.dpToPx(context, 10), Utils.dipToPx(10, context));
    }
}
