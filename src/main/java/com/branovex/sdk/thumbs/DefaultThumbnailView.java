/*
 * Custom view that draws one thumbnail supplied by a ThumbnailProvider. show() records a sizing
 * callback and asks the provider for the image at a given time. The provider's callback stores the
 * bitmap and invalidates the view. onDraw then asks the sizing callback for a target rectangle,
 * fits the bitmap's aspect ratio inside it, strokes a rounded border, and copies an offscreen
 * buffer the size of the view onto the screen canvas.
 */
package com.branovex.sdk.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.branovex.utils.Log;

public class DefaultThumbnailView extends View {

    private static final String TAG = "ThumbnailRenderer";
    @Nullable private ThumbnailProvider thumbnailProvider;
    @Nullable private Paint borderPaint;

    public interface Callback {
        /**
         * Instructs the renderer what position it should position the correct aspect ratio in.
         * @param correctAspectRatioOut The position to be used for correct scaling.
         * @param thumbnailBitmapWidth The width of the bitmap that would be rendered.
         * @param thumbnailBitmapHeight The height of the bitmap that would be rendered.
         * @param smallScreen If small screen is set we are in a mobile screen size otherwise in a tablet one.
         */
        void getThumbnailRect(final Rect correctAspectRatioOut, int thumbnailBitmapWidth, int thumbnailBitmapHeight, boolean smallScreen);
    }
    /**
     * Offscreen buffer and its canvas. They are recreated in updateBufferBitmap whenever the view
     * size changes and cleared on every draw.
     */
    private Bitmap thumbsBitmap;
    private Canvas thumbsCanvas;

    private final Rect renderRect = new Rect();
    private boolean isSmallScreen = false;
    private Rect scaleDestination = new Rect();
    private RectF borderRect =  new RectF();
    private Bitmap currentThumbnail;
    private Callback lastSizeCallback;

    /**
     * Aspect-ratio mismatches within 1% are drawn stretched instead of being shrunk to fit.
     */
    private final static float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private ThumbnailProvider.Callback thumbnailCallback = new ThumbnailProvider.Callback() {
        @Override
        public void onThumbnailLoaded(long time, @Nullable Bitmap thumbnail) {
            // A null bitmap clears the thumbnail, so the next draw shows nothing.
            currentThumbnail = thumbnail;
            invalidate();
        }
    };

    public DefaultThumbnailView(final Context context) {
        super(context);
        init(context);

    }

    public DefaultThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultThumbnailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        setBackgroundResource(com.branovex.sdk.R.color.cl_transparent);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setWillNotDraw(false);

        // Passed to the sizing callback so it can place the thumbnail differently on screens
        // smaller than 6.5 inches.
        isSmallScreen = !isTablet(context);

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(10);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderPaint(@Nullable Paint paint) {
        this.borderPaint = paint;
    }

    public void setThumbnailProvider(@Nullable ThumbnailProvider thumbnailProvider) {
        this.thumbnailProvider = thumbnailProvider;
    }

    public void show(long timeUs, final Callback lastSizeCallback) {
        if (thumbnailProvider == null) {
            Log.w(TAG, "show() called but no ThumbnailProvider is set.");
            return;
        }

        // Stored before the time check, but a negative time clears it again through hide().
        this.lastSizeCallback = lastSizeCallback;

        // hide if invalid (<0) time is passed
        if (timeUs < 0) {
            // hide() does not change visibility; clearing the sizing callback is what makes onDraw
            // draw only the cleared buffer. The provider is still asked for a thumbnail
            // afterwards.
            hide();
        } else {
            setVisibility(View.VISIBLE);
        }

        thumbnailProvider.getThumbnail(timeUs, thumbnailCallback);
    }

    public void hide() {
        lastSizeCallback = null;
        // requestLayout plus invalidate forces a redraw, which now skips the thumbnail because
        // lastSizeCallback is null.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized view cannot back a bitmap, so drawing stops before the buffer is created.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        updateBufferBitmap(getWidth(), getHeight());
        // Clears the previous frame's thumbnail and border, so a missing thumbnail or callback
        // leaves the buffer fully transparent.
        thumbsCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (currentThumbnail != null && lastSizeCallback != null) {
            int bitmapWidth = currentThumbnail.getWidth();
            int bitmapHeight = currentThumbnail.getHeight();
            lastSizeCallback.getThumbnailRect(renderRect, bitmapWidth, bitmapHeight, isSmallScreen);
            int renderRectWidth = renderRect.width();
            int renderRectHeight = renderRect.height();
            float aspectRatio = (float)bitmapWidth / (float)bitmapHeight;
            
            // A bitmap height of 0 gives Infinity or NaN here; NaN fails this check and nothing is
            // drawn.
            if(aspectRatio > 0) {
                // Compares the bitmap ratio with the target ratio. A 160x90 bitmap (1.778) in a
                // 200x150 rectangle (1.333) gives +0.333, so the height shrinks to 200 / 1.778 =
                // 112. A 90x160 bitmap in the same rectangle gives a negative value, so the width
                // shrinks to 150 * 0.5625 = 84.
                float deformation = (aspectRatio / ((float)renderRectWidth/((float)renderRectHeight))) - 1.0f;
                if (Math.abs(deformation) > MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
                    if (deformation > 0) {
                        renderRectHeight = (int) (renderRectWidth / aspectRatio);
                    } else {
                        renderRectWidth = (int) (renderRectHeight * aspectRatio);
                    }
                }
    
                // The shrunk image stays anchored to the top-left corner of the requested
                // rectangle.
                scaleDestination.set(renderRect.left, renderRect.top, renderRect.left + renderRectWidth, renderRect.top + renderRectHeight);
                thumbsCanvas.drawBitmap(currentThumbnail, null, scaleDestination, null);
                if (borderPaint != null) {
                    // The border follows the full requested rectangle, not the shrunk image area.
                    borderRect.set(renderRect.left, renderRect.top, renderRect.right, renderRect.bottom);
                    thumbsCanvas.drawRoundRect(borderRect, 10, 10, borderPaint);
                }
            }
        }

        canvas.drawBitmap(thumbsBitmap, 0, 0, null);
    }

    private void updateBufferBitmap(final int width, final int height) {
        if(thumbsBitmap == null || thumbsBitmap.getWidth() != width || thumbsBitmap.getHeight() != height) {
            if(thumbsBitmap != null) {
                // The old buffer is recycled before being replaced, so its pixel memory is
                // released immediately.
                thumbsBitmap.recycle();
            }
            thumbsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            thumbsCanvas = new Canvas(thumbsBitmap);
        }
    }

    private static boolean isTablet(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical diagonal in inches, from pixel counts divided by dots per inch on each axis;
        // 6.5 inches or more counts as a tablet.
        double screenInches = Math.sqrt(Math.pow(dm.heightPixels / dm.ydpi, 2) + Math.pow(dm.widthPixels / dm.xdpi, 2));
        return screenInches >= 6.5;
    }

}
