/*
 * Keeps one list of callbacks per event kind for a media player and passes each player, streaming,
 * timeline, DRM, metadata, ad, track, format, transfer and renderer event to every callback
 * registered for it. Most fire and report methods return at once when their list is empty.
 * Otherwise they either loop directly when already on the thread of mainHandler's looper or post
 * the loop to that handler. A few always post, while the error, seek, seek-range, video-size and
 * transfer methods call listeners on the caller's thread. Some events first record a value with
 * Crashlog, and the two connectivity methods share one flag so that loss and regain are each
 * reported once per change.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerListeners {
    private static final String TAG = "PlayerListeners";

    /**
     * Handler whose looper thread is the delivery thread for every posted loop. Each thread check
     * compares that looper's thread with the current thread to choose between a direct loop and a
     * post.
     */
    private final Handler mainHandler;

    /**
     * True between a reported connectivity loss and the next reported regain. It is read and
     * written only inside the branches of the connectivity methods that run on mainHandler's
     * thread, so it needs no further locking.
     */
    private boolean connectivityLostReported;

    /**
     * Receives errors, state, seek, size, position, display, duration, model and fully-buffered
     * events. Its emptiness also gates the connectivity reports, because those are delivered as
     * errors through this list.
     */
    @NonNull
    private final List<PlayerListener> playerListeners;

    @NonNull
    private final List<StreamingEventListener> streamingEventListeners;

    private final List<TimelineListener> timelineListeners;

    private final List<DrmEventListener> drmEventListeners;

    private final List<MetadataListener> metadataListeners;

    private final List<PlayerControllerListener> playerControllerListeners;

    private final List<AdInterface.Listener> adsListeners;

    private final List<TrackSelectionListener> trackSelectionListeners;

    private final List<FormatChangeListener> formatChangeListeners;

    /**
     * Unlike the other lists, it is iterated with no emptiness check and no thread hop. Transfer
     * callbacks therefore run inline on whatever thread fires them.
     */
    private final List<TransferListener> transferListeners;

    private final List<VideoRendererListener> videoRendererListeners;

    /**
     * Every list is a CopyOnWriteArrayList. A loop iterates a snapshot taken when it starts, so a
     * listener may add or remove listeners during its own callback without breaking the loop. A
     * listener added mid-loop waits for the next event.
     */
    PlayerListeners(Handler mainHandler) {
        this.mainHandler = mainHandler;

        playerListeners = new CopyOnWriteArrayList<>();
        streamingEventListeners = new CopyOnWriteArrayList<>();
        timelineListeners = new CopyOnWriteArrayList<>();
        drmEventListeners = new CopyOnWriteArrayList<>();
        metadataListeners = new CopyOnWriteArrayList<>();
        playerControllerListeners = new CopyOnWriteArrayList<>();
        adsListeners = new CopyOnWriteArrayList<>();
        trackSelectionListeners = new CopyOnWriteArrayList<>();
        formatChangeListeners = new CopyOnWriteArrayList<>();
        transferListeners = new CopyOnWriteArrayList<>();
        videoRendererListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * A null listener is rejected with a NullPointerException even though the parameter is
     * annotated non-null. The contains check uses equals, so registering an equal listener twice
     * leaves one entry and it gets each event once. The other add overloads follow the same
     * pattern for their own list.
     */
    void addListener(@NonNull DrmEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!drmEventListeners.contains(listener)) {
            drmEventListeners.add(listener);
        }
    }

    /**
     * Listeners added here are called by fireVideoQualityChanged, and only while no ad is playing.
     */
    void addListener(@NonNull TrackSelectionListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!trackSelectionListeners.contains(listener)) {
            trackSelectionListeners.add(listener);
        }
    }

    /**
     * Listeners added here receive both the video and the audio format events, which are always
     * posted to mainHandler.
     */
    void addListener(@NonNull FormatChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!formatChangeListeners.contains(listener)) {
            formatChangeListeners.add(listener);
        }
    }

    /**
     * Registering the first player listener also lets connectivity events through, because both
     * connectivity methods return early on an empty player list.
     */
    void addListener(@NonNull PlayerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    /**
     * Listeners added here get the renderer events: dropped frames, decoder setup, enable and
     * disable, first frame and input format.
     */
    void addListener(@NonNull VideoRendererListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!videoRendererListeners.contains(listener)) {
            videoRendererListeners.add(listener);
        }
    }

    /**
     * Removal uses equals and does nothing if the listener is absent. A loop already running keeps
     * its snapshot, so a listener removed mid-dispatch can still receive that one event. The same
     * holds for every remove overload.
     */
    void removeListener(@NonNull VideoRendererListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        videoRendererListeners.remove(listener);
    }

    void removeListener(@NonNull DrmEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        drmEventListeners.remove(listener);
    }

    void removeListener(@NonNull PlayerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        playerListeners.remove(listener);
    }

    void removeListener(@NonNull TrackSelectionListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        trackSelectionListeners.remove(listener);
    }

    void removeListener(@NonNull FormatChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        formatChangeListeners.remove(listener);
    }

    /**
     * Listeners added here get the load started, completed, canceled and error events, plus
     * upstream discards.
     */
    void addListener(@NonNull StreamingEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!streamingEventListeners.contains(listener)) {
            streamingEventListeners.add(listener);
        }
    }

    void addListener(@NonNull TimelineListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!timelineListeners.contains(listener)) {
            timelineListeners.add(listener);
        }
    }

    void removeListener(@NonNull PlayerControllerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        playerControllerListeners.remove(listener);
    }

    /**
     * Listeners added here are told about destroy and release of a PlayerController.
     */
    void addListener(@NonNull PlayerControllerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!playerControllerListeners.contains(listener)) {
            playerControllerListeners.add(listener);
        }
    }

    void removeListener(@NonNull TransferListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        transferListeners.remove(listener);
    }

    /**
     * Because fireOnTransferStart and its siblings loop inline, a listener added here runs on the
     * loading thread, not on mainHandler's thread.
     */
    void addListener(@NonNull TransferListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!transferListeners.contains(listener)) {
            transferListeners.add(listener);
        }
    }

    /**
     * This ad overload and the add below are public, while the other add and remove overloads are
     * package-private.
     */
    public void removeListener(@NonNull AdInterface.Listener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        adsListeners.remove(listener);
    }

    public void addListener(@NonNull AdInterface.Listener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!adsListeners.contains(listener)) {
            adsListeners.add(listener);
        }
    }

    void removeListener(@NonNull MetadataListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        metadataListeners.remove(listener);
    }

    void addListener(@NonNull MetadataListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!metadataListeners.contains(listener)) {
            metadataListeners.add(listener);
        }
    }

    void removeListener(@NonNull StreamingEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        streamingEventListeners.remove(listener);
    }

    void removeListener(@NonNull TimelineListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        timelineListeners.remove(listener);
    }


    /**
     * Runs wholly on the caller's thread with no post. Logging and the optional crash report
     * happen before the listener check, so they occur even when nobody is listening.
     */
    public void fireError(@NonNull BranovexPlayerException error) {
        if (error != null) {
            error.log();
            // The report happens only when the threshold is non-negative and at least the error's
            // severity. For example, a threshold of 2 reports severities 0, 1 and 2 but not 3, and
            // a threshold of -1 reports none.
            if (PlayerSDK.CRASHLOG_AUTO_REPORT >= 0 &&
                    PlayerSDK.CRASHLOG_AUTO_REPORT >= error.getSeverity()) {
                Crashlog.report(error);
            }
        }

        // Returning here skips the warning below, so a null error with no listeners is silently
        // ignored.
        if (playerListeners.isEmpty())
            return;

        if (error != null) {
            for (final PlayerListener playerListener : playerListeners) {
                playerListener.onError(error);
            }
        } else {
            // A null error reaches this point only when listeners exist. It is not passed on, so
            // listeners never see null from this method.
            Log.w("PlayerListeners", "Unable to delegate NULL error");
        }
    }


    /**
     * Delivers inline when called on mainHandler's thread, so listeners see the new state before
     * this call returns. From any other thread it is queued and arrives later.
     */
    void fireStateChanged(@NonNull final PlayerController.State state) {
        if (playerListeners.isEmpty())
            return;
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final PlayerListener playerListener : playerListeners) {
                        playerListener.onStateChanged(state);
                    }
                }
            });
        } else {
            for (final PlayerListener playerListener : playerListeners) {
                playerListener.onStateChanged(state);
            }
        }
    }

    /**
     * Calls listeners inline on the caller's thread, whichever thread that is.
     */
    void fireSeekTo(final long milliseconds) {
        if (playerListeners.isEmpty())
            return;

        for (final PlayerListener playerListener : playerListeners) {
            playerListener.onSeekTo(milliseconds);
        }
    }


    /**
     * Listeners run inline on the caller's thread, after the size has been recorded in Crashlog.
     */
    void fireVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Builds the value as width, "x", height, so 1920 by 1080 is stored as "1920x1080". This
        // happens before the listener check.
        Crashlog.set("CL-Playback-Video", width + "x" + height);
        if (playerListeners.isEmpty())
            return;

        for (final PlayerListener playerListener : playerListeners) {
            playerListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    /**
     * Like fireSeekTo, this has no thread hop, so both range bounds reach listeners on the calling
     * thread.
     */
    void fireSeekRangeChanged(long startMS, long endMS) {
        if (playerListeners.isEmpty())
            return;

        for (final PlayerListener playerListener : playerListeners) {
            playerListener.onSeekRangeChanged(startMS, endMS);
        }
    }

    /**
     * The position goes to Crashlog before the listener check, so it is recorded even with no
     * listeners.
     */
    void firePlaybackPositionChanged(final long playbackPosition) {
        Crashlog.set("CL-Playback-PositionMS", playbackPosition);
        if (playerListeners.isEmpty())
            return;

        // Posts even when already on mainHandler's thread, so delivery always waits for the
        // current message to finish. The loop reads the list when it runs, so listeners removed or
        // cleared in the meantime are skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final PlayerListener playerListener : playerListeners) {
                    playerListener.onPlaybackPositionChanged(playbackPosition);
                }
            }
        });
    }

    /**
     * Always posted. Both arguments are captured as they were at call time and given unchanged to
     * each listener.
     */
    void fireDisplayChanged(final DisplayInfo display, final boolean requiresPlayerReset) {
        if (playerListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final PlayerListener playerListener : playerListeners) {
                    playerListener.onDisplayChanged(display, requiresPlayerReset);
                }
            }
        });
    }

    /**
     * Always posted, so a burst of duration changes reaches listeners later but in posting order,
     * since one handler queues them.
     */
    void fireDurationChanged(final long duration) {
        if (playerListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final PlayerListener playerListener : playerListeners) {
                    playerListener.onDurationChanged(duration);
                }
            }
        });
    }

    /**
     * Carries no data. Listeners are told only that the model changed, after a post to
     * mainHandler.
     */
    void firePlayerModelChanged() {
        if (playerListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final PlayerListener playerListener : playerListeners) {
                    playerListener.onPlayerModelChanged();
                }
            }
        });
    }

    /**
     * Reading format.bitrate for Crashlog requires format to be non-null, and it happens before
     * the listener check. The quality may be null and is passed through as given.
     */
    void fireVideoFormatChanged(@NonNull final Format format,
                                final int trackSelection,
                                final long mediaTimeMs,
                                @Nullable final VideoTrackQuality quality) {
        Crashlog.set("CL-Playback-Video-Bitrate", format.bitrate);
        if (formatChangeListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final FormatChangeListener listener : formatChangeListeners) {
                    listener.onVideoFormatChange(format, trackSelection, mediaTimeMs, quality);
                }
            }
        });
    }

    /**
     * Mirrors fireVideoFormatChanged without a quality. It records the audio bitrate first and
     * then always posts to format listeners.
     */
    void fireAudioFormatChanged(@NonNull final Format format,
                                final int trackSelection,
                                final long mediaTimeMs) {
        Crashlog.set("CL-Playback-Audio-Bitrate", format.bitrate);
        if (formatChangeListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final FormatChangeListener listener : formatChangeListeners) {
                    listener.onAudioFormatChange(format, trackSelection, mediaTimeMs);
                }
            }
        });
    }

    /**
     * Parameter order here differs from the listener call. Listeners receive dataType before
     * sourceId, and bytesLoaded after elapsedRealtimeMs, so keep both orders in step when editing
     * either side.
     */
    void fireDownloadCompleted(final DataSpec dataSpec,
                               final int sourceId,
                               final int dataType,
                               final long bytesLoaded,
                               final int reason,
                               final Format format,
                               final long mediaStartTimeMs,
                               final long mediaEndTimeMs,
                               final long elapsedRealtimeMs,
                               final long loadDurationMs,
                               final int currentAttempt,
                               final int maxAttempts) {
        if (streamingEventListeners.isEmpty())
            return;

        // The loop is wrapped in one Runnable so the same body serves both the posted path and the
        // inline path below.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final StreamingEventListener listener : streamingEventListeners) {
                    listener.onLoadCompleted(dataSpec, dataType, sourceId, reason, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, bytesLoaded, loadDurationMs, currentAttempt, maxAttempts);
                }
            }
        };

        // Off mainHandler's thread the event is queued. On it, listeners run before this method
        // returns.
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * Follows the same dataType-before-sourceId order as the completed event but carries no byte
     * count or timing.
     */
    void fireDownloadStarted(final DataSpec dataSpec,
                             final int sourceId,
                             final int dataType,
                             final int reason,
                             final Format format,
                             final long mediaStartTimeMs,
                             final long mediaEndTimeMs,
                             final int currentAttempt,
                             final int maxAttempts) {
        if (streamingEventListeners.isEmpty())
            return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final StreamingEventListener listener : streamingEventListeners) {
                    listener.onLoadStarted(dataSpec, dataType, sourceId, reason, format, mediaStartTimeMs, mediaEndTimeMs, currentAttempt, maxAttempts);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * Same argument mapping as fireDownloadCompleted, sent to onLoadCanceled.
     */
    void fireDownloadCanceled(final DataSpec dataSpec, final int sourceId, final int dataType, final long bytesLoaded, final int reason, final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs, final int currentAttempt, final int maxAttempts) {
        if (streamingEventListeners.isEmpty())
            return;


        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final StreamingEventListener listener : streamingEventListeners) {
                    listener.onLoadCanceled(dataSpec, dataType, sourceId, reason, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, bytesLoaded, loadDurationMs, currentAttempt, maxAttempts);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * Same mapping as the completed event, with the exception added last. It may be null and is
     * passed to listeners as given.
     */
    void fireDownloadError(final DataSpec dataSpec, final int sourceId, final int dataType, final long bytesLoaded, final int reason, final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs, final int currentAttempt, final int maxAttempts, @Nullable final DownloadException e) {
        if (streamingEventListeners.isEmpty())
            return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final StreamingEventListener listener : streamingEventListeners) {
                    listener.onLoadError(dataSpec, dataType, sourceId, reason, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, bytesLoaded, loadDurationMs, currentAttempt, maxAttempts, e);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * Only the source id and the discarded media range are forwarded, inline or posted depending
     * on the current thread.
     */
    void fireUpstreamDiscarded(final int sourceId, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        if (streamingEventListeners.isEmpty())
            return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final StreamingEventListener listener : streamingEventListeners) {
                    listener.onUpstreamDiscarded(sourceId, mediaStartTimeMs, mediaEndTimeMs);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * The Timeline object is shared by reference with every listener. Nothing here copies it.
     */
    void fireTimelineChanged(@NonNull final Timeline timeline) {
        if (timelineListeners.isEmpty()) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final TimelineListener listener : timelineListeners) {
                    listener.onTimelineChanged(timeline);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * A null period is allowed and reaches each listener unchanged.
     */
    void firePeriodChanged(@Nullable final Timeline.Period period) {
        if (timelineListeners.isEmpty()) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (final TimelineListener listener : timelineListeners) {
                    listener.onPeriodChanged(period);
                }
            }
        };

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(r);
        } else {
            // Either run in this thread or just have to wait until it runs
            r.run();
        }
    }

    /**
     * Public and always posted, even from mainHandler's thread.
     */
    public void fireLicenseKeysLoaded() {
        if (drmEventListeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DrmEventListener l : drmEventListeners) {
                    l.onLicenseKeysLoaded();
                }
            }
        });
    }


    /**
     * The same list instance goes to every listener. Delivery is inline on mainHandler's thread
     * and posted from any other thread.
     */
    void fireMetadata(@NonNull final List<Metadata.Entry> metadata) {
        if (metadataListeners.isEmpty())
            return;
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MetadataListener l : metadataListeners) {
                        l.onMetadata(metadata);
                    }
                }
            });
        } else {
            for (MetadataListener l : metadataListeners) {
                l.onMetadata(metadata);
            }
        }
    }

    /**
     * When posted, the controller reference is held by the queued Runnable until it runs, so
     * listeners still receive it after this method returns.
     */
    void fireOnDestroy(@NonNull final PlayerController playerController) {
        if (playerControllerListeners.isEmpty())
            return;
        // If this belongs to a different thread dispatch it on the main handler
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerControllerListener listener : playerControllerListeners) {
                        listener.onDestroy(playerController);
                    }
                }
            });
        } else {
            // In the same thread we can call it directly
            for (PlayerControllerListener listener : playerControllerListeners) {
                listener.onDestroy(playerController);
            }
        }
    }

    /**
     * Same dispatch as fireOnDestroy, calling onRelease instead.
     */
    void fireOnRelease(@NonNull final PlayerController playerController) {
        if (playerControllerListeners.isEmpty())
            return;
        // If this belongs to a different thread dispatch it on the main handler
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerControllerListener listener : playerControllerListeners) {
                        listener.onRelease(playerController);
                    }
                }
            });
        } else {
            // In the same thread we can call it directly
            for (PlayerControllerListener listener : playerControllerListeners) {
                listener.onRelease(playerController);
            }
        }
    }

    /**
     * The ad check and the quality lookup run on the caller's thread before any dispatch. Only the
     * resolved VideoTrackQuality and the other arguments reach listeners.
     */
    void fireVideoQualityChanged(@NonNull final PlayerController playerController,
                                 final int index,
                                 final int reason,
                                 @Nullable final String quality,
                                 final long bufferedDurationUs,
                                 final long averageBitrate) {
        if (trackSelectionListeners.isEmpty())
            return;
        // Calls isPlaying on the ad interface returned here with no null check, so the controller
        // must supply one whenever track listeners exist.
        AdInterface adInterface = playerController.getAdInterface();
        if (adInterface.isPlaying()) {
            // Quality changes during ad playback are not reported
            return;
        }
        final List<VideoTrackQuality> list = playerController.getVideoQualities();
        // Rejects out-of-range indexes. With three qualities, indexes 0 to 2 dispatch, while -1 or
        // 3 only log an error and no listener is called.
        if (index >= 0 && index < list.size()) {

            // Captured now so a posted delivery reports the quality at this index as it was at
            // call time, even if the list changes before the Runnable runs.
            final VideoTrackQuality vq = list.get(index);
            // If this belongs to a different thread dispatch it on the main handler
            if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (TrackSelectionListener listener : trackSelectionListeners) {
                            listener.onVideoQualitySelectionChanged(vq, reason, quality, bufferedDurationUs, averageBitrate);
                        }
                    }
                });
            } else {
                // In the same thread we can call it directly
                for (TrackSelectionListener listener : trackSelectionListeners) {
                    listener.onVideoQualitySelectionChanged(vq, reason, quality, bufferedDurationUs, averageBitrate);
                }
            }

        } else {
            Log.e(TAG, "Unable to find the quality by index");
        }
    }

    /**
     * No emptiness check and no thread hop. Each transfer listener is called inline on the thread
     * doing the transfer.
     */
    void fireOnTransferStart(@NonNull DataSource dataSource, @NonNull DataSpec dataSpec, boolean isNetwork) {
        for (com.google.android.exoplayer2.upstream.TransferListener listener : transferListeners) {
            listener.onTransferStart(dataSource, dataSpec, isNetwork);
        }
    }

    /**
     * Same inline loop as fireOnTransferStart, calling onTransferEnd.
     */
    void fireOnTransferEnd(@NonNull DataSource dataSource, @NonNull DataSpec dataSpec, boolean isNetwork) {
        for (com.google.android.exoplayer2.upstream.TransferListener listener : transferListeners) {
            listener.onTransferEnd(dataSource, dataSpec, isNetwork);
        }
    }

    /**
     * Called inline with the byte count for this step. Any cost in a listener adds directly to the
     * transfer thread's work.
     */
    void fireOnBytesTransferred(@NonNull DataSource dataSource,
                                @NonNull DataSpec dataSpec,
                                boolean isNetwork,
                                int bytesTransferred) {
        for (com.google.android.exoplayer2.upstream.TransferListener listener : transferListeners) {
            listener.onBytesTransferred(dataSource, dataSpec, isNetwork, bytesTransferred);
        }
    }

    /**
     * Uses the same thread rule as the other ad events: inline on mainHandler's thread, otherwise
     * posted.
     */
    void fireOnAdStarted(@NonNull final Ad ad) {
        if (adsListeners.isEmpty())
            return;
        // If this belongs to a different thread dispatch it on the main handler
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdStarted(ad);
                    }
                }
            });
        } else {
            // In the same thread we can call it directly
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdStarted(ad);
            }
        }
    }

    /**
     * Carries no data, so listeners know only that an ad finished.
     */
    void fireOnAdCompleted() {
        if (adsListeners.isEmpty())
            return;
        // If this belongs to a different thread dispatch it on the main handler
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdCompleted();
                    }
                }
            });
        } else {
            // In the same thread we can call it directly
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdCompleted();
            }
        }
    }

    /**
     * Forwards the ad position to each listener's onAdPlaybackPositionChanged.
     */
    void fireOnAdSetPlaybackPosition(final long playbackPositionMs) {
        if (adsListeners.isEmpty())
            return;
        // If this belongs to a different thread dispatch it on the main handler
        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdPlaybackPositionChanged(playbackPositionMs);
                    }
                }
            });
        } else {
            // In the same thread we can call it directly
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdPlaybackPositionChanged(playbackPositionMs);
            }
        }
    }

    /**
     * Always posted, so it is never delivered inside the caller's stack.
     */
    void fireOnFullyBuffered() {
        if (playerListeners.isEmpty()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final PlayerListener playerListener : playerListeners) {
                    playerListener.onFullyBuffered();
                }
            }
        });
    }

    /**
     * The frame count and elapsed time are passed through unchanged, inline or posted depending on
     * the current thread.
     */
    void fireDroppedFrames(final int count, final long elapsedMs) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onDroppedFrames(count, elapsedMs);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onDroppedFrames(count, elapsedMs);
            }
        }
    }

    /**
     * All three decoder values are captured at call time for the posted path.
     */
    void fireVideoDecoderInitialized(final String decoderName,
                                     final long initializedTimestampMs,
                                     final long initializationDurationMs) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onVideoDecoderInitialized(decoderName,
                                initializedTimestampMs,
                                initializationDurationMs);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onVideoDecoderInitialized(decoderName,
                        initializedTimestampMs,
                        initializationDurationMs);
            }
        }
    }

    /**
     * The DecoderCounters object is shared by reference. A posted listener reads its fields when
     * it runs, not when this was called.
     */
    void fireVideoEnabled(final DecoderCounters decoderCounters) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onVideoEnabled(decoderCounters);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onVideoEnabled(decoderCounters);
            }
        }
    }

    /**
     * Same as fireVideoEnabled, sending the counters object to onVideoDisabled.
     */
    void fireVideoDisabled(final DecoderCounters decoderCounters) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onVideoDisabled(decoderCounters);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onVideoDisabled(decoderCounters);
            }
        }
    }

    /**
     * The Surface is passed by reference to every listener.
     */
    void fireRenderedFirstFrame(final Surface surface) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onRenderedFirstFrame(surface);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onRenderedFirstFrame(surface);
            }
        }
    }

    /**
     * The Format is forwarded to the renderer listeners' onVideoInputFormatChanged, unlike
     * fireVideoFormatChanged, which targets the format listeners.
     */
    void fireOnVideoInputFormatChanged(final Format format) {
        if (videoRendererListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final VideoRendererListener listener : videoRendererListeners) {
                        listener.onVideoInputFormatChanged(format);
                    }
                }
            });
        } else {
            for (final VideoRendererListener listener : videoRendererListeners) {
                listener.onVideoInputFormatChanged(format);
            }
        }
    }

    /**
     * Off mainHandler's thread this re-posts itself, so the flag check and update happen only on
     * that thread. The listener check is repeated when the posted call runs.
     */
    public void reportConnectivityLost() {
        if (playerListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportConnectivityLost();
                }
            });
        } else {
            // Repeated losses before any regain return here, so listeners get one loss error per
            // outage.
            if (connectivityLostReported) {
                return;
            }
            connectivityLostReported = true;
            // Builds the loss event with these constructor values. Its severity then decides
            // whether fireError sends a crash report.
            BranovexPlayerException offlineEvent = new BranovexPlayerException(1, 20, "No Internet connectivity available", null);
            // Delivered through fireError, so it is logged and may be crash-reported, and
            // listeners get it through onError on this thread.
            fireError(offlineEvent);
        }
    }

    /**
     * Same self-posting pattern as reportConnectivityLost, keeping the flag on mainHandler's
     * thread.
     */
    public void reportConnectivityGained() {
        if (playerListeners.isEmpty()) {
            return;
        }

        if (mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportConnectivityGained();
                }
            });
        } else {
            // A regain is reported only after a reported loss, so a regain without an earlier loss
            // produces no event.
            if (!connectivityLostReported) {
                return;
            }
            connectivityLostReported = false;
            BranovexPlayerException offlineEvent = new BranovexPlayerException(0, 21, "Connectivity gained", null);
            fireError(offlineEvent);
        }
    }

    /**
     * Empties every list. Loops already posted read the lists when they run, so they deliver
     * nothing. The connectivity flag is not reset here.
     */
    void clear() {
        playerListeners.clear();
        streamingEventListeners.clear();
        timelineListeners.clear();
        drmEventListeners.clear();
        metadataListeners.clear();
        playerControllerListeners.clear();
        adsListeners.clear();
        trackSelectionListeners.clear();
        formatChangeListeners.clear();
        transferListeners.clear();
        videoRendererListeners.clear();
    }

    /**
     * Returns a read-only view, not a copy. Callers see later adds and removes but cannot change
     * the list through it, and so do the getters below.
     */
    @NonNull
    List<PlayerListener> getPlayerListeners() {
        return Collections.unmodifiableList(playerListeners);
    }

    @NonNull
    List<StreamingEventListener> getStreamingEventListeners() {
        return Collections.unmodifiableList(streamingEventListeners);
    }

    @NonNull
    List<TimelineListener> getTimelineListeners() {
        return Collections.unmodifiableList(timelineListeners);
    }

    List<MetadataListener> getMetadataListeners() {
        return Collections.unmodifiableList(metadataListeners);
    }

    List<DrmEventListener> getDrmEventListeners() {
        return Collections.unmodifiableList(drmEventListeners);
    }

    List<PlayerControllerListener> getPlayerControllerListeners() {
        return Collections.unmodifiableList(playerControllerListeners);
    }

    List<AdInterface.Listener> getAdsListeners() {
        return Collections.unmodifiableList(adsListeners);
    }

    List<TrackSelectionListener> getTrackSelectionListeners() {
        return Collections.unmodifiableList(trackSelectionListeners);
    }

    List<FormatChangeListener> getFormatChangeListeners() {
        return Collections.unmodifiableList(formatChangeListeners);
    }

    List<TransferListener> getTransferListeners() {
        return Collections.unmodifiableList(transferListeners);
    }

    List<VideoRendererListener> getVideoRendererListeners() {
        return Collections.unmodifiableList(videoRendererListeners);
    }
}
