/*
 * Draws where a segment lies within a total duration. A filled rectangle spans the start-to-end
 * fraction of the view's width, and a line runs at mid-height from the left edge to the segment's
 * start. setTimes turns the times into fractions and sets the paint color, and onDraw scales those
 * fractions to the current width. A negative input stores -1 fractions, and then nothing is drawn.
 */
package com.branovex.sdk.debug.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class MediaSegmentView extends View {
    private Paint paint;
    /**
     * -1 in either fraction means nothing is drawn.
     */
    private float startFraction = -1;
    private float endFraction = -1;

    public MediaSegmentView(Context context) {
        super(context);
        init();
    }

    public MediaSegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaSegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MediaSegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // A plain View skips onDraw unless told it will draw.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setTimes(long start,
                         long end,
                         long duration,
                         @ColorInt int color) {
        // Any negative input clears the segment instead of drawing it.
        if (start < 0 || end < 0 || duration < 0) {
            startFraction = -1;
            endFraction = -1;
        } else {
            // Start 30000, end 34000 and duration 120000 give fractions 0.25 and about 0.283.
            startFraction = start / (float) duration;
            endFraction = end / (float) duration;
        }
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startFraction >= 0 && endFraction >= 0) {
            int width = getWidth();
            int height = getHeight();
            // With a width of 400 px those fractions give a rectangle from x 100 to about 113.
            float startOffset = startFraction * width;
            float endOffset = endFraction * width;
            canvas.drawRect(startOffset, 0, endOffset, height, paint);
            canvas.drawLine(0, height / 2f, startOffset, height / 2f, paint);
        }
    }
}
