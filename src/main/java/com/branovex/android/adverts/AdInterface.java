package com.branovex.android.adverts;

import androidx.annotation.NonNull;

/**
 * The interface between a {@link AdLoader} and an AdPlayback implementation.
 */
public interface AdInterface {
    /**
     * Add a listener to this ad
     */
    void addAdListener(@NonNull Listener listener);

    /**
     * Remove a listener from this ad
     */
    void removeAdListener(@NonNull Listener listener);

    /**
     * Returns true if the ad is playing
     */
    boolean isPlaying();

    /**
     * Returns the current playback position in [ms]
     */
    long getPosition();

    /**
     * Reports that the given ad has started playing.
     */
    void adStarted(@NonNull Ad ad);

    /**
     * Reports that the current ad has finished playing.
     */
    void adCompleted();

    /**
     * Ad listener interface.
     */
    interface Listener {
        void onAdCompleted();

        void onAdStarted(@NonNull Ad ad);

        /**
         * Called with the ad playback position in milliseconds.
         */
        void onAdPlaybackPositionChanged(long positionMs);
    }
}
