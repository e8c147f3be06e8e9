package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.exceptions.DownloadException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * This listener allows to get notified with certain information about loading data.
 */
public interface StreamingEventListener {

    /**
     * Called when the source starts loading data.
     *
     * @param dataSpec                - The data specification which was used, which describes the data which is going to be loaded.
     * @param dataType                - The data type.
     * @param trackType               - The track type, if any.
     * @param trackSelectionReason    - Optional reason why this track is loading if trackType is not none.
     * @param trackFormat             - Optional format if trackType is not none.
     * @param mediaStartTimeMs        - Start time in milliseconds in the media source for the data to be loaded.
     * @param mediaEndTimeMs          - End time in milliseconds in the media source for the data to be loaded.
     * @param elapsedRealtimeMs       - At what elapsed real time the load started.
     * @param loadDurationMs          - How much time was needed so far for this load.
     * @param bytesLoaded             - How many bytes were loaded for this full request.
     * @param totalBytesLoaded        - Total loaded bytes so far.
     * @param throughputBitsPerSecond - What is the current throughput of the requested segment download.
     */
    void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                        long loadDurationMs, long bytesLoaded, int totalBytesLoaded, int throughputBitsPerSecond);

    /**
     * Called when the source was able to finish loading the requested data.
     *
     * @param dataSpec                - The data specification describing the data which is going to be loaded.
     * @param dataType                - The data type.
     * @param trackType               - The track type, if any.
     * @param trackSelectionReason    - Optional reason why this track is loading if trackType is not none.
     * @param trackFormat             - Optional format if trackType is not none.
     * @param mediaStartTimeMs        - Start time in milliseconds in the media source for the data to be loaded.
     * @param mediaEndTimeMs          - End time in milliseconds in the media source for the data to be loaded.
     * @param elapsedRealtimeMs       - At what elapsed real time the load started.
     * @param loadDurationMs          - How much time was needed so far for this load.
     * @param bytesLoaded             - How many bytes were loaded for this full request.
     * @param totalBytesLoaded        - Total loaded bytes so far.
     * @param throughputBitsPerSecond - What is the current throughput of the requested segment download.
     */
    void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs,
                         long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int totalBytesLoaded, int throughputBitsPerSecond);

    /**
     * Called when the source encounters an error when downloading the requested data.
     *
     * @param dataSpec                   - The data specification describing the data which is going to be loaded.
     * @param dataType                   - The data type.
     * @param trackType                  - The track type, if any.
     * @param trackSelectionReason       - Optional reason why this track is loading if trackType is not none.
     * @param trackFormat                - Optional format if trackType is not none.
     * @param mediaStartTimeMs           - Start time in milliseconds in the media source for the data to be loaded.
     * @param mediaEndTimeMs             - End time in milliseconds in the media source for the data to be loaded.
     * @param elapsedRealtimeMs          - At what elapsed real time the load started.
     * @param loadDurationMs             - How much time was needed so far for this load.
     * @param bytesLoaded                - How many bytes were loaded for this full request.
     * @param totalBytesLoaded           - Total loaded bytes so far.
     * @param throughputBitsPerSecond    - What is the current throughput of the requested segment download.
     * @param downloadException          - The error which occurred for this load.
     */
    void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long
                             elapsedRealtimeMs,
                     long loadDurationMs, long bytesLoaded, int totalBytesLoaded, int throughputBitsPerSecond, @Nullable DownloadException downloadException);

    /**
     * Called when the source has notified us about a load which is going to start very soon, but did not start yet.
     *
     * @param dataSpec                - The data specification describing the data which is going to be loaded.
     * @param dataType                - The data type.
     * @param trackType               - The track type, if any.
     * @param trackSelectionReason    - Optional reason why this track is loading if trackType is not none.
     * @param trackFormat             - Optional format if trackType is not none.
     * @param mediaStartTimeMs        - Start time in milliseconds in the media source for the data to be loaded.
     * @param mediaEndTimeMs          - End time in milliseconds in the media source for the data to be loaded.
     * @param throughputBitsPerSecond - Throughput not related to this load.
     * @param downloadStartTimeMs     - When download this request should start.
     */
    void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, int
            throughputBitsPerSecond,
                       int downloadStartTimeMs);

    /**
     * Called when the source discard data which has been loaded previously.
     *
     * @param parameter        - Parameter is usually the track which offers this data. It can be any other object.
     * @param mediaStartTimeMs - The start time in milliseconds of the removed upstream.
     * @param mediaEndTimeMs   - The end time in milliseconds of the removed upstream.
     */
    void onUpstreamDiscarded(int parameter, long mediaStartTimeMs, long mediaEndTimeMs);
}
