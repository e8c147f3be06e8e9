package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.util.Util;

/**
 * Immutable set of connect, read and drain timeouts plus retry settings, split by request kind:
 * manifest, segments and DRM. Instances are Parcelable so they can travel in Intents and Bundles.
 */
public class NetworkConfiguration implements Parcelable {

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
    /**
     * DRM timeouts default to -1, unlike the 8000 ms used for manifests and segments; the value is
     * passed through as is by connectionTimeoutMs and readTimeoutMs.
     */
    public static final int DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS = -1;
    public static final int DEFAULT_DRM_READ_TIMEOUT_MILLIS = -1;
    /**
     * Not final, so assigning it changes the drain timeout of every configuration created
     * afterwards by the no-arg constructor or a new Builder. Existing instances keep their value.
     */
    public static int DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS = 100;

    public final int manifestConnectionTimeoutMs;
    public final int segmentsConnectionTimeoutMs;
    public final int manifestReadTimeoutMs;
    public final int segmentsReadTimeoutMs;
    public final int drainConnectionTimeoutMs;
    @NonNull
    public final RetryConfiguration manifestRetryConfiguration;
    @NonNull
    public final RetryConfiguration segmentsRetryConfiguration;

    public final int drmConnectionTimeoutMs;
    public final int drmReadTimeoutMs;

    /**
     * Both license and provisioning calls use the DRM value. DATA_TYPE_SEGMENT, DATA_TYPE_OTHER
     * and any unlisted int fall through to the segment value.
     */
    public int readTimeoutMs(@Request.RequestType int type) {
        switch (type) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestReadTimeoutMs;
            case Request.DATA_TYPE_DRM_LICENSE:
            case Request.DATA_TYPE_DRM_PROVISION:
                return drmReadTimeoutMs;
            default:
                return segmentsReadTimeoutMs;
        }
    }

    /**
     * Mirrors readTimeoutMs: manifest, DRM (license or provision), otherwise segments.
     */
    public int connectionTimeoutMs(@Request.RequestType int type) {
        switch (type) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestConnectionTimeoutMs;
            case Request.DATA_TYPE_DRM_LICENSE:
            case Request.DATA_TYPE_DRM_PROVISION:
                return drmConnectionTimeoutMs;
            default:
                return segmentsConnectionTimeoutMs;
        }
    }

    /**
     * Matches the Builder defaults field for field, so new NetworkConfiguration() equals new
     * Builder().get() under equals().
     */
    public NetworkConfiguration() {
        this.manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        this.segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        this.segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        this.manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;

        this.manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        this.segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        this.drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;

        this.drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;
        this.drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;
    }

    /**
     * Copies the builder's values once; later changes to the Builder do not affect this instance.
     */
    private NetworkConfiguration(Builder builder) {
        this.manifestRetryConfiguration = builder.manifestRetryConfiguration;
        this.segmentsRetryConfiguration = builder.segmentsRetryConfiguration;
        this.manifestReadTimeoutMs = builder.manifestReadTimeoutMs;
        this.segmentsReadTimeoutMs = builder.segmentsReadTimeoutMs;

        this.manifestConnectionTimeoutMs = builder.manifestConnectionTimeoutMs;
        this.segmentsConnectionTimeoutMs = builder.segmentsConnectionTimeoutMs;
        this.drainConnectionTimeoutMs = builder.drainConnectionTimeoutMs;

        this.drmConnectionTimeoutMs = builder.drmConnectionTimeoutMs;
        this.drmReadTimeoutMs = builder.drmReadTimeoutMs;
    }

    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        @Override
        public NetworkConfiguration createFromParcel(Parcel in) {
            return new NetworkConfiguration(in);
        }

        @Override
        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them: segment connect, segment
     * read, manifest connect, manifest read, segment retry, manifest retry, drain, DRM connect,
     * DRM read. Reordering either side silently swaps values.
     */
    protected NetworkConfiguration(Parcel in) {
        segmentsConnectionTimeoutMs = in.readInt();
        segmentsReadTimeoutMs = in.readInt();
        manifestConnectionTimeoutMs = in.readInt();
        manifestReadTimeoutMs = in.readInt();
        // The class loader of this class is passed so RetryConfiguration can be resolved when
        // unparcelling in another context.
        segmentsRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        manifestRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        drainConnectionTimeoutMs = in.readInt();
        drmConnectionTimeoutMs = in.readInt();
        drmReadTimeoutMs = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(segmentsConnectionTimeoutMs);
        dest.writeInt(segmentsReadTimeoutMs);
        dest.writeInt(manifestConnectionTimeoutMs);
        dest.writeInt(manifestReadTimeoutMs);
        // Keep this order in sync with the Parcel constructor; a new field must be appended to
        // both at the same position.
        dest.writeParcelable(segmentsRetryConfiguration, 0);
        dest.writeParcelable(manifestRetryConfiguration, 0);
        dest.writeInt(drainConnectionTimeoutMs);
        dest.writeInt(drmConnectionTimeoutMs);
        dest.writeInt(drmReadTimeoutMs);
    }

    @Override
    public int hashCode() {
        // Built only from the fields compared by equals(), so equal instances hash the same.
        int result = 0;
        result = 31 * result + Integer.valueOf(segmentsConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(segmentsReadTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(manifestConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(manifestReadTimeoutMs).hashCode();
        result = 31 * result + (segmentsRetryConfiguration != null ? segmentsRetryConfiguration
                .hashCode() : 0);
        result = 31 * result + (manifestRetryConfiguration != null ? manifestRetryConfiguration
                .hashCode() : 0);
        result = 31 * result + Integer.valueOf(drainConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(drmConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(drmReadTimeoutMs).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() comparison means a subclass instance never equals a NetworkConfiguration even
        // with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        NetworkConfiguration that = (NetworkConfiguration) o;

        if (segmentsConnectionTimeoutMs != that.segmentsConnectionTimeoutMs) return false;
        if (segmentsReadTimeoutMs != that.segmentsReadTimeoutMs) return false;
        if (manifestConnectionTimeoutMs != that.manifestConnectionTimeoutMs) return false;
        if (manifestReadTimeoutMs != that.manifestReadTimeoutMs) return false;
        // Util.areEqual tolerates null on either side, so a null retry configuration read from a
        // Parcel does not throw here.
        if (!Util.areEqual(segmentsRetryConfiguration,
                that.segmentsRetryConfiguration))
            return false;
        if (!Util.areEqual(manifestRetryConfiguration,
                that.manifestRetryConfiguration))
            return false;
        if (drainConnectionTimeoutMs != that.drainConnectionTimeoutMs) return false;
        if (drmConnectionTimeoutMs != that.drmConnectionTimeoutMs) return false;
        return drmReadTimeoutMs == that.drmReadTimeoutMs;

    }

    @Override
    public String toString() {
        return "NetworkConfiguration{" +
                "manifestConnectionTimeoutMs=" + manifestConnectionTimeoutMs +
                ", segmentsConnectionTimeoutMs=" + segmentsConnectionTimeoutMs +
                ", manifestReadTimeoutMs=" + manifestReadTimeoutMs +
                ", segmentsReadTimeoutMs=" + segmentsReadTimeoutMs +
                ", drainConnectionTimeoutMs=" + drainConnectionTimeoutMs +
                ", manifestRetryConfiguration=" + manifestRetryConfiguration +
                ", segmentsRetryConfiguration=" + segmentsRetryConfiguration +
                ", drmConnectionTimeoutMs=" + drmConnectionTimeoutMs +
                ", drmReadTimeoutMs=" + drmReadTimeoutMs +
                '}';
    }

    /**
     * Starts from the same defaults as the no-arg constructor; each setter overwrites only the
     * fields it names, and the last call wins. For example connectionTimeoutMs(5000) followed by
     * segmentsConnectionTimeoutMs(2000) leaves manifest at 5000 and segments at 2000.
     */
    public static class Builder {
        private int segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        private int manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        private RetryConfiguration segmentsRetryConfiguration = RetryConfiguration
                .DEFAULT_VOD_CONFIGURATION;
        private RetryConfiguration manifestRetryConfiguration = RetryConfiguration
                .DEFAULT_VOD_CONFIGURATION;
        private int drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;
        private int drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;
        private int drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;

        /**
         * Defines how many times SDK will retry download process in case of an error.
         * Applies to both segments and manifests.
         *
         * @param retryConfiguration the retry configuration. Must not be {@code null}.
         * @return The builder
         * @see #segmentsRetryConfiguration(RetryConfiguration)
         * @see #manifestRetryConfiguration(RetryConfiguration)
         */
        public Builder retryConfiguration(@NonNull RetryConfiguration retryConfiguration) {
            // Checked at runtime as well because @NonNull is only an annotation and does not stop
            // a null argument.
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            this.segmentsRetryConfiguration = retryConfiguration;
            this.manifestRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Defines how many times SDK will retry segment download creation in case of an error.
         *
         * @param segmentsRetryConfiguration the retry configuration. Must not be {@code null}.
         * @return The builder
         * @see #manifestRetryConfiguration(RetryConfiguration)
         * @see #retryConfiguration(RetryConfiguration)
         */
        public Builder segmentsRetryConfiguration(@NonNull RetryConfiguration segmentsRetryConfiguration) {
            if (segmentsRetryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            this.segmentsRetryConfiguration = segmentsRetryConfiguration;
            return this;
        }

        /**
         * Defines how many times SDK will retry streaming manifest download creation in case of an error.
         *
         * @param manifestRetryConfiguration the retry configuration. Must not be {@code null}.
         * @return The builder
         * @see #retryConfiguration(RetryConfiguration)
         * @see #segmentsRetryConfiguration(RetryConfiguration)
         */
        public Builder manifestRetryConfiguration(@NonNull RetryConfiguration manifestRetryConfiguration) {
            if (manifestRetryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            this.manifestRetryConfiguration = manifestRetryConfiguration;
            return this;
        }

        /**
         * Defines the connection timeout for manifests and segments connectivity.
         *
         * @param connectionTimeoutMs the connection timeout in Milliseconds/
         * @return the builder
         */
        public Builder connectionTimeoutMs(int connectionTimeoutMs) {
            // Sets only manifest and segment connect timeouts; the DRM connect timeout is set
            // separately.
            this.segmentsConnectionTimeoutMs = connectionTimeoutMs;
            this.manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Defines the connection timeout for segments. Only for expert usage!
         *
         * @param segmentsConnectionTimeoutMs the connection timeout in Milliseconds/
         * @return the builder
         */
        public Builder segmentsConnectionTimeoutMs(int segmentsConnectionTimeoutMs) {
            this.segmentsConnectionTimeoutMs = segmentsConnectionTimeoutMs;
            return this;
        }

        /**
         * Defines the connection timeout for manifests. Only for expert usage!
         *
         * @param manifestConnectionTimeoutMs the connection timeout in Milliseconds/
         * @return the builder
         */
        public Builder manifestConnectionTimeoutMs(int manifestConnectionTimeoutMs) {
            this.manifestConnectionTimeoutMs = manifestConnectionTimeoutMs;
            return this;
        }

        /**
         * Defines the connection timeout for DRM calls.
         *
         * @param drmConnectionTimeoutMs the connection timeout in Milliseconds/
         * @return the builder
         */
        public Builder drmConnectionTimeoutMs(int drmConnectionTimeoutMs) {
            this.drmConnectionTimeoutMs = drmConnectionTimeoutMs;
            return this;
        }


        /**
         * Defines the read timeout for MPD and segments connectivity.
         *
         * @param readTimeout in Milliseconds.
         * @return the Builder
         */
        public Builder readTimeoutMs(int readTimeout) {
            // Sets only manifest and segment read timeouts; the DRM read timeout is left
            // unchanged.
            this.segmentsReadTimeoutMs = readTimeout;
            this.manifestReadTimeoutMs = readTimeout;
            return this;
        }

        /**
         * Defines the read timeout for segments. Only for expert usage.
         *
         * @param readTimeout in Milliseconds.
         * @return the Builder
         */
        public Builder segmentReadTimeoutMs(int readTimeout) {
            this.segmentsReadTimeoutMs = readTimeout;
            return this;
        }

        /**
         * Defines the read timeout for MPDs. Only for expert usage.
         *
         * @param readTimeout in Milliseconds.
         * @return the Builder
         */
        public Builder manifestReadTimeoutMs(int readTimeout) {
            this.manifestReadTimeoutMs = readTimeout;
            return this;
        }

        /**
         * Defines the read timeout for DRM calls.
         *
         * @param drmReadTimeoutMs in Milliseconds.
         * @return the Builder
         */
        public Builder drmReadTimeoutMs(int drmReadTimeoutMs) {
            this.drmReadTimeoutMs = drmReadTimeoutMs;
            return this;
        }

        /**
         * Defines the timeout for draining the connection pool.
         *
         * @param drainConnectionTimeoutMs in Milliseconds.
         * @return The builder
         */
        public Builder drainConnectionTimeoutMs(int drainConnectionTimeoutMs) {
            this.drainConnectionTimeoutMs = drainConnectionTimeoutMs;
            return this;
        }

        /**
         * Can be called more than once; each call builds a new independent instance.
         */
        public NetworkConfiguration get() {
            return new NetworkConfiguration(this);
        }
    }

}
