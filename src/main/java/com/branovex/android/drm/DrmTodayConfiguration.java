package com.branovex.android.drm;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class represents a configuration for a DRMToday protected content.</p>
 * <p>Use the {@link Builder} class to instantiate.</p>
 */
public class DrmTodayConfiguration extends DrmConfiguration implements Parcelable {

    /**
     * Number of random bytes in the request ID. They are hex-encoded, so 16 bytes give a
     * 32-character string.
     */
    private static final int REQUEST_ID_SIZE = 16;

    /** DRM server staging environment. */
    public static final String DRMTODAY_STAGING = "https://lic.staging.drmtoday.com";

    /** DRM server test environment. */
    public static final String DRMTODAY_TEST = "https://lic.test.drmtoday.com";

    /** DRM server production environment. */
    public static final String DRMTODAY_PRODUCTION = "https://lic.drmtoday.com";

    /**
     * Possible values for DrmToday environments.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Environment {
    }

    /**
     * This map is public and mutable. getUrl() falls back to built-in paths when an entry is
     * missing, so removing a key does not break URL building.
     */
    public static final Map<Drm, String> DRMTODAY_ONBOARD_PATHS = new HashMap<>();

    static {
        DRMTODAY_ONBOARD_PATHS.put(Drm.Oma, "cmlaoma/");
        DRMTODAY_ONBOARD_PATHS.put(Drm.Widevine, "widevine/");
        DRMTODAY_ONBOARD_PATHS.put(Drm.Playready, "Rightsmanager.asmx");
    }

    @NonNull
    public final String requestId;

    @NonNull
    public final String userId;

    @NonNull
    public final String sessionId;

    @NonNull
    public final String merchant;

    @Nullable
    public final String assetId;

    public final boolean isDRMTodayMobile;

    @Nullable
    public final String drmTodayMobileRoapUrl;

    @Nullable
    public final List<String> additionalAssetIds;

    @Nullable
    public final String variantId;

    @Nullable
    public final String authToken;

    @Nullable
    private final String omaActivationServerUrl;

    /**
     * Builder for {@link DrmTodayConfiguration}
     */
    public static class Builder {

        private final String uri;
        private final String userId;
        private final String sessionId;
        private final String merchant;
        private final Drm drm;
        private boolean playClearSamplesWithoutKeys;
        private boolean isDRMTodayMobile;
        private boolean forceWidevineL3;

        private String assetId;
        private String variantId;
        private String authToken;

        private SecurityLevel securityLevel;
        private String offlineId;
        private Drm audioDrm;
        private List<String> additionalAssetIds;
        private String drmTodayMobileRoapUrl;
        private String omaActivationServerUrl;
        private boolean keyRotation;

        /**
         * Initializes a new Builder with the mandatory information.
         *
         * @param uri       The environment.
         * @param drm       The {@link Drm} type.
         * @param sessionId A session identifier that uniquely identifies browser sessions
         * @param userId    A user identifier that uniquely identifies
         *                  users in the client’s service.
         */
        public Builder(
            @NonNull String uri,
            @NonNull String userId,
            @NonNull String sessionId,
            @NonNull String merchant,
            @Nullable String assetId,
            @NonNull Drm drm) {

            // A null argument throws NullPointerException. A blank or whitespace-only argument
            // throws IllegalArgumentException. The first failing argument decides which exception
            // is thrown.
            assertNotNullOrEmpty("Environment URI", uri);
            assertNotNullOrEmpty("User ID", userId);
            assertNotNullOrEmpty("Session ID", sessionId);
            assertNotNullOrEmpty("Merchant", merchant);
            // An enum is checked through its toString(), so in practice only null can fail here.
            assertNotNullOrEmpty("DRM", drm);

            this.uri = uri;
            this.userId = userId;
            this.sessionId = sessionId;
            this.merchant = merchant;
            this.drm = drm;

            // The asset ID may be null at this point. It is checked later in get(), and only when
            // OMA-DRM is involved.
            this.assetId = assetId;

            // These are the defaults used when the matching setters are not called.
            this.securityLevel = SecurityLevel.SOFTWARE;
            this.playClearSamplesWithoutKeys = true;
            this.isDRMTodayMobile = false;
            this.forceWidevineL3 = false;
        }

        /**
         * The unique identifier of the title being accessed.
         *
         * @return this
         */
        public Builder assetId(@NonNull final String assetId) {
            // Unlike the constructor argument, this setter rejects null and blank values.
            assertNotNullOrEmpty("Asset ID", assetId);
            this.assetId = assetId;
            return this;
        }

        public Builder drmTodayMobile(boolean isDRMTodayMobile) {
            this.isDRMTodayMobile = isDRMTodayMobile;
            return this;
        }

        public Builder drmTodayMobileUrl(String drmTodayMobileRoapUrl) {
            this.drmTodayMobileRoapUrl = drmTodayMobileRoapUrl;
            return this;
        }

        public Builder additionalAssetIds(@Nullable List<String> additionalAssetIds) {
            this.additionalAssetIds = additionalAssetIds;
            return this;
        }

        /**
         * Defines if HLS clear samples should be played without waiting for keys.
         *
         * @return this
         */
        public Builder playClearSamplesWithoutKeys(boolean playClearSamplesWithoutKeys) {
            this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
            return this;
        }


        /**
         * The unique identifier of the asset variant
         * @param variantId the unique identifier of the asset variant
         * @return this
         */
        public Builder variantId(String variantId) {
            this.variantId = variantId;
            return this;
        }

        /**
         * The auth token header
         * @param header the auth token header
         * @return this
         */
        public Builder authToken(String header) {
            this.authToken = header;
            return this;
        }


        /**
         * The offline ID
         * @param offlineId the offline ID
         * @return this
         */
        public Builder offlineId(@Nullable String offlineId) {
            this.offlineId = offlineId;
            return this;
        }

        /**
         * Sets the audio DRM. If not set the same {@link Drm} will be used for protecting audio and video.
         * @param drm the {@link Drm} implementation used to protect the audio
         * @return this
         */
        public Builder audioDrm(Drm drm) {
            this.audioDrm = drm;
            return this;
        }

        /**
         * Sets the server URL for OMA DRM activation
         * @param url the server URL
         * @return this
         */
        public Builder omaActivationServerUrl(String url) {
            this.omaActivationServerUrl = url;
            return this;
        }

        /**
         * Defines whether or not key rotation feature is enabled for Widevine.
         * If enabled, the key system allows multiple keys to be assigned to a single media.
         * Note that this option is also expected to be supported by the license server.
         * @param keyRotation true to enable Widevine key rotation false otherwise
         * @return this
         */
        public Builder keyRotation(boolean keyRotation) {
            this.keyRotation = keyRotation;
            return this;
        }

        /**
         * If requested security level cannot be achieved it falls back to L3 and allows for
         * content to play on devices without hardware security available
         * @param forceWidevineL3 If request security level cannot be achieved, {@value true}
         *                        means L3 is to be used, {@value false} means request should fail
         * @return this
         */
        public Builder forceWidevineL3(boolean forceWidevineL3) {
            this.forceWidevineL3 = forceWidevineL3;
            return this;
        }

        /**
         * Finally creates the {@link DrmTodayConfiguration}.
         *
         * @return The new {@link DrmTodayConfiguration}.
         * @throws NullPointerException If the asset ID is null while OMA-DRM is used
         *                              for video or audio
         */
        public DrmTodayConfiguration get() {

            // OMA-DRM needs an asset ID whether it protects video or audio. An unset audioDrm is
            // null, so then only the video DRM matters.
            if ((drm == Drm.Oma || audioDrm == Drm.Oma) && assetId == null) {
                throw new NullPointerException("NULL assetID is not permitted for OMA-DRM");
            }

            // Every call to get() creates a fresh request ID and a new empty Bundle for request
            // parameters. Two configurations built from the same Builder therefore differ in
            // requestId.
            final DrmTodayConfiguration cfg = new DrmTodayConfiguration(userId, sessionId, merchant, uri,
                                                                        assetId, drm, audioDrm,
                                                                        generateRequestId(), authToken,
                                                                        variantId, playClearSamplesWithoutKeys,
                                                                        offlineId, new Bundle(), isDRMTodayMobile,
                                                                        additionalAssetIds, drmTodayMobileRoapUrl,
                                                                        omaActivationServerUrl, keyRotation,
                                                                        forceWidevineL3);
            return cfg;
        }

        // Create the RequestId from 16 random bytes as 32 hex chars.
        private String generateRequestId() {
            // Fills the buffer with random bytes, which are then turned into the hex request ID.
            final byte[] randomBytes = new byte[REQUEST_ID_SIZE];
            final Random random = new Random();
            random.nextBytes(randomBytes);

            final StringBuilder hexString = new StringBuilder(2 * randomBytes.length);
            for (byte x : randomBytes) {
                // The mask turns the byte into a value from 0 to 255, so every byte gives exactly
                // two digits. For example, byte 10 becomes "0a".
                hexString.append(String.format("%02x", x & 0xff));
            }

            return hexString.toString();
        }

        private static void assertNotNullOrEmpty(final String what, final Object value) {
            if (value == null) {
                throw new NullPointerException("NULL " + what + " not permitted");
            }
            // Uses the string form of the value, so a string of only spaces counts as empty.
            if (value.toString().trim().isEmpty()) {
                throw new IllegalArgumentException("Empty " + what + " not permitted");
            }
        }

    }

    private DrmTodayConfiguration(@NonNull final String userId,
                                  @NonNull final String sessionId,
                                  @NonNull final String merchant,
                                  @NonNull final String url,
                                  @Nullable final String assetId,
                                  @NonNull final Drm drm,
                                  @Nullable final Drm audioDrm,
                                  @NonNull final String requestId,
                                  @Nullable final String authToken,
                                  @Nullable final String variantId,
                                  final boolean playClearSamplesWithoutKeys,
                                  @Nullable final String offlineId,
                                  @NonNull final Bundle requestParameters,
                                  final boolean isDRMTodayMobile,
                                  @Nullable final List<String> additionalAssetIds,
                                  @Nullable final String drmTodayMobileRoapUrl,
                                  @Nullable final String omaActivationServerUrl,
                                  final boolean keyRotation,
                                  final boolean forceWidevineL3) {
        // Fields shared by all DRM configurations go to the superclass. This class keeps only the
        // DRMtoday-specific ones.
        super(url, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, requestParameters,
            keyRotation, forceWidevineL3);
        this.userId = userId;
        this.sessionId = sessionId;
        this.merchant = merchant;
        this.assetId = assetId;
        this.requestId = requestId;
        this.authToken = authToken;
        this.variantId = variantId;
        this.isDRMTodayMobile = isDRMTodayMobile;
        this.drmTodayMobileRoapUrl = drmTodayMobileRoapUrl;
        this.additionalAssetIds = additionalAssetIds;
        this.omaActivationServerUrl = omaActivationServerUrl;
    }

    /**
     * The read order and types must match writeToParcel exactly. The first two booleans are stored
     * as bytes and the last two as ints, so each read must use the same width.
     */
    DrmTodayConfiguration(final Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
            Drm.values()[in.readInt()], Drm.values()[in.readInt()], in.readString(), in.readString(),
            in.readString(), in.readByte() == 1, in.readString(),
            in.readBundle(DrmTodayConfiguration.class.getClassLoader()),
            in.readByte() == 1, in.createStringArrayList(), in.readString(), in.readString(), in.readInt() == 1, in.readInt() == 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here defines the parcel layout. Any change must be mirrored in the
        // Parcel constructor.
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(url);
        dest.writeString(assetId);
        // DRM types are stored as enum ordinals. Reordering the Drm constants changes how existing
        // parcels decode.
        dest.writeInt(drm.ordinal());
        dest.writeInt(audioDrm.ordinal());
        dest.writeString(requestId);
        dest.writeString(authToken);
        dest.writeString(variantId);
        dest.writeByte((byte) (playClearSamplesWithoutKeys ? 1 : 0));
        dest.writeString(offlineId);
        dest.writeBundle(requestParameters);
        dest.writeByte((byte) (isDRMTodayMobile ? 1 : 0));
        // Paired with createStringArrayList on the read side. A null list round-trips as null.
        dest.writeStringList(additionalAssetIds);
        dest.writeString(drmTodayMobileRoapUrl);
        dest.writeString(omaActivationServerUrl);
        dest.writeInt(keyRotation ? 1 : 0);
        dest.writeInt(forceWidevineL3 ? 1 : 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only the DRM type and environment URL are included. User, session and token values are
        // not printed.
        return "DrmTodayConfiguration {" +
            "drm=" + drm +
            ", environment='" + url + '\'' +
            '}';
    }

    /**
     * Generates the DRMToday Custom data JSON.
     *
     * @return A JSON string with custom data.
     */
    public String getCustomDataJSON() {
        // The custom data carries only user, session and merchant. Asset and variant IDs go in the
        // license URL query instead.
        final JSONObject json = new JSONObject();

        try {
            json.put("userId", userId);
            json.put("sessionId", sessionId);
            json.put("merchant", merchant);

            return json.toString();
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so callers do not have to declare JSONException.
            throw new RuntimeException("Unable to encode request data: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the license server URL. For DRMtoday Onboard the DRM specific path is
     * appended to the ROAP URL.
     *
     * @return The license server URL.
     */
    public String getUrl() {
        // Outside DRMtoday Onboard mode, the configured environment URL is returned unchanged.
        if (!isDRMTodayMobile) {
            return url;
        } else {
            Uri.Builder builder = Uri.parse(drmTodayMobileRoapUrl).buildUpon();

            // A missing map entry falls back to the same default path in each case below.
            final String path = DRMTODAY_ONBOARD_PATHS.get(drm);
            switch (drm) {
                case Oma:
                    builder.appendEncodedPath(path != null ? path : "cmlaoma/");
                    break;
                case Widevine:
                    builder.appendEncodedPath(path != null ? path : "widevine/");
                    break;
                case Playready:
                    builder.appendEncodedPath(path != null ? path : "Rightsmanager.asmx");
                    break;
                // DRM types other than OMA, Widevine and PlayReady have no Onboard path and fail
                // at URL build time.
                default:
                    throw new RuntimeException("DRMtoday Onboard server does not support " + drm);
            }

            return builder.build().toString();
        }
    }

    /**
     * A CREATOR to create a {@link DrmTodayConfiguration} object from a {@link Parcel}
     */
    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(final Parcel parcel) {
            return new DrmTodayConfiguration(parcel);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int i) {
            return new DrmTodayConfiguration[i];
        }
    };

    @NonNull
    public String getOmaActivationServerUrl() {
        // Never returns null. It gives an empty string unless Onboard mode is on and a URL was
        // set.
        return isDRMTodayMobile && omaActivationServerUrl != null ? omaActivationServerUrl : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
