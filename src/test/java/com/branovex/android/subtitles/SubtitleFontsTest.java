/*
 * Checks that each of the four subtitle font types read from assets gives a typeface other than
 * Typeface.DEFAULT.
 */
package com.branovex.android.subtitles;

import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subtitle font types that come from the app's assets load from them (a missing one falls back to DEFAULT). */
@RunWith(RobolectricTestRunner.class)
public class SubtitleFontsTest {

    @Test
    public void assetFontsLoad() {
        Context context = RuntimeEnvironment.getApplication();
        for (int type : new int[]{SubtitleFonts.FONT_SERIF_MONOSPACE, SubtitleFonts.FONT_CASUAL,
                SubtitleFonts.FONT_CURSIVE, SubtitleFonts.FONT_SMALL_CAPITALS}) {
            // assertNotSame compares identity, so any typeface object other than the DEFAULT
            // instance passes; the message names the font type that fell back.
            assertNotSame("font type " + type, Typeface.DEFAULT, SubtitleFonts.get(type, context));
        }
    }
}
