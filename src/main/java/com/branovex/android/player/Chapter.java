/*
 * Holds one chapter marker: a start position in milliseconds, an optional title, image and end
 * position, and a mutable highlight flag.
 */
package com.branovex.android.player;

import android.net.Uri;

import androidx.annotation.Nullable;

public class Chapter {
    public final long positionMs;
    /**
     * A negative end, which the shorter constructors set to -1, means the end is unknown; it can
     * be filled in later through setEndPositionMs.
     */
    private long endPositionMs;
    @Nullable
    public final String title;
    @Nullable
    public final Uri imageUrl;

    private boolean highlighted;

    public Chapter(final long positionMs) {
        this(positionMs, null);
    }

    public Chapter(final long positionMs, final String title) {
        this(positionMs, title, null);
    }

    public Chapter(final long positionMs, final String title, final Uri imageUrl) {
        this(positionMs, -1, title, imageUrl);
    }

    public Chapter(final long positionMs, final long endPositionMs, final String title, final Uri imageUrl) {
        this.positionMs = positionMs;
        this.endPositionMs = endPositionMs;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public long getEndPositionMs() {
        return endPositionMs;
    }

    public void setEndPositionMs(long endPositionMs) {
        this.endPositionMs = endPositionMs;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Both bounds are inclusive, e.g. start 1000 and end 5000 is shown at 1000 and at 5000 but not
     * at 5001; a chapter without an end is never shown.
     */
    public boolean isShown(long positionMs) {
        if (this.endPositionMs < 0) {
            return false;
        } else {
            return positionMs >= this.positionMs & positionMs <= this.endPositionMs;
        }
    }

}
