/*
 * Gives StreamingEventListener empty bodies for the load-start, load-complete, load-cancel,
 * load-error and upstream-discard callbacks, so a subclass overrides only the segment-loading
 * events it wants to observe.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.exceptions.DownloadException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class AbstractStreamingEventListener implements StreamingEventListener {
    @Override
    public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason,
                               @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, int loadType, int state) {

    }

    /**
     * Completion and cancellation take the same parameters: after the media time range they add
     * elapsed real time, load duration and bytes loaded, which the start callback does not
     * receive.
     */
    @Override
    public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason,
                                 @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs,
                                 long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int loadType, int state) {

    }

    @Override
    public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason,
                                @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs,
                                long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int loadType, int state) {

    }

    /**
     * The error callback takes the same fields as completion plus a nullable DownloadException, so
     * an override must handle the case where no exception is attached.
     */
    @Override
    public void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason,
                             @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                             long loadDurationMs, long bytesLoaded, int loadType, int state, @Nullable DownloadException dataSpecException) {

    }

    /**
     * Discards report only a track type and a media time range in milliseconds, with no DataSpec
     * or format.
     */
    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }
}
