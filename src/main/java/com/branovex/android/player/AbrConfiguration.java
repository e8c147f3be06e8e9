package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * This class can be used to configure the adaptive bitrate selection.
 */
public class AbrConfiguration implements Parcelable {
    /**
     * Default method is EXO.
     */
    public static final int DEFAULT_METHOD = AbrConfiguration.METHOD_EXO;
    /**
     * Default bandwidth fraction
     */
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;
    /**
     * Default max initial bitrate.
     */
    public static final long DEFAULT_MAX_INITIAL_BITRATE = 800000L;
    /**
     * Default value for the min duration which must be selected before a quality increase will be
     * considered by the ABR controller.
     */
    public static final long DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US = 10000000L;
    /**
     * Default value for the max duration for a quality decrease.
     */
    public static final long DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US = 25000000L;
    /**
     * Default value for the min duration to retain after discard.
     */
    public static final long DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US = 25000000L;
    /**
     * Default value for the safe buffer size.
     */
    public static final long DEFAULT_SAFE_BUFFER_SIZE_US = 1000000L;
    /**
     * Default value for the Download Time Factor.
     */
    public static final float DEFAULT_DOWNLOAD_TIME_FACTOR = 1.25f;
    /**
     * Default Initial Track Selection
     */
    public static final int DEFAULT_INITIAL_TRACK_SELECTION = -1;
    /**
     * Default value for keep initial track selection.
     */
    public static final boolean DEFAULT_KEEP_INITIAL_TRACK_SELECTION = false;
    /**
     * Null means no manual selection, so the ABR logic picks tracks on its own.
     */
    public static final Format DEFAULT_MANUAL_SELECTION = null;

    /**
     * Default percentile weight.
     */
    public static final int DEFAULT_PERCENTILE_WEIGHT = 2000;

    /**
     * Default degradation recovery
     */
    public static final float DEFAULT_DEGRADATION_RECOVERY = 0.025f;

    /**
     * Default degradation penalty
     */
    public static final float DEFAULT_DEGRADATION_PENALTY = 0.2f;

    /**
     * Default degradation samples
     */
    public static final int DEFAULT_DEGRADATION_SAMPLES = 8;

    /**
     * In bits per second; the builder rejects values of 0 or below. The default 800000 is 800
     * kbit/s.
     */
    public final long maxInitialBitrate;

    /**
     * In microseconds and always above 0 when set through the builder; the default 10000000 is 10
     * s.
     */
    public final long minDurationForQualityIncreaseUs;

    /**
     * In microseconds and never negative when set through the builder; the default 25000000 is 25
     * s.
     */
    public final long maxDurationForQualityDecreaseUs;

    /**
     * Fraction of measured bandwidth that selection may use, above 0. With the default 0.75 and 4
     * Mbit/s measured, tracks are judged against 3 Mbit/s.
     */
    public final float bandwidthFraction;

    public final boolean keepInitialSelection;

    /**
     * In microseconds with no range check; the default 25000000 is 25 s.
     */
    public final long minDurationToRetainAfterDiscardUs;

    /**
     * In microseconds with no range check; the default 1000000 is 1 s.
     */
    public final long safeBufferSizeUs;

    /**
     * Stored as given with no range check; the default is 1.25.
     */
    public final float downloadTimeFactor;

    /**
     * Track index to start from; the default -1 is outside any valid index.
     */
    public final int initialTrackSelection;

    @Nullable
    final Format manualSelection;

    /**
     * @hidden
     */
    public final int percentileWeight;

    /**
     * @hidden
     */
    public final float degradationRecovery;

    /**
     * @hidden
     */
    public final float degradationPenalty;

    /**
     * @hidden
     */
    public final int minDegradationSamples;

    /**
     * One of the METHOD_ constants; when ENABLED is false, Builder.get stores DEFAULT_METHOD no
     * matter what was set.
     */
    public final int method;

    /**
     * Global switch read at build time, so it only affects configurations built after it changes,
     * not existing ones or parcelled ones.
     */
    public static boolean ENABLED = true;

    // ABR methods
    public static final int METHOD_EXO = 1;
    /**
     * These values are written to parcels as plain ints, so changing them alters how parcelled
     * configurations read back.
     */
    public static final int METHOD_ITERATE = 2;
    public static final int METHOD_FLIP = 3;
    public static final int METHOD_COMMON_NBA = 4;

    /**
     * @hidden
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value= {METHOD_EXO, METHOD_ITERATE, METHOD_FLIP, METHOD_COMMON_NBA})
    public @interface AbrMethod {}

    /**
     * Performs no checks; validation happens only in the Builder setters, so the parcel
     * constructor accepts any values.
     */
    private AbrConfiguration(long maxInitialBitrate, long minDurationForQualityIncreaseUs, long maxDurationForQualityDecreaseUs,
                             long minDurationToRetainAfterDiscardUs, long safeBufferSizeUs, float downloadTimeFactor,
                             float bandwidthFraction, @Nullable Format manualSelection, int initialTrackSelection,
                             boolean keepInitialSelection, int method, int percentileWeight, float degradationPenalty, float degradationRecovery,
                             int minDegradationSamples) {
        this.maxInitialBitrate = maxInitialBitrate;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
        this.safeBufferSizeUs = safeBufferSizeUs;
        this.downloadTimeFactor = downloadTimeFactor;
        this.bandwidthFraction = bandwidthFraction;
        this.manualSelection = manualSelection;
        this.initialTrackSelection = initialTrackSelection;
        this.keepInitialSelection = keepInitialSelection;
        this.method = method;
        this.percentileWeight = percentileWeight;
        this.degradationPenalty = degradationPenalty;
        this.degradationRecovery = degradationRecovery;
        this.minDegradationSamples = minDegradationSamples;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both methods must change
     * together or values land in the wrong fields.
     */
    AbrConfiguration(Parcel in) {
        // Booleans travel as an int where 1 means true and any other value means false.
        this(
                in.readLong(),
                in.readLong(),
                in.readLong(),
                in.readLong(),
                in.readLong(),
                in.readFloat(),
                in.readFloat(),
                (Format) in.readParcelable(AbrConfiguration.class.getClassLoader()),
                in.readInt(),
                in.readInt() == 1,
                in.readInt(),
                in.readInt(),
                in.readFloat(),
                in.readFloat(),
                in.readInt()
        );
    }

    /**
     * Starts from the DEFAULT_ constants, and each setter returns the builder so calls can be
     * chained.
     */
    public static class Builder {
        private long maxInitialBitrate = DEFAULT_MAX_INITIAL_BITRATE;
        private long minDurationForQualityIncreaseUs = DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US;
        private long maxDurationForQualityDecreaseUs = DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US;
        private long minDurationToRetainAfterDiscardUs = DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US;
        private long safeBufferSizeUs = DEFAULT_SAFE_BUFFER_SIZE_US;
        private float downloadTimeFactor = DEFAULT_DOWNLOAD_TIME_FACTOR;
        private float bandwidthFraction = DEFAULT_BANDWIDTH_FRACTION;
        private Format manualSelection = DEFAULT_MANUAL_SELECTION;
        private int initialTrackSelection = DEFAULT_INITIAL_TRACK_SELECTION;
        private boolean keepInitialSelection = DEFAULT_KEEP_INITIAL_TRACK_SELECTION;
        private int method = DEFAULT_METHOD;
        private int percentileWeight = DEFAULT_PERCENTILE_WEIGHT;
        private float degradationPenalty = DEFAULT_DEGRADATION_PENALTY;
        private float degradationRecovery = DEFAULT_DEGRADATION_RECOVERY;
        private int minDegradationSamples = DEFAULT_DEGRADATION_SAMPLES;

        public Builder() {}

        /**
         * Copies every field, including the hidden ones that equals and hashCode ignore, so
         * update().get() keeps them unchanged.
         */
        public Builder(AbrConfiguration original) {
            maxInitialBitrate = original.maxInitialBitrate;
            minDurationForQualityIncreaseUs = original.minDurationForQualityIncreaseUs;
            maxDurationForQualityDecreaseUs = original.maxDurationForQualityDecreaseUs;
            minDurationToRetainAfterDiscardUs = original.minDurationToRetainAfterDiscardUs;
            safeBufferSizeUs = original.safeBufferSizeUs;
            downloadTimeFactor = original.downloadTimeFactor;
            bandwidthFraction = original.bandwidthFraction;
            manualSelection = original.manualSelection;
            initialTrackSelection = original.initialTrackSelection;
            keepInitialSelection = original.keepInitialSelection;
            method = original.method;
            percentileWeight = original.percentileWeight;
            degradationPenalty = original.degradationPenalty;
            degradationRecovery = original.degradationRecovery;
            minDegradationSamples = original.minDegradationSamples;
        }

        /**
         * Sets the max initial bit rate.
         * <p/>
         * The maxInitialBitrate is the maximum initial bitrate we want to support when starting playback. The resulting algorithm chooses the
         * maximum quality, that satisfies the maxInitialBitrate. Useful for low bandwidth situations, where one wants fast content startup times.
         * All subsequent bitrate switches are algorithmically deducted.
         *
         * @param maxInitialBitrate is measured in bit per second. Default value is {@link AbrConfiguration#DEFAULT_MAX_INITIAL_BITRATE}.
         *                          The maxInitialBitrate must be bigger than 0.
         */
        public Builder maxInitialBitrate(long maxInitialBitrate) {
            // Checked before assigning, so a rejected value leaves the previous setting in place.
            if (maxInitialBitrate <= 0) {
                throw new IllegalArgumentException("Max initial bitrate must be > 0");
            }
            this.maxInitialBitrate = maxInitialBitrate;
            return this;
        }

        /**
         * Sets the minimum duration that must for an item to be loaded, before a quality increase can be
         * considered. This cannot be disabled and always must to be a value bigger than 0.
         *
         * @param minDurationForQualityIncrease Default value is {@link AbrConfiguration#DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US}.
         * @param timeUnit                      The unit for the duration.
         */
        public Builder minDurationForQualityIncrease(long minDurationForQualityIncrease, TimeUnit timeUnit) {
            // Converted first and then checked, so a rejected value has already overwritten the
            // field before the exception is thrown. A positive value in a coarse unit never drops
            // to 0, but sub-microsecond units such as 500 ns truncate to 0 and are rejected.
            this.minDurationForQualityIncreaseUs = TimeUnit.MICROSECONDS.convert(minDurationForQualityIncrease, timeUnit);
            if (minDurationForQualityIncreaseUs <= 0) {
                throw new IllegalArgumentException("Min Duration For Quality Increase must be > 0");
            }
            return this;
        }

        /**
         * Sets the maximum duration for quality decrements. The value must not be negative.
         *
         * @param maxDurationForQualityDecrease Default value is {@link AbrConfiguration#DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US}.
         * @param timeUnit                      The unit for the duration.
         */
        public Builder maxDurationForQualityDecrease(long maxDurationForQualityDecrease, TimeUnit timeUnit) {
            // Zero is allowed here, unlike the quality-increase duration. The field is assigned
            // before the check.
            this.maxDurationForQualityDecreaseUs = TimeUnit.MICROSECONDS.convert(maxDurationForQualityDecrease, timeUnit);
            if (maxDurationForQualityDecreaseUs < 0) {
                throw new IllegalArgumentException("Max Duration For Quality Decrease must be >= 0");
            }
            return this;
        }

        /**
         * Sets the bandwidth fraction for adaptive track selection.
         *
         * @param bandwidthFraction is the fraction of a measured bandwidth used to select
         *                          an adaptive track. Default value is {@link AbrConfiguration#DEFAULT_BANDWIDTH_FRACTION} but must be > 0.
         */
        public Builder bandwidthFraction(float bandwidthFraction) {
            // NaN compares false with <=, so it passes this check.
            if (bandwidthFraction <= 0f) {
                throw new IllegalArgumentException("Bandwidth Fraction must be > 0");
            }
            this.bandwidthFraction = bandwidthFraction;
            return this;
        }

        /**
         * Sets the initial track index from which the player starts, if the ABR logic is enabled.
         *
         * @param index             is the track index which is used, as the initial selected track.
         * @param keepInitialSelection specifies whether the initial selection is kept
         */
        public Builder initialTrackSelection(int index, boolean keepInitialSelection) {
            // Stored as given; the index is never checked against any track list.
            initialTrackSelection = index;
            this.keepInitialSelection = keepInitialSelection;
            return this;
        }

        /**
         * @hidden
         */
        Builder manualSelection(@Nullable Format track) {
            this.manualSelection = track;
            return this;
        }

        /**
         * Sets the used output method of the ABR logic algorithm. The output selects,
         * which implementation of the algorithm is used.
         *
         * @param method one of {@link AbrConfiguration#METHOD_EXO}, {@link AbrConfiguration#METHOD_ITERATE},
         *               {@link AbrConfiguration#METHOD_FLIP} or {@link AbrConfiguration#METHOD_COMMON_NBA}.
         */
        public Builder method(int method) {
            // Only the four METHOD_ constants are accepted, so an unknown int fails fast here
            // rather than at selection time.
            switch (method) {
                case METHOD_FLIP:
                case METHOD_ITERATE:
                case METHOD_EXO:
                case METHOD_COMMON_NBA:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown ABR method " + method);
            }
            this.method = method;
            return this;
        }

        /**
         * Defines how much of the last played back buffer should be retained after discarding
         * quality buffers for switching to a higher quality.
         * Default is {@link AbrConfiguration#DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US}.
         *
         * @param minDurationToRetainAfterDiscard is the duration for which data
         *                                        must be retained.
         * @param timeUnit                        The unit for the duration.
         */
        public Builder minDurationToRetainAfterDiscard(long minDurationToRetainAfterDiscard, TimeUnit timeUnit) {
            // No range check; a negative duration is stored as given.
            this.minDurationToRetainAfterDiscardUs = TimeUnit.MICROSECONDS.convert(minDurationToRetainAfterDiscard, timeUnit);
            return this;
        }

        /**
         * Sets the size of the safe buffer.
         * Default is {@link AbrConfiguration#DEFAULT_SAFE_BUFFER_SIZE_US}.
         *
         * @param safeBufferSize is the size of the safe buffer
         * @param timeUnit       The unit for the duration.
         */
        public Builder safeBufferSize(long safeBufferSize, TimeUnit timeUnit) {
            this.safeBufferSizeUs = TimeUnit.MICROSECONDS.convert(safeBufferSize, timeUnit);
            return this;
        }

        /**
         * Sets the download time factor.
         *
         * @param downloadTimeFactor the download time factor.
         *                           Default is {@link AbrConfiguration#DEFAULT_DOWNLOAD_TIME_FACTOR}
         */
        public Builder downloadTimeFactor(float downloadTimeFactor) {
            this.downloadTimeFactor = downloadTimeFactor;
            return this;
        }

        /**
         * @hidden
         */
        public Builder percentileWeight(int percentileWeight) {
            this.percentileWeight = percentileWeight;
            return this;
        }

        /**
         * @hidden
         */
        public Builder degradationRecovery(float degradationRecovery) {
            this.degradationRecovery = degradationRecovery;
            return this;
        }

        /**
         * @hidden
         */
        public Builder degradationPenalty(float degradationPenalty) {
            this.degradationPenalty = degradationPenalty;
            return this;
        }

        /**
         * @hidden
         */
        public Builder minDegradationSamples(int minDegradationSamples) {
            this.minDegradationSamples = minDegradationSamples;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new object from the current builder
         * state.
         */
        public AbrConfiguration get() {
            return new AbrConfiguration(
                    maxInitialBitrate,
                    minDurationForQualityIncreaseUs,
                    maxDurationForQualityDecreaseUs,
                    minDurationToRetainAfterDiscardUs,
                    safeBufferSizeUs,
                    downloadTimeFactor,
                    bandwidthFraction,
                    manualSelection,
                    initialTrackSelection,
                    keepInitialSelection,
                    ENABLED ? method : DEFAULT_METHOD,
                    percentileWeight,
                    degradationPenalty,
                    degradationRecovery,
                    minDegradationSamples
            );
        }
    }

    /**
     * Read the current configuration into a builder.
     */
    public Builder update() {
        return new Builder(this);
    }

    /**
     * Required by Parcelable; the framework finds this field by its name.
     */
    public static final Creator<AbrConfiguration> CREATOR = new Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel in) {
            return new AbrConfiguration(in);
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(maxInitialBitrate);
        dest.writeLong(minDurationForQualityIncreaseUs);
        dest.writeLong(maxDurationForQualityDecreaseUs);
        dest.writeLong(minDurationToRetainAfterDiscardUs);
        dest.writeLong(safeBufferSizeUs);
        dest.writeFloat(downloadTimeFactor);
        dest.writeFloat(bandwidthFraction);
        // Null is written and read back as null, keeping the absence of a manual selection.
        dest.writeParcelable(manualSelection, 0);
        dest.writeInt(initialTrackSelection);
        dest.writeInt(keepInitialSelection ? 1 : 0);
        dest.writeInt(method);
        dest.writeInt(percentileWeight);
        dest.writeFloat(degradationPenalty);
        dest.writeFloat(degradationRecovery);
        dest.writeInt(minDegradationSamples);
    }

    /**
     * @hidden
     */
    @Override
    public String toString() {
        return "AbrConfiguration{" +
                "maxInitialBitrate=" + maxInitialBitrate +
                ", minDurationForQualityIncreaseUs=" + minDurationForQualityIncreaseUs +
                ", maxDurationForQualityDecreaseUs=" + maxDurationForQualityDecreaseUs +
                ", bandwidthFraction=" + bandwidthFraction +
                ", initialTrackSelection=" + initialTrackSelection +
                ", keepInitialSelection=" + keepInitialSelection +
                ", method=" + method +
                ", minDurationToRetainAfterDiscardUs=" + minDurationToRetainAfterDiscardUs +
                ", safeBufferSizeUs=" + safeBufferSizeUs +
                ", downloadTimeFactor=" + downloadTimeFactor +
                ", manualSelection=" + manualSelection +
                ", percentileWeight=" + percentileWeight +
                ", degradationPenalty=" + degradationPenalty +
                ", degradationRecovery=" + degradationRecovery +
                ", minDegradationSamples=" + minDegradationSamples +
                '}';
    }

    /**
     * @hidden
     */
    @Override
    public int hashCode() {
        // Leaves out the four hidden tuning fields to match equals, so equal objects get equal
        // hashes.
        int result = 0;
        result = 31 * result + Long.valueOf(maxInitialBitrate).hashCode();
        result = 31 * result + Long.valueOf(minDurationForQualityIncreaseUs).hashCode();
        result = 31 * result + Long.valueOf(maxDurationForQualityDecreaseUs).hashCode();
        result = 31 * result + Long.valueOf(minDurationToRetainAfterDiscardUs).hashCode();
        result = 31 * result + Long.valueOf(safeBufferSizeUs).hashCode();
        result = 31 * result + Float.valueOf(downloadTimeFactor).hashCode();
        result = 31 * result + Float.valueOf(bandwidthFraction).hashCode();
        result = 31 * result + (manualSelection != null ? manualSelection.hashCode() : 0);
        result = 31 * result + Integer.valueOf(initialTrackSelection).hashCode();
        result = 31 * result + Boolean.valueOf(keepInitialSelection).hashCode();
        result = 31 * result + Integer.valueOf(method).hashCode();
        return result;
    }

    /**
     * @hidden
     */
    @Override
    public boolean equals(final Object obj) {
        // Two configurations that differ only in percentileWeight, the degradation settings or
        // minDegradationSamples compare equal.
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AbrConfiguration other = (AbrConfiguration) obj;

        // Floats are compared with !=, so NaN never equals itself here and 0.0f equals -0.0f,
        // while Float.hashCode treats both pairs the other way.
        return !(maxInitialBitrate != other.maxInitialBitrate ||
                minDurationForQualityIncreaseUs != other.minDurationForQualityIncreaseUs ||
                maxDurationForQualityDecreaseUs != other.maxDurationForQualityDecreaseUs ||
                minDurationToRetainAfterDiscardUs != other.minDurationToRetainAfterDiscardUs ||
                safeBufferSizeUs != other.safeBufferSizeUs ||
                downloadTimeFactor != other.downloadTimeFactor ||
                bandwidthFraction != other.bandwidthFraction ||
                !Util.areEqual(manualSelection, other.manualSelection) ||
                initialTrackSelection != other.initialTrackSelection ||
                keepInitialSelection != other.keepInitialSelection ||
                method != other.method);
    }
}
