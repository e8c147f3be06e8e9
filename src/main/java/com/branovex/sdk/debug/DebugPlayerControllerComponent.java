/*
 * Attaches debug logging to one PlayerController. The constructor registers a streaming-event
 * listener and a request/response modifier, plus a renderer/player listener that depends on
 * DebugPlugin flags; onDestroy removes them on the controller's main handler. Each streaming
 * callback checks its own DebugPlugin flag, then builds one log line from a shared helper plus
 * fields specific to that event. DebugVideoRendererListener keeps the latest DecoderCounters
 * between its enable and disable callbacks, so that position updates can log them. All listener
 * objects are created once per component, and the same instances are removed later.
 */
package com.branovex.sdk.debug;

import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.VideoRendererListener;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.concurrent.TimeUnit;

class DebugPlayerControllerComponent implements PlayerControllerPlugin.Component {

    @NonNull
    private final PlayerController playerController;
    @NonNull
    private final DebugStreamingListener streamingListener;
    @NonNull
    private final DebugVideoRendererListener videoRendererListener;
    @NonNull
    private final DebugRequestResponseModifier requestResponseModifier;
    @NonNull
    private final DebugPlugin debugPlugin;

    /**
     * The listeners and the modifier are built here and kept in final fields, because removal in
     * onDestroy needs the very same instances that were added.
     */
    DebugPlayerControllerComponent(@NonNull PlayerController playerController, @NonNull DebugPlugin debugPlugin) {
        this.playerController = playerController;
        this.debugPlugin = debugPlugin;
        this.streamingListener = new DebugStreamingListener(debugPlugin, playerController);
        this.videoRendererListener = new DebugVideoRendererListener();
        this.playerController.addStreamingEventListener(this.streamingListener);

        // One object serves as both request and response hook, and each side filters by its own
        // type list in DebugPlugin.
        this.requestResponseModifier = new DebugRequestResponseModifier(debugPlugin);
        this.playerController.addRequestModifier(requestResponseModifier);
        this.playerController.addResponseModifier(requestResponseModifier);

        // The same object is registered in two roles: as a video renderer listener for the event
        // logs, and as a player listener for the position ticks that print counters. Either flag
        // can be set without the other.
        if (debugPlugin.logVideoRendererEvents) {
            this.playerController.addVideoRendererListener(videoRendererListener);
        }
        if (debugPlugin.logDecoderCounters) {
            this.playerController.addPlayerListener(videoRendererListener);
        }
    }

    @NonNull
    @Override
    public Class id() {
        return DebugPlayerControllerComponent.class;
    }

    /**
     * Removal is posted to the controller's main handler rather than run inline, so the listeners
     * stay attached until that runnable executes and may still receive events in between.
     */
    @Override
    public void onDestroy(@NonNull final PlayerController playerController) {
        playerController.getPlayerView();

        this.playerController.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        playerController.removeStreamingEventListener(streamingListener);
                        playerController.removeVideoRendererListener(videoRendererListener);
                        playerController.removePlayerListener(videoRendererListener);
                        playerController.removeRequestModifier(requestResponseModifier);

                        playerController.removeResponseModifier(requestResponseModifier);


                        Log.i(DebugPlugin.TAG, "Player controller destroyed [Main-Player]");
                    }
        });
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle state) {
        Log.i(DebugPlugin.TAG, "Player controller open bundle");

        // The line above is always logged. The bundle's keys and values, including those of nested
        // bundles, are logged only when logOpenBundle is set.
        if (this.debugPlugin.logOpenBundle) {
            DebugPlugin.logBundleData("Open Bundle", state);
        }
    }

    @Override
    public void onOpenState(PlayerController player, PlayerConfig config) {
        // Logged every time, with no flag check, and the config is not inspected.
        Log.i(DebugPlugin.TAG, "Player controller open playback state");
    }

    /**
     * Receives renderer events and playback-position ticks, and remembers the DecoderCounters
     * handed over at enable time so that later ticks can log their current values.
     */
    private static class DebugVideoRendererListener extends AbstractPlayerListener implements VideoRendererListener {

        /**
         * Null before onVideoEnabled and again after onVideoDisabled; logCounters checks this so
         * it stays silent while no decoder is active.
         */
        private DecoderCounters counters;

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            Log.d(DebugPlugin.TAG, "Video Decoder Enabled: " + Utils.decoderCountersToString(counters));
            this.counters = counters;
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            Log.d(DebugPlugin.TAG, "Video Decoder Initialized in " + initializationDurationMs + "ms. Decoder: " + decoderName);
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            Log.d(DebugPlugin.TAG, "Video Decoder Input Format Changed: " + Utils.videoFormatToString(format));
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            Log.d(DebugPlugin.TAG, "Video Decoder Dropped Frames: " + count + " in " + elapsedMs + "ms");
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Log.d(DebugPlugin.TAG, "Video Decoder Rendered First Frame");
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            Log.d(DebugPlugin.TAG, "Video Decoder Disabled: " + Utils.decoderCountersToString(counters));
            this.counters = null;
        }

        /**
         * Runs on playback position updates, which makes the counter log periodic rather than tied
         * to renderer events.
         */
        @Override
        public void onPlaybackPositionChanged(long position) {
            logCounters();
        }

        void logCounters() {
            if (this.counters != null) {
                Log.d(DebugPlugin.TAG, "Video Decoder Counters: " + Utils.decoderCountersToString(counters));
            }
        }

    }

    /**
     * Turns load lifecycle events into single log lines. Each handler returns at once when its
     * DebugPlugin flag is off, so disabled events cost no string building.
     */
    private static class DebugStreamingListener extends AbstractStreamingEventListener {

        private final DebugPlugin debugPlugin;
        private final PlayerController playerController;

        public DebugStreamingListener(DebugPlugin debugPlugin, PlayerController playerController) {
            this.debugPlugin = debugPlugin;
            this.playerController = playerController;
        }

        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int responseCode, int maybeErrorCode) {
            if (!debugPlugin.logDownloadCompleted) {
                return;
            }
            StringBuilder b = new StringBuilder("Download completed.");
            appendBasicRequestData(dataSpec, dataType, trackType, trackFormat, mediaStartTimeMs, mediaEndTimeMs, b);

            Utils.append("Loaded", StringUtils.stringForComputerSize(bytesLoaded), b);

            Utils.append("Download-Time", Utils.millisecondTimeToString(loadDurationMs), b);
            // Speed is bits over seconds: 500,000 bytes in 2,000 ms gives 4,000,000 / 2.0 =
            // 2,000,000 bps. A zero duration divides by 0.0 and gives Infinity, which the long
            // cast turns into Long.MAX_VALUE.
            Utils.append("Speed", StringUtils.stringForBitrate((long) (((8 * bytesLoaded)/(loadDurationMs/1000.0)))), b);

            Log.d(DebugPlugin.TAG, b.toString());
        }


        @Override
        public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, int responseCode, int maybeErrorCode) {
            if (!debugPlugin.logDownloadStarted) {
                return;
            }
            StringBuilder b = new StringBuilder("Download started.");
            appendBasicRequestData(dataSpec, dataType, trackType, trackFormat, mediaStartTimeMs, mediaEndTimeMs, b);

            Log.d(DebugPlugin.TAG, b.toString());
        }

        @Override
        public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int responseCode, int maybeErrorCode) {
            if (!debugPlugin.logDownloadCanceled) {
                return;
            }

            StringBuilder b = new StringBuilder("Download canceled.");
            appendBasicRequestData(dataSpec, dataType, trackType, trackFormat, mediaStartTimeMs, mediaEndTimeMs, b);

            Utils.append("Loaded", StringUtils.stringForComputerSize(bytesLoaded), b);

            Utils.append("Download-Time", Utils.millisecondTimeToString(loadDurationMs), b);
            // Same bits-per-second formula as for completed loads, applied to the bytes read
            // before cancellation.
            Utils.append("Speed", StringUtils.stringForBitrate((long) (((8 * bytesLoaded)/(loadDurationMs/1000.0)))), b);

            Log.d(DebugPlugin.TAG, b.toString());
        }

        @Override
        public void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int attempt, int maxAttempts, @Nullable DownloadException e) {
            if (!debugPlugin.logDownloadError) {
                return;
            }

            StringBuilder b = new StringBuilder("Download error.");
            appendBasicRequestData(dataSpec, dataType, trackType, trackFormat, mediaStartTimeMs, mediaEndTimeMs, b);

            // Retries are derived as maxAttempts minus one, so attempt 2 of 4 prints "2 of 4
            // [Retries: 3]".
            Utils.append("Attempt", attempt + " of " + maxAttempts + " [Retries: " + (maxAttempts-1) + "]", b);

            // The exception is nullable, so the status code and message are appended only when one
            // was passed.
            if (e != null) {
                Utils.append("HTTP-Code", e.getStatusCode(), b);
                Utils.append("Error-Message", e.getMessage(), b);
            }


            Log.d(DebugPlugin.TAG, b.toString());
        }

        @Override
        public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
            if (!debugPlugin.logDownloadUpstreamDiscarded) {
                return;
            }

            StringBuilder b = new StringBuilder("Buffer discarded.");
            b.append(" Track:").append(Utils.trackIdToString(trackType));
            Utils.append("Media-Time", Utils.mediaTimesToString(mediaStartTimeMs, mediaEndTimeMs), b);

            // The pre-buffer time is treated as microseconds, which is how the next line formats
            // it.
            final long bufferedDuration = this.playerController.getPreBufferTime();

            Utils.append("Buffer-Now:", StringUtils.stringForTime(bufferedDuration, TimeUnit.MICROSECONDS), b);

            // Converts the buffer to milliseconds and subtracts the discarded span. For example,
            // 12,000,000 µs becomes 12,000 ms, and a discard from 2,000 to 6,000 ms removes 4,000
            // ms, leaving 8,000 ms. The result goes below zero if the span is longer than the
            // buffer.
            Utils.append("Buffer-After-Discard:", StringUtils.stringForTime((bufferedDuration / 1000) - (mediaEndTimeMs - mediaStartTimeMs), TimeUnit.MILLISECONDS), b);

            Log.d(DebugPlugin.TAG, b.toString());
        }

        /**
         * Shared prefix for the started, completed, canceled and error logs. It appends track and
         * data type, URI, byte range, optional size, media times and format, in that order, to the
         * caller's builder.
         */
        private static void appendBasicRequestData(@NonNull DataSpec dataSpec, int dataType, int trackType, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, StringBuilder b) {
            b.append(" Track:").append(Utils.trackIdToString(trackType));
            b.append("/").append(Utils.dataTypeToString(dataType));

            Utils.append("URI", dataSpec.uri, b);
            Utils.append("Range", Utils.rangeRequestToString(dataSpec), b);
            // ExoPlayer uses a negative length (C.LENGTH_UNSET) for requests that run to the end
            // of the resource, so Size is left out in that case, and also for a zero length.
            if (dataSpec.length > 0) {
                Utils.append("Size", StringUtils.stringForComputerSize(dataSpec.length), b);
            }
            Utils.append("Media-Time", Utils.mediaTimesToString(mediaStartTimeMs, mediaEndTimeMs), b);
            Utils.append("Format", Utils.videoFormatToString(trackFormat), b);
        }

    }



}
