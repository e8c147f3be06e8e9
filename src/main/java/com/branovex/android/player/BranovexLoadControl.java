/*
 * Decides for the player when to keep loading media and when playback may start, using two
 * duration watermarks and a byte target measured on a shared allocator. Loading follows
 * hysteresis: it starts below the low watermark, stops above the high one, and between them keeps
 * whatever state the previous call left, with an option that holds loading on while the device
 * charges. Each fill/drain switch adds or removes playback priority with a task manager and posts
 * the buffer fill ratio to an optional listener on its handler. Settings are copied in by the
 * configuration update method, which can run again later, but the allocator only receives the byte
 * target on track selection.
 */
package com.branovex.android.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.util.concurrent.TimeUnit;

class BranovexLoadControl implements LoadControl {
    /**
     * Receives each fill/drain switch: loading is true when filling, belowLowWatermark tells
     * whether buffered time was under the low watermark at the switch, and filledPercentage is
     * allocated bytes over the byte target as a ratio, e.g. 3 MB of a 4 MB target gives 0.75, and
     * 0 when the target is 0.
     */
    public interface EventListener {
        void onLoadingChanged(boolean loading, boolean belowLowWatermark, float filledPercentage);
    }

    private static final String TAG = "LoadControl";
    /**
     * Results of getBufferTimeState, compared against the current buffered duration on every
     * shouldContinueLoading call.
     */
    private static final int ABOVE_HIGH_WATERMARK = 0;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int BELOW_LOW_WATERMARK = 2;

    @Nullable
    private final Handler eventHandler;
    @Nullable
    private final EventListener eventListener;
    @NonNull
    private final PriorityTaskManager priorityTaskManager;
    @NonNull
    private final DefaultAllocator allocator;

    /**
     * Watermarks in microseconds; the byte target can still override them, as
     * shouldContinueLoading shows.
     */
    private long maxBufferUs;
    private long minBufferUs;

    private int targetBufferSize;
    /**
     * Buffered durations needed before playback starts, the second one used when recovering from a
     * rebuffer.
     */
    private long bufferForPlaybackUs;
    private long bufferForPlaybackAfterRebufferUs;
    private long backBufferDuration;

    private boolean prioritizeTimeOverSizeThresholds;

    /**
     * When false, a charging device keeps filling between the watermarks instead of draining.
     */
    private boolean drainWhileCharging;

    /**
     * Created on first use by isCharging and reused afterwards.
     */
    private IntentFilter batteryChangedIntentFilter;

    /**
     * Current fill/drain state; it is true exactly while PRIORITY_PLAYBACK is registered with
     * priorityTaskManager, since every change to it adds or removes that priority.
     */
    private boolean isBuffering;

    BranovexLoadControl(@NonNull final BufferConfiguration config) {
        this(config, null, null);
    }

    BranovexLoadControl(@NonNull final BufferConfiguration config, @Nullable final Handler eventHandler, @Nullable EventListener eventListener) {
        // The segment size is fixed here; later configuration updates do not change it.
        allocator = new DefaultAllocator(true, config.bufferSegmentSize);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        priorityTaskManager = new PriorityTaskManager();
        updateBudderConfiguration(config);
    }

    /**
     * Converts the millisecond settings to microseconds, e.g. lowMediaTimeMs 15000 becomes
     * 15000000. A new bufferSizeBytes reaches the allocator only at the next onTracksSelected
     * call.
     */
    public void updateBudderConfiguration(@NonNull final BufferConfiguration config) {
        this.targetBufferSize = config.bufferSizeBytes;
        this.minBufferUs = config.lowMediaTimeMs * 1000L;
        this.maxBufferUs = config.highMediaTimeMs * 1000L;
        this.bufferForPlaybackUs = config.minPlaybackStartMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = config.minRebufferStartMs * 1000L;
        this.prioritizeTimeOverSizeThresholds = config.prioritizeTimeOverSizeThresholds;
        this.drainWhileCharging = config.drainWhileCharging;
        this.backBufferDuration = config.backBufferDurationMs * 1000L;
    }

    @Override
    public void onPrepared() {
        // Preparing drops the buffering state but keeps the allocator's memory, while stop and
        // release also reset the allocator.
        reset(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroupArray, ExoTrackSelection[] trackSelectionArray) {
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    int getTargetBufferSize() {
        return targetBufferSize;
    }

    public long getMinBufferUs() {
        return minBufferUs;
    }

    public long getMaxBufferUs() {
        return maxBufferUs;
    }

    @Override
    public long getBackBufferDurationUs() {
        return backBufferDuration;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // Playback starts when the chosen threshold is 0 or less, when enough time is buffered,
        // or, unless time is prioritized over size, once the allocator holds targetBufferSize
        // bytes. E.g. a 2500000 µs threshold with 1800000 µs buffered and 5 MB allocated against a
        // 4 MB target starts playback only when prioritizeTimeOverSizeThresholds is false.
        long minBufferUs = rebuffering ? this.bufferForPlaybackAfterRebufferUs : this.bufferForPlaybackUs;
        return minBufferUs <= 0 || bufferedDurationUs >= minBufferUs || (!this.prioritizeTimeOverSizeThresholds && this.allocator.getTotalBytesAllocated() >= this.targetBufferSize);
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
        boolean wasBuffering = isBuffering;
        // Between watermarks on a charging device with drainWhileCharging off, the previous state
        // is forced to filling, so the hysteresis below keeps loading toward the high watermark
        // unless the byte target stops it. The && order means isCharging is only queried in this
        // case.
        if (bufferTimeState == BETWEEN_WATERMARKS && !drainWhileCharging && isCharging()) {
            isBuffering = true;
        }
        // Time priority: below the low watermark always fills; between watermarks, filling
        // continues only if it was already filling and the byte target is not reached; above the
        // high watermark it drains.
        if (prioritizeTimeOverSizeThresholds) {
            isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
                    || (bufferTimeState == BETWEEN_WATERMARKS && isBuffering && !targetBufferSizeReached);
        } else {
            // Size priority: reaching the byte target stops loading even below the low watermark,
            // but buffered time under bufferForPlaybackUs always keeps loading. E.g. low 15 s, 10
            // s buffered and target reached with bufferForPlaybackUs 2.5 s gives false; with 2 s
            // buffered it gives true.
            isBuffering = (!targetBufferSizeReached && (bufferTimeState == BELOW_LOW_WATERMARK
                    || (bufferTimeState == BETWEEN_WATERMARKS && isBuffering)))
                    || bufferedDurationUs < bufferForPlaybackUs;
        }
        // Acting only on a change keeps each add paired with one remove.
        if (isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(C.PRIORITY_PLAYBACK);
            } else {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
        }

        if (isBuffering != wasBuffering) {
            Log.d(TAG, String.format("Loading state changed to '%s'. C:%s Low:%s High:%s",
                    isBuffering ? "fill" : "drain",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(minBufferUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(maxBufferUs, TimeUnit.MICROSECONDS)));
            // The listener learns whether the switch happened below the low watermark, alongside
            // the fill ratio.
            notifyLoadingChanged(isBuffering, bufferTimeState == BELOW_LOW_WATERMARK);
        }
        return isBuffering;
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which returns the last
     * ACTION_BATTERY_CHANGED intent without leaving a registration. A missing intent counts as not
     * charging, and a full battery counts as charging.
     */
    private boolean isCharging() {
        if (batteryChangedIntentFilter == null) {
            batteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        Intent batteryStatus = PlayerSDK.getContext().registerReceiver(null, batteryChangedIntentFilter);
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return false;
    }

    /**
     * A value equal to either watermark counts as between; e.g. with 15 s and 50 s, exactly 50 s
     * is between and 50.001 s is above.
     */
    private int getBufferTimeState(long bufferedDurationUs) {
        return bufferedDurationUs > maxBufferUs ? ABOVE_HIGH_WATERMARK
                : bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS;
    }

    /**
     * Clearing isBuffering together with the priority keeps the invariant, so the next
     * shouldContinueLoading starts from draining.
     */
    private void reset(boolean resetAllocator) {
        if (isBuffering) {
            priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            isBuffering = false;
        }
        if (resetAllocator) {
            allocator.reset();
        }
    }

    /**
     * Does nothing unless both a handler and a listener were given. The fill ratio is computed now
     * on the calling thread; the listener runs later on the handler's thread with the captured
     * values.
     */
    private void notifyLoadingChanged(final boolean loading, final boolean loadingBelowLowWatermark) {
        final float bufferLoad;

        if (this.eventHandler == null || this.eventListener == null) {
            return;
        }

        int totalBufferedSize = allocator.getTotalBytesAllocated();
        bufferLoad = targetBufferSize != 0 ? totalBufferedSize / (float) targetBufferSize : 0;
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadingChanged(loading, loadingBelowLowWatermark, bufferLoad);
            }
        });
    }
}
