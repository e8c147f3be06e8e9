/*
 * Builds an immutable stream configuration from a Builder and turns it back into one, so a
 * configuration is changed by copying rather than by editing. A builder starts empty, from a
 * bundle's extras or from an existing configuration. get() runs the constructor, which fills in an
 * empty url and guesses a missing content type. save writes the same keys that the bundle builder
 * reads, and parcelling goes through that bundle, so restarting and parcelling share one reading
 * routine and one writing routine. A new field must be added to the field list, the constructor,
 * save, all three builder sources and, if wanted, a setter.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.models.SideloadedTrack;
import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start configuration of a stream: what {@link PlayerController#open(Bundle)} reads from the
 * "INTENT_*" extras of a bundle, and what {@link #save(Bundle)} writes back to restart the player.
 * Content types: 0 DASH, 1 HLS, 2 SmoothStreaming, 3 progressive (mp4 and other files).
 */
public final class PlayerConfig implements Parcelable {
    /**
     * Never null; a missing url becomes the empty string.
     */
    public final String contentUrl;
    /**
     * Resolved at construction. An unset value (-1) is replaced by guessFormat's answer, and any
     * other number is kept, even outside 0 to 3.
     */
    public final int contentType;
    @Nullable public final DrmConfiguration drmConfiguration;
    /**
     * Start position in microseconds, saved under the INTENT_POSITION_TO_PLAY key.
     */
    public final long positionUs;
    public final boolean autoPlay;
    public final float volume;
    public final int videoTrackGroupIndex;
    public final int audioTrackGroupIndex;
    public final int audioTrackIndex;
    public final int subtitlesTrackGroupIndex;
    public final int subtitlesTrackIndex;
    @Nullable public final String preferredAudioLanguage;
    @Nullable public final String preferredTextLanguage;
    /**
     * The same Point object the builder held. Point is mutable, so changing that object later also
     * changes this value.
     */
    public final Point videoSizeFilter;
    public final int videoCodecFilter;
    /**
     * An unmodifiable copy; adding to it throws UnsupportedOperationException.
     */
    @NonNull public final List<MediaCodecInfo> preferredCodecInfos;
    public final int analyticsSessionType;
    @Nullable public final AnalyticsMetaData analyticsMetaData;
    @Nullable public final AbrConfiguration abrConfiguration;
    @Nullable public final BufferConfiguration bufferConfiguration;
    @Nullable public final LiveConfiguration liveConfiguration;
    @Nullable public final NetworkConfiguration networkConfiguration;
    /**
     * Read, saved and set independently of trickplayConfiguration, so either can be set without
     * the other.
     */
    public final boolean enableTrickplayMode;
    @Nullable public final TrickplayConfiguration trickplayConfiguration;
    @Nullable public final AdRequest adRequest;
    /**
     * These bundles are held by reference, so later changes to a caller's bundle also show in this
     * configuration.
     */
    @Nullable public final Bundle contentParameters;
    @Nullable public final Bundle contentQueryParameters;
    @Nullable public final Bundle segmentParameters;
    @Nullable public final Bundle segmentQueryParameters;
    /**
     * Unmodifiable, like preferredCodecInfos. In a configuration built from a bundle, it also
     * holds the tracks made from the INTENT_SUBTITLE_BUNDLE_ARRAYLIST entries.
     */
    @NonNull public final List<SideloadedTrack> sideloadedTracks;
    @Nullable public final String downloadFolder;
    @Nullable public final String userID;
    /**
     * Both clipping ends are C.TIME_UNSET unless set, as the builder starts them.
     */
    public final long clippingStartUs;
    public final long clippingEndUs;
    public final boolean clipPeriods;
    public final boolean mergeVideoTracks;
    public final boolean enableDashEventCallback;
    public final boolean enableWorkaroundEveryVideoFrameIsSyncFrame;
    public final boolean enableTunneling;
    public final boolean useStandaloneMediaClock;
    public final boolean preservePlayerViewSurface;
    public final boolean pushBlackScreenOnDispose;

    private PlayerConfig(Builder b) {
        // Assigned before contentType because guessFormat reads the already non-null url.
        contentUrl = b.contentUrl == null ? "" : b.contentUrl;
        // Example: with no type given, the url "video/Stream.M3U8?t=1" gives type 1; an explicit 0
        // is kept even for that url.
        contentType = b.contentType == -1 ? guessFormat(contentUrl) : b.contentType;
        drmConfiguration = b.drmConfiguration;
        positionUs = b.positionUs;
        autoPlay = b.autoPlay;
        volume = b.volume;
        videoTrackGroupIndex = b.videoTrackGroupIndex;
        audioTrackGroupIndex = b.audioTrackGroupIndex;
        audioTrackIndex = b.audioTrackIndex;
        subtitlesTrackGroupIndex = b.subtitlesTrackGroupIndex;
        subtitlesTrackIndex = b.subtitlesTrackIndex;
        preferredAudioLanguage = b.preferredAudioLanguage;
        preferredTextLanguage = b.preferredTextLanguage;
        videoSizeFilter = b.videoSizeFilter;
        videoCodecFilter = b.videoCodecFilter;
        // The list is copied before it is wrapped, so later changes to the builder's list cannot
        // reach this configuration.
        preferredCodecInfos = Collections.unmodifiableList(new ArrayList<>(b.preferredCodecInfos));
        analyticsSessionType = b.analyticsSessionType;
        analyticsMetaData = b.analyticsMetaData;
        abrConfiguration = b.abrConfiguration;
        bufferConfiguration = b.bufferConfiguration;
        liveConfiguration = b.liveConfiguration;
        networkConfiguration = b.networkConfiguration;
        enableTrickplayMode = b.enableTrickplayMode;
        trickplayConfiguration = b.trickplayConfiguration;
        adRequest = b.adRequest;
        contentParameters = b.contentParameters;
        contentQueryParameters = b.contentQueryParameters;
        segmentParameters = b.segmentParameters;
        segmentQueryParameters = b.segmentQueryParameters;
        sideloadedTracks = Collections.unmodifiableList(new ArrayList<>(b.sideloadedTracks));
        downloadFolder = b.downloadFolder;
        userID = b.userID;
        clippingStartUs = b.clippingStartUs;
        clippingEndUs = b.clippingEndUs;
        clipPeriods = b.clipPeriods;
        mergeVideoTracks = b.mergeVideoTracks;
        enableDashEventCallback = b.enableDashEventCallback;
        enableWorkaroundEveryVideoFrameIsSyncFrame = b.enableWorkaroundEveryVideoFrameIsSyncFrame;
        enableTunneling = b.enableTunneling;
        useStandaloneMediaClock = b.useStandaloneMediaClock;
        preservePlayerViewSurface = b.preservePlayerViewSurface;
        pushBlackScreenOnDispose = b.pushBlackScreenOnDispose;
    }

    /** The content type of a url from its file extension: 0 DASH (.mpd), 1 HLS (.m3u8), 2 SmoothStreaming (.ism/manifest), else 3. */
    public static int guessFormat(@Nullable String url) {
        // A null url is treated as a progressive file.
        if (url == null) return 3;
        // Only the path is tested, so a query or fragment after the extension does not hide it.
        // When the url has no path, the whole string is tested.
        String path = Uri.parse(url).getPath();
        // Locale.ROOT keeps the lowercasing independent of the device language; in a Turkish
        // locale, "ISM" would not become "ism".
        String p = (path == null ? url : path).toLowerCase(java.util.Locale.ROOT);
        if (p.endsWith(".mpd")) return 0;
        if (p.endsWith(".m3u8")) return 1;
        // Both a bare .ism or .isml path and one ending in /manifest count as SmoothStreaming.
        // Anything else, such as .mp4, falls to 3.
        if (p.endsWith(".ism") || p.endsWith(".isml") || p.endsWith(".ism/manifest") || p.endsWith(".isml/manifest")) return 2;
        return 3;
    }

    @NonNull
    public Builder buildUpon() {
        // The builder copies every field, including the resolved content type, so changing only
        // the url keeps the old type. A .mpd configuration rebuilt with a .m3u8 url still has type
        // 0 unless contentType(-1) is called.
        return new Builder(this);
    }

    /** Writes this configuration under the keys {@link Builder#Builder(Bundle)} reads. */
    public void save(@NonNull Bundle bundle) {
        // Every key written here must match a key that the bundle builder reads; null values are
        // stored as null, not left out.
        bundle.putString("INTENT_URL", contentUrl);
        // The resolved type is saved, so restoring never guesses again.
        bundle.putInt("INTENT_CONTENT_TYPE", contentType);
        // putParcelable with null records the key with a null value, which getParcelable reads
        // back as null.
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", drmConfiguration);
        bundle.putLong("INTENT_POSITION_TO_PLAY", positionUs);
        bundle.putBoolean("INTENT_AUTO_PLAY", autoPlay);
        bundle.putFloat("INTENT_VOLUME", volume);
        bundle.putInt("INTENT_VIDEO_TRACK_GROUP_INDEX", videoTrackGroupIndex);
        bundle.putInt("INTENT_AUDIO_TRACK_GROUP_INDEX", audioTrackGroupIndex);
        bundle.putInt("INTENT_AUDIO_TRACK_INDEX", audioTrackIndex);
        bundle.putInt("INTENT_SUBTITLES_TRACK_GROUP_INDEX", subtitlesTrackGroupIndex);
        bundle.putInt("INTENT_SUBTITLES_TRACK_INDEX", subtitlesTrackIndex);
        bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", preferredAudioLanguage);
        bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", preferredTextLanguage);
        bundle.putParcelable("INTENT_VIDEO_SIZE_FILTER", videoSizeFilter);
        bundle.putInt("INTENT_VIDEO_CODEC_FILTER", videoCodecFilter);
        // Lists are wrapped in new ArrayLists because the bundle API takes ArrayList and the
        // fields hold unmodifiable lists.
        bundle.putParcelableArrayList("INTENT_PREFERRED_CODEC_INFOS", new ArrayList<>(preferredCodecInfos));
        bundle.putInt("INTENT_ANALYTICS_SESSION_TYPE", analyticsSessionType);
        bundle.putParcelable("INTENT_ANALYTICS_DATA", analyticsMetaData);
        bundle.putParcelable("INTENT_ABR_CONFIGURATION", abrConfiguration);
        bundle.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferConfiguration);
        bundle.putParcelable("INTENT_LIVE_CONFIGURATION", liveConfiguration);
        bundle.putParcelable("INTENT_NETWORK_CONFIGURATION", networkConfiguration);
        bundle.putBoolean("INTENT_TRICKPLAY_MODE", enableTrickplayMode);
        bundle.putParcelable("INTENT_TRICKPLAY_CONFIGURATION", trickplayConfiguration);
        // The advert request is stored as its own bundle, and only when one is present; the bundle
        // builder rebuilds it from that bundle.
        if (adRequest != null) bundle.putBundle("INTENT_ADVERTS_DATA", adRequest.getBundle());
        bundle.putBundle("INTENT_HEADER_PARAMS_BUNDLE", contentParameters);
        bundle.putBundle("INTENT_QUERY_PARAMS_BUNDLE", contentQueryParameters);
        // A null segment bundle is still stored under its key. On restore, containsKey sees the
        // key, so segments keep null instead of falling back to the content parameters.
        bundle.putBundle("INTENT_SEGMENT_HEADER_PARAMS_BUNDLE", segmentParameters);
        bundle.putBundle("INTENT_SEGMENT_QUERY_PARAMS_BUNDLE", segmentQueryParameters);
        // Sideloaded tracks, including any made from subtitle bundles, are saved under one key.
        // The subtitle list key is never written, so a restore cannot add those tracks twice.
        bundle.putParcelableArrayList("INTENT_SIDELOADED_TRACKS", new ArrayList<>(sideloadedTracks));
        bundle.putString("INTENT_DOWNLOAD_FOLDER", downloadFolder);
        bundle.putString("INTENT_USER_ID", userID);
        bundle.putLong("INTENT_CLIPPING_START_US", clippingStartUs);
        bundle.putLong("INTENT_CLIPPING_END_US", clippingEndUs);
        bundle.putBoolean("INTENT_CLIP_PERIODS", clipPeriods);
        bundle.putBoolean("INTENT_MERGE_VIDEO_TRACKS", mergeVideoTracks);
        bundle.putBoolean("INTENT_ENABLE_DASH_EVENT_CALLBACK", enableDashEventCallback);
        bundle.putBoolean("INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME", enableWorkaroundEveryVideoFrameIsSyncFrame);
        bundle.putBoolean("INTENT_ENABLE_TUNNELING", enableTunneling);
        bundle.putBoolean("INTENT_USE_STANDALONE_MEDIA_CLOCK", useStandaloneMediaClock);
        bundle.putBoolean("INTENT_PRESERVE_PLAYER_VIEW_SURFACE", preservePlayerViewSurface);
        bundle.putBoolean("INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE", pushBlackScreenOnDispose);
    }

    /** Parcelled as the bundle {@link #save(Bundle)} writes. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Going through a bundle keeps a single list of keys for both saving and parcelling.
        Bundle b = new Bundle();
        save(b);
        dest.writeBundle(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayerConfig> CREATOR = new Creator<PlayerConfig>() {
        @Override
        public PlayerConfig createFromParcel(Parcel in) {
            // The class loader lets the bundle find the SDK's own Parcelable classes when its
            // values are read. Rebuilding through the Builder applies the same defaults and
            // fallbacks as for any other bundle.
            return new Builder(in.readBundle(PlayerConfig.class.getClassLoader())).get();
        }

        @Override
        public PlayerConfig[] newArray(int size) {
            return new PlayerConfig[size];
        }
    };

    public static final class Builder {
        private String contentUrl;
        /**
         * -1 leaves the type to be guessed from the url when get() is called.
         */
        private int contentType = -1;
        private DrmConfiguration drmConfiguration;
        private long positionUs;
        /**
         * Plays on open and at full volume unless told otherwise.
         */
        private boolean autoPlay = true;
        private float volume = 1f;
        private int videoTrackGroupIndex = -1;
        private int audioTrackGroupIndex = -2;
        private int audioTrackIndex = -1;
        private int subtitlesTrackGroupIndex = -2;
        private int subtitlesTrackIndex = -1;
        private String preferredAudioLanguage;
        private String preferredTextLanguage;
        /**
         * Defaults taken from PlayerSDK are read as each builder is constructed, before any bundle
         * or configuration overrides them.
         */
        private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
        private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;
        private List<MediaCodecInfo> preferredCodecInfos = new ArrayList<>();
        private int analyticsSessionType;
        private AnalyticsMetaData analyticsMetaData;
        private AbrConfiguration abrConfiguration;
        private BufferConfiguration bufferConfiguration;
        private LiveConfiguration liveConfiguration;
        private NetworkConfiguration networkConfiguration;
        private boolean enableTrickplayMode;
        private TrickplayConfiguration trickplayConfiguration;
        private AdRequest adRequest;
        private Bundle contentParameters;
        private Bundle contentQueryParameters;
        private Bundle segmentParameters;
        private Bundle segmentQueryParameters;
        private List<SideloadedTrack> sideloadedTracks = new ArrayList<>();
        private String downloadFolder;
        private String userID;
        /**
         * Both clipping ends start unset, and a bundle without the clipping keys keeps them unset.
         */
        private long clippingStartUs = C.TIME_UNSET;
        private long clippingEndUs = C.TIME_UNSET;
        private boolean clipPeriods = PlayerSDK.CLIP_PERIODS;
        private boolean mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;
        private boolean enableDashEventCallback = PlayerSDK.ENABLE_DASH_EVENT_CALLBACK;
        private boolean enableWorkaroundEveryVideoFrameIsSyncFrame = PlayerSDK.ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME;
        private boolean enableTunneling;
        private boolean useStandaloneMediaClock;
        private boolean preservePlayerViewSurface;
        private boolean pushBlackScreenOnDispose;

        public Builder() {
        }

        /** Reads the "INTENT_*" extras of a bundle; missing ones keep their defaults. */
        public Builder(@NonNull Bundle b) {
            // A missing url stays null here and becomes the empty string in the constructor.
            contentUrl = b.getString("INTENT_URL");
            // Each getter with a default falls back to the field's starting value, so a missing
            // key keeps the builder default.
            contentType = b.getInt("INTENT_CONTENT_TYPE", contentType);
            drmConfiguration = b.getParcelable("INTENT_DRM_CONFIGURATION");
            positionUs = b.getLong("INTENT_POSITION_TO_PLAY", positionUs);
            autoPlay = b.getBoolean("INTENT_AUTO_PLAY", autoPlay);
            volume = b.getFloat("INTENT_VOLUME", volume);
            videoTrackGroupIndex = b.getInt("INTENT_VIDEO_TRACK_GROUP_INDEX", videoTrackGroupIndex);
            audioTrackGroupIndex = b.getInt("INTENT_AUDIO_TRACK_GROUP_INDEX", audioTrackGroupIndex);
            audioTrackIndex = b.getInt("INTENT_AUDIO_TRACK_INDEX", audioTrackIndex);
            subtitlesTrackGroupIndex = b.getInt("INTENT_SUBTITLES_TRACK_GROUP_INDEX", subtitlesTrackGroupIndex);
            subtitlesTrackIndex = b.getInt("INTENT_SUBTITLES_TRACK_INDEX", subtitlesTrackIndex);
            // Languages have no default and stay null when absent.
            preferredAudioLanguage = b.getString("INTENT_PREFERRED_AUDIO_LANGUAGE");
            preferredTextLanguage = b.getString("INTENT_PREFERRED_TEXT_LANGUAGE");
            // getParcelable returns null for a missing key, so the PlayerSDK default is replaced
            // only by a stored size.
            Point size = b.getParcelable("INTENT_VIDEO_SIZE_FILTER");
            if (size != null) videoSizeFilter = size;
            videoCodecFilter = b.getInt("INTENT_VIDEO_CODEC_FILTER", videoCodecFilter);
            // The builder keeps the list it gets back; the constructor makes the copy that the
            // configuration holds.
            ArrayList<MediaCodecInfo> codecInfos = b.getParcelableArrayList("INTENT_PREFERRED_CODEC_INFOS");
            if (codecInfos != null) preferredCodecInfos = codecInfos;
            analyticsSessionType = b.getInt("INTENT_ANALYTICS_SESSION_TYPE", analyticsSessionType);
            // These Parcelable settings have no fallback; a missing key leaves them null.
            analyticsMetaData = b.getParcelable("INTENT_ANALYTICS_DATA");
            abrConfiguration = b.getParcelable("INTENT_ABR_CONFIGURATION");
            bufferConfiguration = b.getParcelable("INTENT_BUFFER_CONFIGURATION");
            liveConfiguration = b.getParcelable("INTENT_LIVE_CONFIGURATION");
            networkConfiguration = b.getParcelable("INTENT_NETWORK_CONFIGURATION");
            enableTrickplayMode = b.getBoolean("INTENT_TRICKPLAY_MODE", enableTrickplayMode);
            trickplayConfiguration = b.getParcelable("INTENT_TRICKPLAY_CONFIGURATION");
            Bundle adverts = b.getBundle("INTENT_ADVERTS_DATA");
            // Rebuilt from the bundle that save writes with adRequest.getBundle().
            if (adverts != null) adRequest = new AdRequest(adverts);
            contentParameters = b.getBundle("INTENT_HEADER_PARAMS_BUNDLE");
            contentQueryParameters = b.getBundle("INTENT_QUERY_PARAMS_BUNDLE");
            // segments get the content's parameters unless they have their own
            segmentParameters = b.containsKey("INTENT_SEGMENT_HEADER_PARAMS_BUNDLE") ? b.getBundle("INTENT_SEGMENT_HEADER_PARAMS_BUNDLE") : contentParameters;
            // Example: with content headers set and no segment key, segments get the same bundle;
            // a segment key holding null gives null.
            segmentQueryParameters = b.containsKey("INTENT_SEGMENT_QUERY_PARAMS_BUNDLE") ? b.getBundle("INTENT_SEGMENT_QUERY_PARAMS_BUNDLE") : contentQueryParameters;
            ArrayList<SideloadedTrack> tracks = b.getParcelableArrayList("INTENT_SIDELOADED_TRACKS");
            // The subtitle tracks below are appended to this list, after the stored sideloaded
            // tracks.
            if (tracks != null) sideloadedTracks = tracks;
            ArrayList<Bundle> subtitles = b.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
            if (subtitles != null) {
                // Each entry becomes a SUBTITLE track built from its url, mime type, language and
                // name; an empty list adds nothing.
                for (Bundle s : subtitles) {
                    sideloadedTracks.add(new SideloadedTrack(SideloadedTrack.Type.SUBTITLE, s.getString("INTENT_SUBTITLE_URL"),
                            s.getString("INTENT_SUBTITLE_MIME_TYPE"), 0, 0, 0, s.getString("INTENT_SUBTITLE_LANGUAGE"),
                            s.getString("INTENT_SUBTITLE_NAME"), null));
                }
            }
            downloadFolder = b.getString("INTENT_DOWNLOAD_FOLDER");
            userID = b.getString("INTENT_USER_ID");
            // Missing clipping keys keep C.TIME_UNSET.
            clippingStartUs = b.getLong("INTENT_CLIPPING_START_US", clippingStartUs);
            clippingEndUs = b.getLong("INTENT_CLIPPING_END_US", clippingEndUs);
            clipPeriods = b.getBoolean("INTENT_CLIP_PERIODS", clipPeriods);
            mergeVideoTracks = b.getBoolean("INTENT_MERGE_VIDEO_TRACKS", mergeVideoTracks);
            enableDashEventCallback = b.getBoolean("INTENT_ENABLE_DASH_EVENT_CALLBACK", enableDashEventCallback);
            enableWorkaroundEveryVideoFrameIsSyncFrame = b.getBoolean("INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME", enableWorkaroundEveryVideoFrameIsSyncFrame);
            enableTunneling = b.getBoolean("INTENT_ENABLE_TUNNELING", enableTunneling);
            useStandaloneMediaClock = b.getBoolean("INTENT_USE_STANDALONE_MEDIA_CLOCK", useStandaloneMediaClock);
            preservePlayerViewSurface = b.getBoolean("INTENT_PRESERVE_PLAYER_VIEW_SURFACE", preservePlayerViewSurface);
            pushBlackScreenOnDispose = b.getBoolean("INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE", pushBlackScreenOnDispose);
        }

        /**
         * Copies every field of a built configuration. The two lists become new ArrayLists, so the
         * builder holds mutable copies instead of the configuration's unmodifiable ones.
         */
        public Builder(@NonNull PlayerConfig c) {
            // contentUrl is already non-null here, and contentType is already resolved.
            contentUrl = c.contentUrl; contentType = c.contentType; drmConfiguration = c.drmConfiguration;
            positionUs = c.positionUs; autoPlay = c.autoPlay; volume = c.volume;
            videoTrackGroupIndex = c.videoTrackGroupIndex; audioTrackGroupIndex = c.audioTrackGroupIndex;
            audioTrackIndex = c.audioTrackIndex; subtitlesTrackGroupIndex = c.subtitlesTrackGroupIndex;
            subtitlesTrackIndex = c.subtitlesTrackIndex; preferredAudioLanguage = c.preferredAudioLanguage;
            preferredTextLanguage = c.preferredTextLanguage; videoSizeFilter = c.videoSizeFilter;
            videoCodecFilter = c.videoCodecFilter; preferredCodecInfos = new ArrayList<>(c.preferredCodecInfos);
            analyticsSessionType = c.analyticsSessionType; analyticsMetaData = c.analyticsMetaData;
            abrConfiguration = c.abrConfiguration; bufferConfiguration = c.bufferConfiguration;
            liveConfiguration = c.liveConfiguration; networkConfiguration = c.networkConfiguration;
            enableTrickplayMode = c.enableTrickplayMode; trickplayConfiguration = c.trickplayConfiguration;
            adRequest = c.adRequest; contentParameters = c.contentParameters; contentQueryParameters = c.contentQueryParameters;
            segmentParameters = c.segmentParameters; segmentQueryParameters = c.segmentQueryParameters;
            sideloadedTracks = new ArrayList<>(c.sideloadedTracks); downloadFolder = c.downloadFolder; userID = c.userID;
            clippingStartUs = c.clippingStartUs; clippingEndUs = c.clippingEndUs; clipPeriods = c.clipPeriods;
            mergeVideoTracks = c.mergeVideoTracks; enableDashEventCallback = c.enableDashEventCallback;
            enableWorkaroundEveryVideoFrameIsSyncFrame = c.enableWorkaroundEveryVideoFrameIsSyncFrame;
            enableTunneling = c.enableTunneling; useStandaloneMediaClock = c.useStandaloneMediaClock;
            preservePlayerViewSurface = c.preservePlayerViewSurface; pushBlackScreenOnDispose = c.pushBlackScreenOnDispose;
        }

        /**
         * Setters assign the value as given, null included, and return the builder for chaining;
         * the last value set wins.
         */
        public Builder contentUrl(String v) { contentUrl = v; return this; }
        /**
         * Passing -1 makes get() guess the type from the url again.
         */
        public Builder contentType(int v) { contentType = v; return this; }
        public Builder drmConfiguration(DrmConfiguration v) { drmConfiguration = v; return this; }
        public Builder positionUs(long v) { positionUs = v; return this; }
        public Builder autoPlay(boolean v) { autoPlay = v; return this; }
        public Builder volume(float v) { volume = v; return this; }
        public Builder videoTrackGroupIndex(int v) { videoTrackGroupIndex = v; return this; }
        public Builder audioTrackGroupIndex(int v) { audioTrackGroupIndex = v; return this; }
        public Builder audioTrackIndex(int v) { audioTrackIndex = v; return this; }
        public Builder subtitlesTrackGroupIndex(int v) { subtitlesTrackGroupIndex = v; return this; }
        public Builder subtitlesTrackIndex(int v) { subtitlesTrackIndex = v; return this; }
        public Builder preferredAudioLanguage(String v) { preferredAudioLanguage = v; return this; }
        public Builder preferredTextLanguage(String v) { preferredTextLanguage = v; return this; }
        /**
         * A null size is stored as null; unlike the bundle path, this does not restore the
         * PlayerSDK default.
         */
        public Builder videoSizeFilter(Point v) { videoSizeFilter = v; return this; }
        public Builder analyticsSessionType(int v) { analyticsSessionType = v; return this; }
        public Builder abrConfiguration(AbrConfiguration v) { abrConfiguration = v; return this; }
        public Builder bufferConfiguration(BufferConfiguration v) { bufferConfiguration = v; return this; }
        public Builder liveConfiguration(LiveConfiguration v) { liveConfiguration = v; return this; }
        public Builder networkConfiguration(NetworkConfiguration v) { networkConfiguration = v; return this; }
        public Builder enableTrickplayMode(boolean v) { enableTrickplayMode = v; return this; }
        public Builder trickplayConfiguration(TrickplayConfiguration v) { trickplayConfiguration = v; return this; }

        @NonNull
        public PlayerConfig get() {
            // Each call builds a new configuration from the current values, so the builder can be
            // changed and reused afterwards.
            return new PlayerConfig(this);
        }
    }
}
