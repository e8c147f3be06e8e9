package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

/**
 * A listener especially for changes of the timeline for a given media source.
 * <p>
 * Please note that for every subscription, it will also trigger onPeriodChanged, even if the timeline or the period are null.
 * So please check for null when using that information.
 */
public interface TimelineListener {
    /**
     * Called when the player would like to notify you that the media source has changed. Also handles the case that the period has changed as well.
     *
     * @param timeline the current timeline. Is guaranteed to be never null.
     */
    void onTimelineChanged(@NonNull Timeline timeline);

    /**
     * Called when the player would like to notify you that the media source has changed.
     *
     * @param period the period which is currently played, or null in case there is no period available yet
     *               (e.g. a media source is still being build or prepared, or if the player has been released).
     */
    void onPeriodChanged(@Nullable Timeline.Period period);
}
