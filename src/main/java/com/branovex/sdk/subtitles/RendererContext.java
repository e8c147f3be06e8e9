/*
 * Drawing surface used by the subtitle renderer, with methods modelled on android.graphics.Canvas.
 * save and restore bracket changes to the clip, translation and scale. Rectangles and lines take
 * an ARGB color plus a separate opacity, and text is drawn through a FontContext. It also reports
 * canvas and video sizes.
 */
package com.branovex.sdk.subtitles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface RendererContext {

    void save();

    void restore();

    /**
     * The argument order is left, top, right, bottom, as in android.graphics.Rect.
     */
    void clipRect(int left, int top, int right, int bottom);

    void translate(int x, int y);

    void scale(float sx, float sy);

    void eraseRect(int left, int top, int right, int bottom);

    void drawRect(int left, int top, int right, int bottom, int argbColor, float opacity, boolean fill);

    void drawLine(int x1, int y1, int x2, int y2, int argbColor, float opacity);

    int getCanvasWidth();

    int getCanvasHeight();

    int getVideoWidth();

    int getVideoHeight();

    void drawTextFragment(float x, float y, @Nullable String s, @NonNull FontContext fontContext);

}
