/*
 * Chooses which video track ExoPlayer loads, either through a pluggable ABR algorithm or a fixed
 * manual choice, and trims the loaded queue when the ideal quality changes. A Factory hands every
 * selection one ConfigurationWrapper, which reads the live configuration, load control and speed
 * from a PlayerController, or falls back to defaults when there is none. The constructor picks one
 * of four AbrAlgorithm implementations from the configured method. It then takes the first
 * selection from a matching manual format or from the algorithm, and can freeze that choice.
 * ExoPlayer's evaluateQueueSize and updateSelectedTrack both run the algorithm; when
 * evaluateQueueSize has just run it, the next updateSelectedTrack reuses that result, steps past
 * blacklisted tracks and reports the choice to player listeners. The common-engine variant keeps a
 * State for an external CommonAbr engine, and download progress callbacks can set an abort index
 * that the next evaluation applies.
 */
package com.branovex.android.player;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.abr.gen.BitrateInfo;
import com.branovex.abr.gen.CommonAbr;
import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.State;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adaptive video track selection. It is in charge of selecting tracks based on the
 * buffer level and the network bandwidth.
 */
class VideoTrackSelection extends BaseTrackSelection {
    private static final String TAG = "VideoTrackSelection";

    /**
     * Shared with every selection made by the same Factory; all configuration reads go through it,
     * so a controller's current settings are used at each call.
     */
    @NonNull
    private final ConfigurationWrapper configurationWrapper;
    /**
     * Chosen once in the constructor from the configured method and never replaced; every
     * automatic evaluation goes through it.
     */
    @NonNull
    private final AbrAlgorithm algorithm;
    /**
     * Current selection. The placeholder index -1 lets the constructor detect that no manual track
     * was found, and lets NetworkBasedAdaptation skip its hold rules on the first evaluation.
     */
    @NonNull
    private AbrSelection abrSelection = new AbrSelection(-1, C.SELECTION_REASON_UNKNOWN, "", -1);
    /**
     * Set when evaluateQueueSize has just run the algorithm, so the next updateSelectedTrack
     * reuses abrSelection instead of evaluating twice; updateSelectedTrack clears it whenever it
     * gets past the frozen-selection check.
     */
    private boolean updatedInQueueSizeEvaluation = false;

    /**
     * configurationWrapper must be assigned before the switch, because the algorithm constructors
     * read configuration and the controller's bandwidth meter through it.
     */
    private VideoTrackSelection(TrackGroup group, int[] trackIndexes, @NonNull final ConfigurationWrapper configurationWrapper) {
        super(group, trackIndexes);
        this.configurationWrapper = configurationWrapper;
        final AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        // Method 2 counts down through the tracks, 3 alternates between the extremes, 4 uses the
        // CommonAbr engine, and any other value uses the bandwidth-based rule.
        switch (abrConfiguration.method) {
            case 2:
                algorithm = new IteratingAdaptation(this);
                break;
            case 3:
                algorithm = new FlipAdaptation(this);
                break;
            case 4:
                algorithm = new NetworkCommonAdaptation(this);
                break;
            default:
                algorithm = new NetworkBasedAdaptation(this);
        }

        // Check manual selection
        if (abrConfiguration.manualSelection != null) {
            // A manual format that matches no track yields -1 here, so the fallback below still
            // runs.
            abrSelection = new AbrSelection(findManuallySelectedTrack(abrConfiguration), C.SELECTION_REASON_MANUAL, "", -1);
        }

        // Fallback auto/initial selection
        if (abrSelection.index < 0) {
            // Called with zero position and buffer and no iterators; because the placeholder index
            // is still -1, the bandwidth-based rule applies no hold rules to this first pick.
            abrSelection = algorithm.updateSelectedTrack(0, 0, Long.MIN_VALUE, null);
        }

        // Retagging the first pick as manual makes updateSelectedTrack skip evaluation while
        // keepInitialSelection stays set, and makes evaluateQueueSize keep the whole queue.
        if (abrConfiguration.keepInitialSelection) {
            // Tag selection
            abrSelection = abrSelection.copyWithReason(C.SELECTION_REASON_MANUAL, "Keep-Initial");
        }
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return abrSelection.index;
    }

    @Override
    public int getSelectionReason() {
        return abrSelection.reason;
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long loadPositionUs,
                                    List<? extends MediaChunk> queue, MediaChunkIterator[] iterators) {
        final AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        // Skip evaluation during manual / fixed selection
        if (abrSelection.reason == C.SELECTION_REASON_MANUAL && (abrConfiguration.manualSelection != null || abrConfiguration.keepInitialSelection)) {
            // Frozen selection: the track is kept but still logged and reported, with the
            // controller's own bitrate estimate instead of the selection's.
            logFormatChange(bufferedDurationUs);
            if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getPlayerListeners().fireVideoQualityChanged(
                        configurationWrapper.playerController,
                        abrSelection.index,
                        C.SELECTION_REASON_MANUAL,
                        "Manual Selection",
                        bufferedDurationUs,
                        configurationWrapper.playerController.getBitrateEstimate());
            }
            return;
        }

        // Use real time for download time estimate
        final long now = SystemClock.elapsedRealtime();
        // Start from the selection that evaluateQueueSize stored, and run the algorithm only if it
        // did not just do so.
        AbrSelection newSelection = abrSelection;
        if (!updatedInQueueSizeEvaluation) {
            newSelection = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, now, iterators);
        }
        // Cleared so that only the call right after a queue evaluation reuses its result.
        updatedInQueueSizeEvaluation = false;

        // Check for black-listed tracks and evaluate fallback strategy
        // We skip this on manual selection as the user should be in charge.
        if (isBlacklisted(newSelection.index, now)) {
            // Searches toward lower indices first, then from the original index toward higher
            // ones. E.g. with indices 1 and 2 blacklisted and 2 chosen, the first loop stops at 0;
            // with 0 and 1 blacklisted and 1 chosen, it runs to -1 and the second loop stops at 2.
            int switchTo = newSelection.index;
            // First try to downgrade
            while (switchTo >= 0 && isBlacklisted(switchTo, now)) {
                switchTo--;
            }
            // Last resort upgrade
            if (switchTo < 0) {
                switchTo = newSelection.index;
                while (switchTo < length() && isBlacklisted(switchTo, now)) {
                    switchTo++;
                }
            }
            // Only the index and description change; the reason and bitrate estimate are kept.
            newSelection = newSelection.copyWithIndex(switchTo, "Current selection blacklisted switch from " + newSelection.index + " to " + switchTo);
        }

        // Update member and logging
        this.abrSelection = newSelection;
        logFormatChange(bufferedDurationUs);
        // The reported bitrate falls back to maxInitialBitrate while the selection carries no
        // measured estimate (-1).
        if (configurationWrapper.playerController != null) {
            configurationWrapper.playerController.getPlayerListeners().fireVideoQualityChanged(
                    configurationWrapper.playerController,
                    newSelection.index,
                    newSelection.reason,
                    newSelection.reasonDescription,
                    bufferedDurationUs,
                    newSelection.bitrateEstimate < 0 ? abrConfiguration.maxInitialBitrate : newSelection.bitrateEstimate);
        }
    }

    /**
     * Returns how many queued chunks to keep, so returning queue.size() discards nothing. It also
     * stores a fresh selection for the following updateSelectedTrack.
     */
    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // If Customer selected a specific track, we don't try anything fancy here!
        if (queue.isEmpty() || abrSelection.reason == C.SELECTION_REASON_MANUAL) {
            // The algorithm did not run, so the next updateSelectedTrack must evaluate.
            updatedInQueueSizeEvaluation = false;
            return queue.size();
        }

        final AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        final float playbackSpeed = configurationWrapper.getPlaybackSpeed();
        final int queueLength = queue.size();
        final MediaChunk lastChunk = queue.get(queueLength - 1);
        // Buffered time from the playhead to the end of the last queued chunk, converted to
        // playout time by the speed; e.g. 12 s of media at speed 2.0 gives 6 s.
        final long bufferedDurationUs = Util.getPlayoutDurationForMediaDuration(lastChunk.endTimeUs - playbackPositionUs, playbackSpeed);
        // If we buffered less than Min-Discard-Available-Buffer, we ignore the ABR rules
        if (bufferedDurationUs < abrConfiguration.minDurationToRetainAfterDiscardUs) {
            updatedInQueueSizeEvaluation = false;
            return queueLength;
        }

        // Use real clock for abr evaluation
        final long now = SystemClock.elapsedRealtime();
        // The new selection is stored now and flagged, so the following updateSelectedTrack
        // applies it, after the blacklist check, without a second evaluation.
        abrSelection = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, now, null);
        updatedInQueueSizeEvaluation = true;
        Format idealFormat = getFormat(abrSelection.index);

        // Choose queue size based on evaluated quality:
        // * If the new selection is not manual ...
        //   * Use first chunk to discard
        // * else
        //   * Current quality kept - no chunks to discard
        if (abrSelection.reason != C.SELECTION_REASON_MANUAL) {
            // Finds the first chunk that starts at least minDurationToRetainAfterDiscardUs of
            // playout after the playhead, has a lower bitrate and height than the ideal format,
            // and has known dimensions under 720 high and 1280 wide. Its index becomes the new
            // queue length. E.g. ideal 1080p, chunks [1080p, 480p, 480p] with the last two past
            // the limit gives 1, keeping one chunk.
            for (int i = 0; i < queueLength; i++) {
                MediaChunk chunk = queue.get(i);
                Format format = chunk.trackFormat;
                if (Util.getPlayoutDurationForMediaDuration(chunk.startTimeUs - playbackPositionUs, playbackSpeed) >= abrConfiguration.minDurationToRetainAfterDiscardUs
                        && format.bitrate < idealFormat.bitrate
                        && (format.height != Format.NO_VALUE && format.height < 720)
                        && (format.width != Format.NO_VALUE && format.width < 1280)
                        && format.height < idealFormat.height) {
                    return i;
                }
            }
        }

        // No chunk qualifies, so the whole queue is kept.
        return queueLength;
    }

    /**
     * Check if the selected track should be reset while the current selection is manual.
     * A manual target that equals the selected format keeps the current track.
     */
    boolean resetTrackOnManualSelection(@Nullable Format targetFormat, int targetReason) {
        // Returns false whenever the current selection is not manual, whatever the target; while
        // it is manual, a null target or a non-manual reason also returns true.
        if (getSelectionReason() == C.SELECTION_REASON_MANUAL) {
            if (targetFormat != null && targetReason == C.SELECTION_REASON_MANUAL) {
                return !Util.areEqual(targetFormat, getSelectedFormat());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first track that matches on dimensions, bitrate, codecs and frame rate, or -1
     * when there is no manual format or none matches.
     */
    private int findManuallySelectedTrack(AbrConfiguration configuration) {
        if (configuration.manualSelection == null) {
            return -1;
        }
        for (int i = 0; i < length; i++) {
            final Format f = getFormat(i);
            if (matches(configuration.manualSelection, f)) {
                return i;
            }
        }
        Log.w(TAG, "No format matches manual format selection: " + formatToString(configuration.manualSelection));
        return -1;
    }

    private void logFormatChange(long bufferedDurationUs) {
        final AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        final BranovexLoadControl loadControl = configurationWrapper.getLoadControl();

        // Log Change
        Log.i(TAG, String.format(Locale.ENGLISH,
                "Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
                SdkConsts.selectionReasonToString(abrSelection.reason),
                abrSelection.reasonDescription,
                bufferTimesToString(bufferedDurationUs, loadControl),
                loadControlToString(loadControl),
                bitrateToString(abrSelection.bitrateEstimate, abrConfiguration),
                StringUtils.stringForTime(abrConfiguration.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
                StringUtils.stringForTime(abrConfiguration.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
                abrSelection.index, tracks.length,
                formatToString(getSelectedFormat())
        ));
    }

    /**
     * Field-wise equality used for the manual choice; frame rates are compared with float ==, so
     * both sides must carry the same value, including Format.NO_VALUE on both.
     */
    static boolean matches(Format a, Format b) {
        return a.width == b.width && a.height == b.height && a.bitrate == b.bitrate &&
                Util.areEqual(a.codecs, b.codecs) &&
                a.frameRate == b.frameRate;
    }

    @NonNull
    private static String bufferTimesToString(long bufferedDurationUs, @Nullable BranovexLoadControl loadControl) {
        String result;
        if (loadControl != null) {
            result =String.format("C:%s|Min:%s|Max:%s",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(loadControl.getMinBufferUs(), TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(loadControl.getMaxBufferUs(), TimeUnit.MICROSECONDS));
        } else {
            result = String.format("C:%s",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS));
        }
        return result;
    }

    @NonNull
    private static String loadControlToString(BranovexLoadControl loadControl) {
        String result = "";
        if (loadControl != null && loadControl.getAllocator() != null) {
            int targetBufferSize = loadControl.getTargetBufferSize();
            long allocated = loadControl.getAllocator().getTotalBytesAllocated();
            double percent = (double) allocated / targetBufferSize * 100.0;
            result = String.format(Locale.ENGLISH, "%.2f%% C:%s|T:%s",
                    percent,
                    StringUtils.stringForComputerSize(loadControl.getAllocator().getTotalBytesAllocated()),
                    StringUtils.stringForComputerSize(targetBufferSize));
        }
        return result;
    }

    /**
     * Returns a placeholder for a null format instead of failing.
     */
    private static String formatToString(Format format) {
        if (format == null) {
            return "Format{null}";
        }
        return String.format(Locale.ENGLISH, "%dx%d @ %s %s %.2f fps",
                format.width, format.height, StringUtils.stringForBitrate(format.bitrate), format.codecs, format.frameRate);
    }

    private static String bitrateToString(long bitrateEstimate, AbrConfiguration abrConfiguration) {
        String result;
        // A negative estimate marks a selection with no measured bandwidth, so the configured
        // initial bitrate is shown and tagged as initial.
        if (bitrateEstimate < 0) {
            result = StringUtils.stringForBitrate(abrConfiguration.maxInitialBitrate) + " (Initial)";
        } else {
            long bitrateDown = (long) (bitrateEstimate * (1.0 - abrConfiguration.bandwidthFraction + 1.0));
            result = String.format(Locale.ENGLISH, "%s (Effective: %s Fraction: %.2f)",
                    StringUtils.stringForBitrate(bitrateDown),
                    StringUtils.stringForBitrate(bitrateEstimate),
                    abrConfiguration.bandwidthFraction);
        }
        return result;
    }

    /**
     * Immutable result of one evaluation. It holds an index into this selection's tracks, an
     * ExoPlayer selection reason or the custom value 10100, a log description, and the bitrate
     * estimate used, where -1 marks an initial or missing estimate.
     */
    private static class AbrSelection {
        final int index;
        final int reason;
        final String reasonDescription;
        final long bitrateEstimate;

        private AbrSelection(int index, int reason, String reasonDescription, long bitrateEstimate) {
            this.index = index;
            this.reason = reason;
            this.reasonDescription = reasonDescription;
            this.bitrateEstimate = bitrateEstimate;
        }


        /**
         * Keeps the index and estimate; used to freeze the initial pick as manual.
         */
        AbrSelection copyWithReason(int reason, String reasonDescription) {
            return new AbrSelection(
                    index,
                    reason,
                    reasonDescription,
                    bitrateEstimate
            );
        }

        /**
         * Keeps the reason and estimate; used when stepping past blacklisted tracks.
         */
        AbrSelection copyWithIndex(int index, String reasonDescription) {
            return new AbrSelection(
                    index,
                    reason,
                    reasonDescription,
                    bitrateEstimate
            );
        }
    }

    /**
     * Resolves configuration on each call. With a PlayerController every getter delegates to it,
     * so changes there take effect at the next evaluation; without one, the defaults built in the
     * constructor are returned and the speed is 1.
     */
    private static class ConfigurationWrapper {
        @Nullable
        private final PlayerController playerController;
        @Nullable
        private final Renderer renderer;
        // Fallback if no playerController is present.
        @Nullable
        private final BranovexLoadControl loadControl;
        @Nullable
        private final AbrConfiguration abrConfiguration;
        @Nullable
        private final BufferConfiguration bufferConfiguration;


        private ConfigurationWrapper(@Nullable PlayerController playerController, @Nullable Renderer renderer) {
            this.playerController = playerController;
            this.renderer = renderer;
            // The local defaults exist only when there is no controller; with a controller they
            // stay null and the getters never return them.
            if (playerController == null) {
                this.loadControl = new BranovexLoadControl(new BufferConfiguration());
                this.abrConfiguration = new AbrConfiguration.Builder().get();
                this.bufferConfiguration = new BufferConfiguration.Builder().get();
            } else {
                this.loadControl = null;
                this.abrConfiguration = null;
                this.bufferConfiguration = null;
            }

        }

        BranovexLoadControl getLoadControl() {
            return playerController != null ? playerController.getLoadControl() : loadControl;
        }

        AbrConfiguration getAbrConfiguration() {
            return playerController != null ? playerController.getAbrConfiguration() : abrConfiguration;
        }

        BufferConfiguration getBufferConfiguration() {
            return playerController != null ? playerController.getBufferConfiguration() : bufferConfiguration;
        }

        float getPlaybackSpeed() {
            return playerController != null ? playerController.getSpeed() : 1F;
        }
    }


    /**
     * All selections created by one factory share one ConfigurationWrapper, and so one controller
     * or one set of fallback defaults.
     */
    public final static class Factory {

        @NonNull
        private final ConfigurationWrapper configurationWrapper;

        /**
         * Without a controller, selections use default configurations and fire no listener events.
         */
        Factory() {
            this(null, null);
        }

        Factory(@Nullable PlayerController playerController, @Nullable Renderer renderer) {
            this.configurationWrapper = new ConfigurationWrapper(playerController, renderer);
        }

        /**
         * Each call builds a new selection, and with it a new algorithm instance.
         */
        public ExoTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            return new VideoTrackSelection(group, tracks, configurationWrapper);
        }
    }

    /**
     * Inner class, so implementations read the enclosing selection's configurationWrapper and
     * abrSelection. updateSelectedTrack returns the next selection without storing it in the
     * enclosing selection, and abortDownload tells whether a running download should stop.
     */
    private abstract class AbrAlgorithm {
        @NonNull
        VideoTrackSelection videoTrackSelection;

        AbrAlgorithm(@NonNull VideoTrackSelection videoTrackSelection) {
            this.videoTrackSelection = videoTrackSelection;
        }

        abstract AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long now, MediaChunkIterator[] iterators);

        abstract boolean abortDownload(long positionUs, long requestBytes, long requestStartTime);
    }

    private class FlipAdaptation extends AbrAlgorithm {
        int last = -1;

        FlipAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
        }

        /**
         * Alternates on each call between the last index and index 0, starting at the last; with 3
         * tracks the sequence is 2, 0, 2, 0.
         */
        @Override
        AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long now, MediaChunkIterator[] iterators) {
            // Switch to extremes of available tracks
            if (last == -1 || last == 0) {
                last = videoTrackSelection.tracks.length - 1;
            } else {
                last = 0;
            }
            return new AbrSelection(last, C.SELECTION_REASON_ADAPTIVE, "Flip", 0);
        }

        @Override
        boolean abortDownload(long positionUs, long requestBytes, long requestStartTime) {
            return false;
        }
    }

    private class IteratingAdaptation extends AbrAlgorithm {
        int last = -1;

        IteratingAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
        }

        /**
         * Steps one index lower per call and wraps from 0 to the last; with 3 tracks the sequence
         * is 2, 1, 0, 2.
         */
        @Override
        AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long now, MediaChunkIterator[] iterators) {
            last--;
            if (last < 0) {
                last = videoTrackSelection.tracks.length - 1;
            }
            return new AbrSelection(last, C.SELECTION_REASON_ADAPTIVE, "Iterating", 0);
        }

        @Override
        boolean abortDownload(long positionUs, long requestBytes, long requestStartTime) {
            return false;
        }
    }

    private class NetworkBasedAdaptation extends AbrAlgorithm {
        @NonNull
        private final BandwidthMeter bandwidthMeter;

        /**
         * Reuses the controller's bandwidth meter when its wrapper already has a delegate.
         * Otherwise it builds a DefaultBandwidthMeter seeded with maxInitialBitrate and installs
         * it in the wrapper, so later selections on the same controller share its measurements.
         */
        NetworkBasedAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
            if (configurationWrapper.playerController != null && configurationWrapper.playerController.getBandwidthMeterWrapper().getDelegate() != null) {
                bandwidthMeter = configurationWrapper.playerController.getBandwidthMeterWrapper();
            } else {
                bandwidthMeter = new DefaultBandwidthMeter.Builder(PlayerSDK.getContext())
                        .setSlidingWindowMaxWeight(configurationWrapper.getAbrConfiguration().percentileWeight)
                        .setInitialBitrateEstimate(configurationWrapper.getAbrConfiguration().maxInitialBitrate)
                        .build();
                if (configurationWrapper.playerController != null) {
                    configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(bandwidthMeter);
                }
            }
        }

        @Override
        AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long now, MediaChunkIterator[] iterators) {
            // Reads the enclosing selection's current index, which is -1 during construction; that
            // skips the hold rules below.
            final int currentSelectedIndex = abrSelection.index;

            final AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

            final long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
            // The meter reports its seeded value until it has measured transfers, so equality
            // marks the initial pick; a real estimate exactly equal to maxInitialBitrate is
            // treated the same way. Initial picks are not scaled by bandwidthFraction.
            boolean isInitialSelection = bitrateEstimate == abrConfiguration.maxInitialBitrate;
            final long effectiveBitrateEstimate = isInitialSelection ? abrConfiguration.maxInitialBitrate : (long) (bitrateEstimate * abrConfiguration.bandwidthFraction);

            // -1000 picks the last index and -2000 index 0; any non-negative value is used as an
            // index as given, and other negative values fall through to the bandwidth search.
            if (isInitialSelection) {
                // If user selected a fixed track for the initial selection we return this one
                if (abrConfiguration.initialTrackSelection == -1000) {
                    return new AbrSelection(videoTrackSelection.tracks.length - 1, C.SELECTION_REASON_INITIAL, "Manual initial Lowest Quality", -1);
                }
                if (abrConfiguration.initialTrackSelection == -2000) {
                    return new AbrSelection(0, C.SELECTION_REASON_INITIAL, "Manual initial Highest Quality", -1);
                }
                if (abrConfiguration.initialTrackSelection >= 0) {
                    return new AbrSelection(abrConfiguration.initialTrackSelection, C.SELECTION_REASON_INITIAL, "Manual initial Index " + abrConfiguration.initialTrackSelection, -1);
                }
            }
            // Iterating manually from top to bottom - selecting best fitting track
            int selectedIndex = 0;
            final float playbackSpeed = configurationWrapper.getPlaybackSpeed();
            // Indices run from highest bitrate down, so the first track whose speed-scaled bitrate
            // fits the estimate wins, and if none fits the loop ends on the last index. E.g.
            // bitrates 4, 2 and 0.8 Mbps with a 2.5 Mbps estimate and fraction 0.75 give 1.875
            // Mbps, so index 2 is chosen.
            for (int i = 0; i < videoTrackSelection.length; i++) {
                final Format format = videoTrackSelection.getFormat(i);
                // At speed 1.5 a 2 Mbps track needs a 3 Mbps estimate.
                int bandwidth = Math.round(format.bitrate * playbackSpeed);
                if (bandwidth <= effectiveBitrateEstimate) {
                    selectedIndex = i;
                    break;
                }
                selectedIndex = i;
            }

            // Keep the current index depending on the buffered duration
            if (currentSelectedIndex >= 0) {
                // An upgrade waits until the buffer reaches minDurationForQualityIncreaseUs, and a
                // downgrade is skipped while the buffer is at least
                // maxDurationForQualityDecreaseUs. Both compare bitrates, so a proposal with equal
                // bitrate passes through.
                final Format currentFormat = videoTrackSelection.getFormat(currentSelectedIndex);
                final Format proposedFormat = videoTrackSelection.getFormat(selectedIndex);

                // Upgrade - only if buffer >= Min-Duration-For-Quality-Increase
                if (proposedFormat.bitrate > currentFormat.bitrate &&
                        bufferedDurationUs < abrConfiguration.minDurationForQualityIncreaseUs) {
                    return new AbrSelection(currentSelectedIndex, C.SELECTION_REASON_ADAPTIVE,
                            "Unchanged because Buffer < Min-Duration-For-Quality-Increase", effectiveBitrateEstimate);
                }

                // Downgrade - only if buffer < Max-Duration-For-Quality-Decrease
                if (proposedFormat.bitrate < currentFormat.bitrate &&
                        bufferedDurationUs >= abrConfiguration.maxDurationForQualityDecreaseUs) {
                    return new AbrSelection(currentSelectedIndex, C.SELECTION_REASON_ADAPTIVE,
                            "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease", effectiveBitrateEstimate);
                }
            }
            // Initial picks carry -1, so reports and logs fall back to maxInitialBitrate.
            return new AbrSelection(selectedIndex, isInitialSelection ? C.SELECTION_REASON_INITIAL : C.SELECTION_REASON_ADAPTIVE, "Bandwidth Based", isInitialSelection ? -1 : effectiveBitrateEstimate);
        }

        @Override
        boolean abortDownload(long positionUs, long requestBytes, long requestStartTime) {
            return false;
        }
    }

    /**
     * Drives the external CommonAbr engine, which works in ascending-bitrate index order over a
     * persistent State; its results are mapped back to this selection's descending order.
     */
    private class NetworkCommonAdaptation extends AbrAlgorithm {

        @Nullable
        private CommonAbr commonAbr;

        @NonNull
        private final BranovexBandwidthMeter bandwidthMeter;

        /**
         * Last known chunk duration, kept across calls so abortDownload can pass it on too.
         */
        long chunkLengthMs = 0;

        /**
         * Engine index chosen by abortDownload, or -1; the next updateSelectedTrack consumes it.
         */
        private long abortIndex = -1;


        @NonNull
        private State state = new State();

        NetworkCommonAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
            super(videoTrackSelection);
            // Adding formats from the last index down gives engine index 0 to the lowest bitrate.
            for(int i = videoTrackSelection.length - 1; i >= 0; i--) {
                // Inverse order as we want exo/high bitrate order to low bitrate order
                com.branovex.abr.gen.Format format = toCommonAbrFormat(videoTrackSelection.getFormat(i));
                state.addFormat(format);
            }
            // The meter is seeded with maxInitialBitrate, bandwidthFraction and percentileWeight,
            // and its progress callback lets the algorithm decide during a download whether to
            // abort.
            bandwidthMeter = new BranovexBandwidthMeter.Builder()
                    .setDefaultBitrateEstimate(configurationWrapper.getAbrConfiguration().maxInitialBitrate)
                    .setEstimateFraction(configurationWrapper.getAbrConfiguration().bandwidthFraction)
                    .setPercentileWeight(configurationWrapper.getAbrConfiguration().percentileWeight)
                    .setPlayerController(configurationWrapper.playerController)
                    .setDownloadProgressListener(new BranovexBandwidthMeter.DownloadProgressListener() {
                        @Override
                        public void onDownloadProgress(long requestStartTime, long requestBytes, long positionUs) {
                            AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
                            // No abort decisions while a configured manual format is in force.
                            if (abrSelection.reason == C.SELECTION_REASON_MANUAL && abrConfiguration != null && abrConfiguration.manualSelection != null) {
                                return;
                            }
                            // abortDownload records abortIndex as a side effect; the running load
                            // is only logged, not cancelled, so the switch takes effect at the
                            // next evaluation.
                            if (algorithm.abortDownload(positionUs, requestBytes, requestStartTime)) {
                                if (configurationWrapper.renderer != null) {
                                    SampleStream sampleStream = configurationWrapper.renderer.getStream();
                                    if (sampleStream != null) {
                                        // ExoPlayer 2.14's sample streams cannot cancel the load in flight
                                        Log.d(TAG, "Abort of the running download requested");
                                    }
                                }
                            }
                        }
                    })
                    .build();
            if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getBandwidthMeterWrapper().setDelegate(bandwidthMeter);
            }

            commonAbr = new CommonAbr();
            // Durations go to the engine in milliseconds as strings; the abort penalty, recovery
            // and slope values are fixed here, while the degradation values come from the
            // configuration.
            Configuration configuration = new Configuration();
            configuration.put("minDurationQualityIncreaseMs",
                    String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().minDurationForQualityIncreaseUs)));
            configuration.put("maxDurationQualityDecreaseMs",
                    String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().maxDurationForQualityDecreaseUs)));
            configuration.put("abortedDownloadPenalty", "0.2");
            configuration.put("abortedDownloadRecovery", "0.05");
            configuration.put("bufferDegradationPenalty",
                    String.valueOf(configurationWrapper.getAbrConfiguration().degradationPenalty));
            configuration.put("bufferDegradationRecovery",
                    String.valueOf(configurationWrapper.getAbrConfiguration().degradationRecovery));
            configuration.put("bufferDegradationSampleSize",
                    String.valueOf(configurationWrapper.getAbrConfiguration().minDegradationSamples));
            configuration.put("bufferDegregationSlope", "-0.05");

            configuration.put("bandwidthFractionWhenBelowMinDuration", "1.0");
            configuration.put("permitMultipleAborts", "false");

            // On failure the engine is dropped: updateSelectedTrack then returns index 0, and
            // abortDownload keeps the current index, so it requests no abort.
            if(!commonAbr.create("NBA", configuration)) {
                Log.e(TAG, "Can't create common NBA algorithm, the ABR will not work");
                commonAbr = null;
            }
        }

        @Override
        AbrSelection updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long now, MediaChunkIterator[] iterators) {
            if (commonAbr == null) {
                // Reason 0 is ExoPlayer's unknown reason.
                return new AbrSelection(0, 0, "No C-ABR library loaded", -1);
            }

            BitrateInfo bitrateInfo = bandwidthMeter.getEstimateBitrateInfo();
            // Same initial overrides as the bandwidth-based rule, keyed on the meter reporting its
            // default estimate.
            boolean isInitialSelection = bitrateInfo.getIsDefault();
            if (isInitialSelection) {
                // If user selected a fixed track for the initial selection we return this one
                if (configurationWrapper.getAbrConfiguration().initialTrackSelection == -1000) {
                    return new AbrSelection(videoTrackSelection.tracks.length - 1, C.SELECTION_REASON_INITIAL, "Manual initial Lowest Quality", -1);
                }
                if (configurationWrapper.getAbrConfiguration().initialTrackSelection == -2000) {
                    return new AbrSelection(0, C.SELECTION_REASON_INITIAL, "Manual initial Highest Quality", -1);
                }
                if (configurationWrapper.getAbrConfiguration().initialTrackSelection >= 0) {
                    return new AbrSelection(configurationWrapper.getAbrConfiguration().initialTrackSelection, C.SELECTION_REASON_INITIAL, "Manual initial Index " + configurationWrapper.getAbrConfiguration().initialTrackSelection, -1);
                }
            }
            long bitrate = bitrateInfo.getBitrate();

            // Only processing abort requests - currently only internally!
            synchronized (this) {
                // Locking this algorithm serializes access to state and abortIndex between this
                // method and abortDownload. A pending abort index is applied as is, skipping the
                // engine, and cleared so it applies once.
                if (abortIndex >= 0) {
                    long switchTo = abortIndex;
                    if (abortIndex != state.getCurrentBitrateIdx()) {
                        state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
                    }
                    state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                    state.setCurrentBitrateIdx((int) switchTo);
                    abortIndex = -1;
                    // 10100 lies above ExoPlayer's custom reason base of 10000 and is passed to
                    // listeners unchanged.
                    return new AbrSelection(fromCommonAbrIndex(switchTo), 10100, "C-ABR " + state.getTriggerReason(), bitrate);
                }
            }
            // Takes the duration of the next chunk from the first iterator that has one with known
            // times; e.g. 10,000,000 to 14,000,000 us gives 4000 ms. Without iterators the
            // previous value is kept.
            if (iterators != null) {
                for (MediaChunkIterator iterator : iterators) {
                    if (iterator != null && iterator.next()) {
                        long start = iterator.getChunkStartTimeUs();
                        long end = iterator.getChunkEndTimeUs();
                        if (start >= 0 && end >= 0) {
                            chunkLengthMs = (end - start) / 1000;
                            break;
                        }
                    }
                }
            }
            synchronized (this) {
                boolean isSeeking = false;
                long seekRangeEndMs = 0;
                boolean buffering = false;
                boolean isPlaying = true;
                if (configurationWrapper.playerController != null) {
                    isSeeking = configurationWrapper.playerController.isSeeking();
                    seekRangeEndMs = configurationWrapper.playerController.getSeekRangeEndUs() / 1000;
                    buffering = (configurationWrapper.playerController.getPlayerState() == PlayerController.State.Buffering);
                    isPlaying = configurationWrapper.playerController.getPlayerState() == PlayerController.State.Pausing ||
                            configurationWrapper.playerController.getPlayerState() == PlayerController.State.Playing;
                }

                state.setIsSeeking(isSeeking);
                state.setPlaybackSpeed(configurationWrapper.getPlaybackSpeed());
                state.setMaxBufferSizeMs(configurationWrapper.getBufferConfiguration().highMediaTimeMs);
                state.setSeekRangeEndMs(seekRangeEndMs);
                state.setSafeBufferSizeMs(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
                state.setChunkLengthMs(chunkLengthMs);
                state.setDownloadTimeFactor(configurationWrapper.getAbrConfiguration().downloadTimeFactor);
                state.setNowMs(now);
                state.setPlayheadMs(TimeUtils.us2ms(playbackPositionUs));
                // Must come before the current-buffer write, so the engine sees the previous level
                // alongside the new one.
                state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());
                state.setIsPlaying(isPlaying);
                if (buffering) {
                    // Buffer size will be 0 when we enter a buffering state
                    state.setCurrentBufferSizeMs(0);
                } else {
                    state.setCurrentBufferSizeMs(TimeUtils.us2ms(bufferedDurationUs));
                }
                state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());
                // Returns an engine index in ascending-bitrate order; the state updates below
                // depend on it.
                long nextBitrate = commonAbr.evaluate(state, bandwidthMeter);

                if (iterators == null) {
                    // Reset the evaluation counter when no chunk iterators are given
                    state.setEvaluationCounter(0);
                }

                // Reset the aborted download count after each evaluation
                state.setAbortedDownloadCount(0);
                // Same bookkeeping as the abort path: count a switch when the index changes, then
                // shift current to previous.
                if (nextBitrate != state.getCurrentBitrateIdx()) {
                    state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
                }
                state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                state.setCurrentBitrateIdx((int) nextBitrate);

                // A default estimate yields the initial reason and -1, so reports fall back to
                // maxInitialBitrate.
                return new AbrSelection(fromCommonAbrIndex(nextBitrate),
                        isInitialSelection ? C.SELECTION_REASON_INITIAL : C.SELECTION_REASON_ADAPTIVE,
                        "C-ABR " + state.getTriggerReason(),
                        bitrateInfo.getIsDefault() ? -1 : bitrate);
            }
        }

        @Override
        boolean abortDownload(long positionUs, long requestBytes, long requestStartTime) {
            // A negative buffer time from the controller means no abort. Without a controller the
            // playhead and buffer size keep the values from the last evaluation.
            long bufferSizeTime = 0;
            if (configurationWrapper.playerController != null) {
                bufferSizeTime = configurationWrapper.playerController.getBufferSizeTime();
                if (bufferSizeTime < 0) {
                    return false;
                }
            }
            // Refreshes the same state fields as updateSelectedTrack with the current clock,
            // except isPlaying and the zeroing of the buffer while buffering.
            synchronized (this) {
                boolean isSeeking = false;
                long seekRangeEndMs = 0;
                if (configurationWrapper.playerController != null) {
                    isSeeking = configurationWrapper.playerController.isSeeking();
                    seekRangeEndMs = configurationWrapper.playerController.getSeekRangeEndUs() / 1000;
                }

                state.setIsSeeking(isSeeking);
                state.setPlaybackSpeed(configurationWrapper.getPlaybackSpeed());
                state.setMaxBufferSizeMs(configurationWrapper.getBufferConfiguration().highMediaTimeMs);
                state.setSeekRangeEndMs(seekRangeEndMs);
                state.setSafeBufferSizeMs(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
                state.setChunkLengthMs(chunkLengthMs);
                state.setDownloadTimeFactor(configurationWrapper.getAbrConfiguration().downloadTimeFactor);
                long now = SystemClock.elapsedRealtime();
                state.setNowMs(now);
                state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());
                if (configurationWrapper.playerController != null) {
                    state.setPlayheadMs(TimeUtils.us2ms(configurationWrapper.playerController.getPosition()));
                    state.setCurrentBufferSizeMs(TimeUtils.us2ms(bufferSizeTime));
                }
                state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());

                long evaluatedSelection;
                if (commonAbr != null) {
                    evaluatedSelection = commonAbr.abortDownload(state, bandwidthMeter, positionUs, requestBytes, requestStartTime);
                } else {
                    // Fallback when Common ABR is not available: keep the current index
                    evaluatedSelection = state.getCurrentBitrateIdx();
                }
                // An index other than the current one is stored in abortIndex for the next
                // updateSelectedTrack; otherwise any pending abort is cleared.
                if (evaluatedSelection != state.getCurrentBitrateIdx()) {
                    Log.w(TAG, "Abort download with trigger " + state.getTriggerReason() +
                            " buffer " + state.getCurrentBufferSizeMs() +
                            " local " + bufferSizeTime +
                            " Estimate: " +
                            StringUtils.stringForBitrate(bandwidthMeter.getEstimateBps()));
                    abortIndex = evaluatedSelection;
                    return true;
                }
                abortIndex = -1;
                return false;
            }
        }

        @NonNull
        private com.branovex.abr.gen.Format toCommonAbrFormat(@NonNull Format format) {
            com.branovex.abr.gen.Format cabrFormat = new com.branovex.abr.gen.Format();
            cabrFormat.setBitrate(format.bitrate);
            cabrFormat.setHeight(format.height);
            cabrFormat.setWidth(format.width);
            return cabrFormat;
        }

        /**
         * Maps engine order back; with 4 tracks engine index 0 becomes index 3, and engine index 3
         * becomes index 0.
         */
        private int fromCommonAbrIndex(long index) {
            return videoTrackSelection.length - 1 - (int) index;
        }
    }
}
