package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.SourceErrorListener;

/**
 * Allows to select the source for switching in real time for live playback only.
 */
public interface SourceSelector {

    /**
     * Chooses how the player moves to a new source after an error or restart.
     */
    enum SwitchType {
        /**
         * This is the default behaviour. The autoplay feature allows playing one source
         * after the other automatically.
         */
        Auto,
        /**
         * Especially if you need to switch between different sources which are completely independent of each other, such as
         * advertisements and the live content, you sometimes want to avoid the autoplay behaviour which is present when using
         * PlayerController#setAutoSwitchSource.
         * <p>
         * That autoplay behaviour ensure that its possible to switch between different version of the same source. It does that
         * by comparing the currentTimeline with the newTimeline. If the media sequence, again only for the live case, is greater
         * than zero it uses the value to find the count of indices which need to be skipped on the new timeline in order to align
         * the two different sources.
         * <p>
         * If restart is set as switchType, autoplay is disabled and playback is started from the currently seeked position
         * (lastReportedPlayheadPosition), or it will start at the live edge. It does not consider the media sequence anymore.
         */
        Restart
    }

    /**
     * Called whenever the player cannot interpret the current manifest file.
     *
     * @param contentUrl         the currently played URL.
     * @param e                  the error which occurred.
     * @return the URL of the next source which should be played, or null in case playback should be stopped.
     */
    @Nullable
    SourceData onError(@NonNull String contentUrl, @NonNull Exception e);

    /**
     * Called whenever the player cannot reach the live edge position, and needs to restart playback at a defined position,
     * because of too many network issues. Trying to resume the load of chunks at a previous position is not possible, and
     * SourceSelector#onError(String, Exception) does not help.
     *
     * @param contentUrl         the currently played URL.
     * @param lastReportedPlayheadPosition the last reported playhead position.
     * @return the player config of the next source to be loaded.
     */
    @Nullable
    PlayerConfig onRestart(@NonNull String contentUrl, @Nullable PlayerConfig lastReportedPlayheadPosition);

    /**
     * The data object contains the URL of the source, which has to be switched to afterwards.
     */
    class SourceData {

        @NonNull
        public final SwitchType switchType;
        @NonNull
        public final String manifestUrl;

        /**
         * Defaults to Auto switching when no switch type is given.
         */
        public SourceData(@NonNull String manifestUrl) {
            this(SwitchType.Auto, manifestUrl);
        }

        public SourceData(@NonNull SwitchType switchType, @NonNull String manifestUrl) {
            this.switchType = switchType;
            this.manifestUrl = manifestUrl;
        }

        @NonNull
        public SourceErrorListener.SourceData convert() {
            if (switchType == SwitchType.Restart) {
                return new SourceErrorListener.SourceData(SourceErrorListener.SwitchType.Restart, manifestUrl);
            } else {
                return new SourceErrorListener.SourceData(manifestUrl);
            }
        }
    }
}
