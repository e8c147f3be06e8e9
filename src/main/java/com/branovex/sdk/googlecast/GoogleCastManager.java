/*
 * Turns the state of a local player, or a bundle of string keys from another app, into a Cast load
 * request, and maps what the receiver reports back into the SDK's own track models. The
 * PlayerController overload of startCasting packs playback data into a Bundle and hands it to the
 * Bundle overload, which builds a MediaInfo with JSON custom data and calls load on the current
 * session's RemoteMediaClient. getCurrentPlayerState reads the receiver's tracks and active track
 * ids into a RemotePlayerState. The select methods take such a state, change one slot of a
 * three-id array and send the remaining active ids back. One static, optional CastInfoProvider is
 * shared by all calls and may edit the custom data just before each load.
 */
package com.branovex.sdk.googlecast;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Cast related helper functions. Use if you are developing for Google Cast.
 *
 */
public final class GoogleCastManager {

    /**
     * Log tag shared by every message in this class, including those from the nested JSON builder.
     */
    private static final String TAG = "GoogleCastManager";

    /**
     * Public keys, so an external app can fill the same bundle; the other bundle keys are only
     * written as literals.
     */
    public static final String INTENT_STREAM_DURATION = "INTENT_STREAM_DURATION";
    public static final String INTENT_STREAM_LIVE = "INTENT_STREAM_LIVE";
    public static final String INTENT_SUBTITLES_STYLE = "INTENT_SUBTITLES_STYLE";

    /**
     * Slots in the array built by currentIdsFromPlayerState; the three select methods each
     * overwrite one slot and keep the other two as they are.
     */
    private static final int VIDEO_TRACK_IDX = 0;
    private static final int AUDIO_TRACK_IDX = 1;
    private static final int SUBTITLE_TRACK_IDX = 2;

    /**
     * Static, so one provider is shared by every cast request in the process until it is replaced
     * or cleared.
     */
    @Nullable
    private static CastInfoProvider castInfoProvider;

    private GoogleCastManager() {
    }

    /**
     * Set the {@link CastInfoProvider} to be used when casting starts.
     * Caller should clear the provider when finished to avoid memory leaks.
     *
     * @param provider the provider or null to reset it
     */
    public static void setCastInfoProvider(@Nullable CastInfoProvider provider) {
        // No synchronisation; startCasting reads this field once into a local, so a later reset
        // does not affect a request already being built.
        castInfoProvider = provider;
    }

    /**
     * Starts casting based on a {@link PlayerController}.
     *
     * @param playerController the player controller to extract info from
     * @param sessionManager session manager to use to access current session
     * @param metadata optional meta data, e.g. artist, title, artwork
     */
    public static void startCasting(@NonNull PlayerController playerController,
                                    @NonNull SessionManager sessionManager,
                                    @Nullable MediaMetadata metadata) {
        // Create bundle for GoogleCastManager
        Bundle playerData = new Bundle();

        // Store stream url on bundle for retrieval in GoogleCastManager
        playerData.putString("INTENT_URL", playerController.getPath());

        // Returning here means nothing is sent to the receiver and the partly filled bundle is
        // discarded.
        final PlayerConfig playerState = playerController.getPlayerConfig();
        if (playerState == null) {
            Log.e(TAG, "No playback state found, unable to start session");
            return;
        }

        // Add player data
        playerData.putInt("INTENT_CONTENT_TYPE", playerState.contentType);
        // Stored even when null; the Bundle overload then reads null and marks the content as not
        // DRM protected.
        playerData.putParcelable("INTENT_DRM_CONFIGURATION", playerState.drmConfiguration);

        // The current local tracks only give a language hint; the receiver gets
        // preferredAudioLanguage and preferredTextLanguage, not track ids.
        final AudioTrack audioTrack = playerController.getAudioTrack();
        if (audioTrack != null && audioTrack.getLanguage() != null) {
            playerData.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", audioTrack.getLanguage());
        }
        final SubtitleTrack subtitleTrack = playerController.getSubtitleTrack();
        if (subtitleTrack != null && subtitleTrack.getLanguage() != null) {
            playerData.putString("INTENT_PREFERRED_TEXT_LANGUAGE", subtitleTrack.getLanguage());
        }

        // Read back by the Bundle overload and divided by 1000 before it reaches load.
        playerData.putLong("INTENT_POSITION_TO_PLAY", playerController.getPosition());

        playerData.putLong(INTENT_STREAM_DURATION, playerController.getDuration());
        playerData.putBoolean(INTENT_STREAM_LIVE, playerController.isLive());

        // Process external subtitles
        final List<SubtitleTrack> tracks = playerController.getSubtitleTracks();
        // Sized for every track, but only sideloaded tracks that have a URL are copied, so the
        // list can end up shorter or empty.
        ArrayList<Bundle> subtitleTracks = new ArrayList<>(tracks.size());
        for (SubtitleTrack track : tracks) {
            // We are only interested in external subtitles that have an URL
            if (!track.getSideloaded() || track.getUrl() == null) {
                continue;
            }
            final Bundle subtitleBundle = new Bundle();
            subtitleBundle.putString("INTENT_SUBTITLE_NAME", track.getLabel());
            subtitleBundle.putString("INTENT_SUBTITLE_LANGUAGE", track.getLanguage());
            subtitleBundle.putString("INTENT_SUBTITLE_MIME_TYPE", track.getMimeType());
            subtitleBundle.putString("INTENT_SUBTITLE_URL", track.getUrl());
            subtitleTracks.add(subtitleBundle);
        }
        // The name, language, mime type and URL keys written here are the ones the Bundle overload
        // reads to rebuild each MediaTrack.
        playerData.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST",
                subtitleTracks);

        // Subtitle styling
        final SubtitlesStyle style = playerController.getSubtitlesStyle();
        playerData.putParcelable(INTENT_SUBTITLES_STYLE, style);

        // The position was read before this call, so the receiver starts from where local playback
        // was when casting began.
        startCasting(playerData, sessionManager, metadata);

        // Pause local playback once casting was started
        playerController.pause();
    }

    /**
     * Starts casting based on arguments from external app.
     *
     * @param playerData a bundle received from an external app
     * @param sessionManager session manager
     * @param metadata optional meta data, e.g. artist, title, artwork
     */
    public static void startCasting(@Nullable Bundle playerData,
                                    @NonNull SessionManager sessionManager,
                                    @Nullable MediaMetadata metadata) {

        // Retrieve media URL
        String mediaUrl = (playerData != null) ? playerData.getString("INTENT_URL", null) : null;

        // Both a missing bundle and a bundle without a URL end here, before any session is
        // touched; later reads of playerData rely on this check for non-null.
        if (mediaUrl == null) {
            Log.e(TAG, "Url is null. Cannot start casting.");
            return;
        }
        MediaInfo.Builder infoBuilder = new MediaInfo.Builder(mediaUrl);
        // Retrieve content type if set
        JSonObjectBuilder customData = new JSonObjectBuilder();
        // The default of -1 separates "not supplied" from a real type; only then is the URL
        // inspected to guess the format.
        int contentType = playerData.getInt("INTENT_CONTENT_TYPE", -1);
        if (contentType == -1) {
            // Attempt to guess content type from url then
            contentType = PlayerConfig.guessFormat(mediaUrl);
        }
        // Types 0 to 3 each map to a mime type; any other value except -1 leaves the content type
        // unset, and -1 after guessing falls back to mp4.
        if (contentType != -1) {
            if (contentType == 0) {
                // DASH
                infoBuilder.setContentType("application/dash+xml");
            } else if (contentType == 1) {
                // HLS
                infoBuilder.setContentType("application/x-mpegurl");
            } else if (contentType == 2) {
                // Smooth Streaming
                infoBuilder.setContentType("application/vnd.ms-sstr+xml");
            } else if (contentType == 3) {
                // Progressive
                infoBuilder.setContentType("video/mp4");
            }
        } else {
            infoBuilder.setContentType("video/mp4");
        }

        // Stays false unless one of the two branches below adds a DRM section, and is written to
        // the custom data in every case.
        boolean isDrmProtected = false;
        // Retrieve DRM configuration if set
        final DrmConfiguration drmConfiguration = playerData.getParcelable("INTENT_DRM_CONFIGURATION");
        if (drmConfiguration != null) {
            // The subclass is checked first, so its own account fields are sent instead of a
            // generic key system and licence URL.
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                Log.d(TAG, "Detected DrmToday configuration");
                DrmTodayConfiguration todayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                // add attaches the child object to customData at once, so the puts that follow
                // appear in the final JSON under this key.
                JSonObjectBuilder drmTodayData = customData.add("drmtoday");
                drmTodayData.put("userId", todayConfiguration.userId);
                drmTodayData.put("sessionId", todayConfiguration.sessionId);
                drmTodayData.put("merchant", todayConfiguration.merchant);
                // Only an exact match with the built-in licence address counts as production; any
                // other URL, including one with a trailing slash, is reported as staging.
                drmTodayData.put("environment", todayConfiguration.url.equals("https://lic.drmtoday.com") ? "PRODUCTION" : "STAGING");

                // Optional fields are sent only when non-empty, so the receiver never sees blank
                // values for them.
                if (todayConfiguration.assetId != null && !todayConfiguration.assetId.isEmpty()) {
                    drmTodayData.put("assetId", todayConfiguration.assetId);
                }
                if (todayConfiguration.variantId != null && !todayConfiguration.variantId.isEmpty()) {
                    drmTodayData.put("variantId", todayConfiguration.variantId);
                }
                if (todayConfiguration.authToken != null && !todayConfiguration.authToken.isEmpty()) {
                    drmTodayData.put("authToken", todayConfiguration.authToken);
                }
                isDrmProtected = true;
            } else {
                Log.d(TAG, "Detected non-DrmToday configuration");
                String type = null;
                // Only the two DRM types listed map to a key system id; any other type logs a
                // warning and leaves type null, so no DRM section is sent.
                switch (drmConfiguration.drm) {
                    case Playready:
                        type = "com.microsoft.playready";
                        break;
                    case Widevine:
                        type = "com.widevine.alpha";
                        break;
                    default:
                        Log.w(TAG, "Cast only supports Widevine or Playready DRMs");

                }
                if (type != null) {
                    // Cast only supports Widevine and Playready - set DRM info
                    customData.add("drm").put(type, drmConfiguration.url);
                    isDrmProtected = true;
                }
            }
        }
        // Written after both DRM branches so it reflects whether either one added DRM data.
        customData.put("drmProtected", isDrmProtected);

        // Retrieve preferred audio and text track languages
        String preferredAudioLanguage = playerData.getString("INTENT_PREFERRED_AUDIO_LANGUAGE", null);
        if (preferredAudioLanguage != null) {
            customData.put("preferredAudioLanguage", preferredAudioLanguage);
        }
        String preferredTextLanguage = playerData.getString("INTENT_PREFERRED_TEXT_LANGUAGE", null);
        if (preferredTextLanguage != null) {
            customData.put("preferredTextLanguage", preferredTextLanguage);
        }

        // Check for IMA adverts
        Bundle adv = playerData.getBundle("INTENT_ADVERTS_DATA");
        // The provider name is compared ignoring case and the literal is on the left, so a missing
        // name simply fails the check.
        if (adv != null && "IMA".equalsIgnoreCase(adv.getString("KEY_PROVIDER_NAME"))) {
            final String adTagUrl = adv.getString("KEY_TAG_URL");
            if (adTagUrl != null) {
                // Builds a two-level nesting, chromecast then clpp_ima, holding a fixed element id
                // and the tag URL; without a tag URL nothing is added.
                final JSonObjectBuilder chromecastBuilder = customData.add("chromecast");
                final JSonObjectBuilder ima = chromecastBuilder.add("clpp_ima");
                ima.put("id", "vid");
                ima.put("adTagUrl", adTagUrl);
            }
        }

        // Only bundles packed under this key by the PlayerController overload, or by an app using
        // the same keys, are turned into text tracks.
        ArrayList<Bundle> list = playerData.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");

        // Process external subtitles
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        if (list != null) {
            for (Bundle subtitleBundle : list) {
                // Each text track gets its index as id, so the receiver can select them one by one.
                MediaTrack.Builder trackBuilder = new MediaTrack.Builder(tracks.size(), MediaTrack.TYPE_TEXT);
                trackBuilder.setName(subtitleBundle.getString("INTENT_SUBTITLE_NAME"));
                trackBuilder.setLanguage(subtitleBundle.getString("INTENT_SUBTITLE_LANGUAGE"));
                trackBuilder.setContentType(subtitleBundle.getString("INTENT_SUBTITLE_MIME_TYPE"));
                trackBuilder.setContentId(subtitleBundle.getString("INTENT_SUBTITLE_URL"));
                tracks.add(trackBuilder.build());
            }
        }

        // Create JSON data for Cast receiver
        final JSONObject data = customData.build();
        // The provider runs after all custom data is built but before it is attached, so anything
        // it adds or removes in data is what the receiver gets.
        final CastInfoProvider provider = castInfoProvider;
        if (provider != null) {
            // Allow modifications to final data set
            provider.onSendCastRequest(playerData, data);
        }
        Log.i(TAG, "Receiver config: " + data.toString());
        // Cast needs metadata, so a generic media type is used when the caller passes none.
        if (metadata == null) {
            metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        }

        // Stays -1 when the bundle has no live flag, and that value is passed to setStreamType
        // unchanged.
        int mediaType = -1;
        if (playerData.containsKey(INTENT_STREAM_LIVE)) {
            boolean live = playerData.getBoolean(INTENT_STREAM_LIVE);
            mediaType = (live) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        }
        long duration = -1;
        if (playerData.containsKey(INTENT_STREAM_DURATION)) {
            // Divides by one million before passing the value on; for example 90000000000 becomes
            // 90000. With no key the duration stays -1.
            duration = playerData.getLong(INTENT_STREAM_DURATION) / 1000000L;
        }
        MediaInfo mInfo;
        SubtitlesStyle style = playerData.getParcelable(INTENT_SUBTITLES_STYLE);
        if (style != null) {
            // The font family argument is null here, so the receiver keeps its default family and
            // only colours, edges, scale and font style are set.
            infoBuilder.setTextTrackStyle(getTextTrackStyle(style, null));
        }

        // Create final media info
        mInfo = infoBuilder
                .setStreamType(mediaType)
                .setStreamDuration(duration)
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .setCustomData(data)
                .build();
        // Assumes an active cast session; unlike the other methods this path does not check the
        // session or the media client for null.
        CastSession session = sessionManager.getCurrentCastSession();
        // Example: a stored 5000000 is divided by 1000 and load gets 5000 as the start position,
        // with autoplay on.
        long positionToPlay = playerData.getLong("INTENT_POSITION_TO_PLAY", 0);
        session.getRemoteMediaClient().load(mInfo, true, positionToPlay / 1000);
    }

    /**
     * Returns a {@link RemotePlayerState} reflecting the current playback state on the
     * cast receiver.
     *
     * @param sessionManager session manager
     * @return a {@link RemotePlayerState} or null if no cast session exists
     */
    public static RemotePlayerState getCurrentPlayerState(SessionManager sessionManager) {
        // Returns null rather than an empty state, so callers must check before passing the result
        // to the select methods.
        if (sessionManager.getCurrentCastSession() == null) {
            Log.e(TAG, "No ongoing cast session!");
            return null;
        }
        RemoteMediaClient remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        // Filled only from what the receiver reports; the local player's tracks play no part here.
        PlayerModel playerModel = new PlayerModel();
        // With no media info or no tracks the model stays empty, and no video track is added.
        if (mediaInfo != null && mediaInfo.getMediaTracks() != null) {
            Log.d(TAG, "Number of remote tracks: " + mediaInfo.getMediaTracks().size());
            VideoTrack videoTrack = new VideoTrack();

            // Add tracks from Cast receiver
            for (MediaTrack track : mediaInfo.getMediaTracks()) {
                if (track.getType() == MediaTrack.TYPE_AUDIO) {
                    AudioTrack audioTrack = new AudioTrack(AUDIO_TRACK_IDX);
                    audioTrack.setLanguage(track.getLanguage());
                    audioTrack.setName(track.getName());
                    audioTrack.setMimeType(track.getContentType());
                    // When the client wants to change a track, it will set the id of the
                    // Cast media track as active
                    audioTrack.setId(Long.toString(track.getId()));
                    playerModel.addAudioTrack(audioTrack);
                } else if (track.getType() == MediaTrack.TYPE_TEXT) {
                    SubtitleTrack subtitleTrack = new SubtitleTrack();
                    subtitleTrack.setLanguage(track.getLanguage());
                    subtitleTrack.setName(track.getName());
                    subtitleTrack.setMimeType(track.getContentType());
                    subtitleTrack.setId(Long.toString(track.getId()));
                    playerModel.addSubtitleTrack(subtitleTrack);
                } else if (track.getType() == MediaTrack.TYPE_VIDEO) {
                    // Video tracks need bandwidth, width and height in their custom data; a
                    // missing key or missing custom data throws, is caught below, and skips only
                    // that track.
                    JSONObject data = track.getCustomData();
                    Log.v(TAG, "Custom video track: " + data);
                    try {
                        int bandwidth = data.getInt("bandwidth");
                        VideoTrackQuality q = new VideoTrackQuality(bandwidth);
                        q.setWidth(data.getInt("width"));
                        q.setHeight(data.getInt("height"));
                        // The Cast track id is stored as the quality's original track index; this
                        // is what the active-id loop and selectVideoQuality match on.
                        q.setOriginalTrackIndex((int) track.getId());
                        videoTrack.addQuality(q);
                    } catch (Exception e) {
                        // Don't add track if reading custom data fails
                        Log.e(TAG, "Error while reading custom video track: " + e.getMessage(), e);
                    }
                }
            }
            // All qualities go into one VideoTrack, which is added even when it holds none.
            playerModel.addVideoTrack(videoTrack);
        }
        long[] trackIds;
        VideoTrackQuality quality;
        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();

        VideoTrack currentVideoTrack = null;
        SubtitleTrack currentSubTrack = null;
        AudioTrack currentAudioTrack = null;
        // The id array is assigned inside the condition; with no status or no active ids, all
        // three current values stay null.
        if (mediaStatus != null && (trackIds = mediaStatus.getActiveTrackIds()) != null) {
            // Defaults to the first video track and clears any quality, so a stale selection does
            // not survive when no active id matches a quality.
            currentVideoTrack = playerModel.getVideoTrack(0);
            quality = null;
            playerModel.setVideoTrackQuality(quality);
            // Each active id is compared against every track kind; if several tracks of one kind
            // match, the last one wins.
            for (long id : trackIds) {
                final String idString = Long.toString(id);
                for (AudioTrack audioTrack : playerModel.getAudioTracks()) {
                    if (audioTrack.getId() != null && audioTrack.getId().equals(idString)) {
                        currentAudioTrack = audioTrack;
                    }
                }
                for (SubtitleTrack subtitleTrack : playerModel.getSubtitleTracks()) {
                    if (subtitleTrack.getId() != null && subtitleTrack.getId().equals(idString)) {
                        currentSubTrack = subtitleTrack;
                    }
                }
                for (VideoTrack videoTrack : playerModel.getVideoTracks()) {
                    for (VideoTrackQuality q : videoTrack.getQualities()) {
                        // Video matches compare the numeric index with the id, while audio and
                        // subtitle tracks compare string forms.
                        if (q.getOriginalTrackIndex() == id) {
                            // Store quality and video track
                            playerModel.setVideoTrackQuality(q);
                            currentVideoTrack = videoTrack;
                        }
                    }
                }
            }
        }
        // The quality passed on is read back from the model after the loop's setVideoTrackQuality
        // calls, so it is null when no active id matched.
        return new RemotePlayerState(playerModel, currentAudioTrack, currentSubTrack,
                currentVideoTrack, playerModel.getCurrentVideoQuality());
    }

    /**
     * Select a new video quality.
     *
     * @param sessionManager      the session manager
     * @param remotePlayerState   the current state
     * @param quality             the new quality
     */
    public static void selectVideoQuality(@NonNull SessionManager sessionManager,
                                   @NonNull RemotePlayerState remotePlayerState,
                                   @Nullable VideoTrackQuality quality) {
        // Starts from the ids active in the given state, so changing the video quality keeps the
        // current audio and subtitle selections.
        long[] trackToSet = currentIdsFromPlayerState(remotePlayerState);
        // A null quality stores -1, which setTracks drops, so no video id is sent.
        trackToSet[VIDEO_TRACK_IDX] = (quality != null) ? quality.getOriginalTrackIndex() : -1;
        setTracks(sessionManager, trackToSet);
    }

    /**
     * Select an audio track.
     *
     * @param sessionManager      the session manager
     * @param remotePlayerState   the current state
     * @param audioTrack          the new audio track
     */
    public static void selectAudioTrack(@NonNull SessionManager sessionManager,
                                 @NonNull RemotePlayerState remotePlayerState,
                                 @NonNull AudioTrack audioTrack) {
        long[] trackToSet = currentIdsFromPlayerState(remotePlayerState);
        // The id must be a numeric string, as set by getCurrentPlayerState; other values make
        // parseLong throw before anything is sent.
        trackToSet[AUDIO_TRACK_IDX] = Long.parseLong(audioTrack.getId());
        setTracks(sessionManager, trackToSet);
    }

    /**
     * Select an subtitle track.
     *
     * @param sessionManager      the session manager
     * @param remotePlayerState   the current state
     * @param subtitleTrack          the new subtitle track
     */
    public static void selectSubtitleTrack(@NonNull SessionManager sessionManager,
                                       @NonNull RemotePlayerState remotePlayerState,
                                       @Nullable SubtitleTrack subtitleTrack) {
        long[] trackToSet = currentIdsFromPlayerState(remotePlayerState);
        // Passing null stores -1, which removes the subtitle id from the active set and so turns
        // subtitles off on the receiver.
        trackToSet[SUBTITLE_TRACK_IDX] = subtitleTrack != null ? Long.parseLong(subtitleTrack.getId()) : -1;
        setTracks(sessionManager, trackToSet);
    }

    /**
     * Specify the style to apply to text tracks during playback on the cast device.
     *
     * @param sessionManager The session manager to use to communicate with the cast device
     * @param subtitlesStyle the subtitled style to apply
     */
    public static void setSubtitleStyle(@NonNull SessionManager sessionManager,
                                        @NonNull SubtitlesStyle subtitlesStyle) {
        // Delegates with no font family, so the receiver keeps its default font.
        setSubtitleStyle(sessionManager, subtitlesStyle, null);
    }

    /**
     * Specify the style to apply to text tracks during playback on the cast device.
     *
     * @param sessionManager The session manager to use to communicate with the cast device
     * @param subtitlesStyle the subtitled style to apply
     * @param fontFamily     optional font family to use instead o default one (e.g. "casual")
     */
    public static void setSubtitleStyle(@NonNull SessionManager sessionManager,
                                        @NonNull SubtitlesStyle subtitlesStyle,
                                        @Nullable String fontFamily) {
        // With no session or client the call is silently skipped apart from the log warning.
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient(sessionManager);
        if (remoteMediaClient != null) {
            remoteMediaClient.setTextTrackStyle(getTextTrackStyle(subtitlesStyle, fontFamily));
        }
    }

    /**
     * Returns the current {@link SubtitlesStyle}.
     *
     * @param sessionManager The session manager to use to communicate with the cast device
     * @return the current {@link SubtitlesStyle} or null if it can not be retrieved.
     */
    @Nullable
    public static SubtitlesStyle getSubtitleStyle(@NonNull SessionManager sessionManager) {

        // Each missing link, whether session, client, media info or text style, returns null, so
        // callers cannot tell which one failed.
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient(sessionManager);
        if (remoteMediaClient == null) {
            return null;
        }
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            Log.w(TAG, "No MediaInfo on RemoteMediaClient");
            return null;
        }
        TextTrackStyle textTrackStyle = mediaInfo.getTextTrackStyle();
        if (textTrackStyle == null) {
            Log.w(TAG, "TextTrackStyle is null.");
            return null;
        }
        // Reverses getTextTrackStyle; the false flags and null first argument are passed as given,
        // and the typeface is rebuilt from the receiver's font family and style.
        return SubtitlesStyle.Builder.create(null, false)
                .backgroundColor(textTrackStyle.getBackgroundColor(), false)
                .edgeColor(textTrackStyle.getEdgeColor(), false)
                .edgeType(textTrackStyle.getEdgeType(), false)
                .fontScale(textTrackStyle.getFontScale())
                .typeface(Typeface.create(textTrackStyle.getFontFamily(), textTrackStyle.getFontStyle()))
                .foregroundColor(textTrackStyle.getForegroundColor(), false)
                .windowColor(textTrackStyle.getWindowColor(), false)
                .get();
    }

    /**
     * Shared by the methods that talk to the receiver after loading, so each handles a missing
     * session or client the same way.
     */
    @Nullable
    private static RemoteMediaClient getRemoteMediaClient(@NonNull SessionManager sessionManager) {
        CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession == null) {
            Log.w(TAG, "No current cast session.");
            return null;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            Log.w(TAG, "RemoteMediaClient is null.");
            return null;
        }
        return remoteMediaClient;
    }

    @NonNull
    private static TextTrackStyle getTextTrackStyle(@NonNull SubtitlesStyle subtitlesStyle,
                                                    @Nullable String fontFamily) {
        TextTrackStyle textTrackStyle = new TextTrackStyle();
        textTrackStyle.setBackgroundColor(subtitlesStyle.backgroundColor);
        textTrackStyle.setEdgeColor(subtitlesStyle.edgeColor);
        textTrackStyle.setEdgeType(subtitlesStyle.edgeType);
        textTrackStyle.setFontScale(subtitlesStyle.fontScale);
        // Only the typeface style is copied; the family is set only through the fontFamily
        // argument.
        textTrackStyle.setFontStyle(subtitlesStyle.typeface.getStyle());
        textTrackStyle.setForegroundColor(subtitlesStyle.foregroundColor);
        textTrackStyle.setWindowColor(subtitlesStyle.windowColor);
        // An empty string is treated like null, leaving the receiver's default family in place.
        if (fontFamily != null && fontFamily.length() > 0) {
            textTrackStyle.setFontFamily(fontFamily);
        }
        return textTrackStyle;
    }

    /**
     * Builds the array in slot order video, audio, subtitle, using -1 for any selection the state
     * lacks.
     */
    private static long[] currentIdsFromPlayerState(@NonNull RemotePlayerState state) {
        AudioTrack audioTrack = state.getAudioTrack();
        // Audio and subtitle ids go through Integer.parseInt, so they must be numeric and fit in
        // an int.
        long currentAudioTrackId = (audioTrack != null) ? Integer.parseInt(audioTrack.getId()) : -1;
        VideoTrackQuality quality = state.getVideoQuality();
        long currentVideoTrackId = (quality != null) ? quality.getOriginalTrackIndex() : -1;
        SubtitleTrack subtitleTrack = state.getSubtitleTrack();
        long currentSubTrackId = (subtitleTrack != null) ? Integer.parseInt(subtitleTrack.getId()) : -1;
        return new long[]{
                currentVideoTrackId,
                currentAudioTrackId,
                currentSubTrackId
        };
    }

    /**
     * Receives the three-slot array and sends only its non-negative ids.
     */
    private static void setTracks(@NonNull SessionManager sessionManager, long[] trackToSet ) {
        // Both the current session and the media client are null-checked.
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient(sessionManager);
        if (remoteMediaClient != null) {
            List<Long> activeTracks = new ArrayList<>();
            for (long id : trackToSet) {
                // Example: the array 5, -1, 2 becomes the active ids 5 and 2.
                if (id >= 0) {
                    // < 0 indicates not set
                    activeTracks.add(id);
                }
            }
            long[] finalTracks = new long[activeTracks.size()];
            for (int i = 0; i < activeTracks.size(); i++) {
                finalTracks[i] = activeTracks.get(i);
            }
            // Sends the full set of active ids, replacing every earlier selection on the receiver.
            remoteMediaClient.setActiveMediaTracks(finalTracks);
        } else {
            Log.e(TAG, "Cannot set tracks, RemoteMediaClient is null");
        }
    }

    /**
     * Lets callers inspect the input bundle and change the custom data object in place before the
     * load request is built.
     */
    public interface CastInfoProvider {
        /**
         * Called when cast starts.
         *
         * @param inputData  the input data
         * @param outputData the output data
         */
        void onSendCastRequest(@NonNull Bundle inputData, @NonNull JSONObject outputData);
    }

    /**
     * Small chained builder over JSONObject; each child keeps a link to its parent and shares its
     * root with the parent's tree.
     */
    private static class JSonObjectBuilder {
        /**
         * This object is put into the parent as soon as the child is created, so later puts on the
         * child appear in the parent's JSON.
         */
        JSONObject root = new JSONObject();
        private final JSonObjectBuilder parent;

        public JSonObjectBuilder() {
            this.parent = null;
        }

        public JSonObjectBuilder(JSonObjectBuilder parent) {
            this.parent = parent;
        }

        /**
         * A null name or value adds nothing, so optional fields can be passed straight from
         * nullable getters.
         */
        JSonObjectBuilder put(String name, String value) {
            if (name == null || value == null) {
                return this;
            }
            try {
                root.put(name, value);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add json value " + name + ": " + value);
            }
            return this;
        }

        /**
         * Unlike the other put methods this one does not catch JSONException, so callers must
         * handle it.
         */
        JSonObjectBuilder put(String name, long value) throws JSONException {
            if (name != null) {
                root.put(name, value);
            }
            return this;
        }

        /**
         * Booleans cannot be null, so only the name is checked.
         */
        JSonObjectBuilder put(String name, boolean value) {
            if (name == null) {
                return this;
            }
            try {
                root.put(name, value);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add json value " + name + ": " + value);
            }
            return this;
        }

        /**
         * Returns the new child rather than this, so chained puts after add go into the nested
         * object.
         */
        JSonObjectBuilder add(String name) {
            JSonObjectBuilder child = new JSonObjectBuilder(this);
            try {
                root.put(name, child.build());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add JSON child " + name);
            }
            return child;
        }

        /**
         * Returns the builder that created this one, or null for a top-level builder.
         */
        JSonObjectBuilder get() {
            return this.parent;
        }

        /**
         * Returns the live object rather than a copy, so changes made after build still show up in
         * it.
         */
        JSONObject build() {
            return this.root;
        }
    }

}
