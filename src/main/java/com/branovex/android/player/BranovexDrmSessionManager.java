/*
 * Manages DRM sessions for an ExoPlayer-based player on one MediaDrm instance, keyed by each
 * format's DrmInitData. Acquisitions bind the manager to one playback looper. Key requests are
 * built there, sent over the network on a separate request thread through the license callback,
 * and their responses are applied back on the playback looper by PostResponseHandler. A primary
 * session backs the MediaCrypto, while secondary sessions fetch rotated or prefetched keys and may
 * then become current. Offline licenses are stored in and restored from the SDK key store, and
 * registered license manager components are told when sessions are acquired, released and closed.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.BranovexMediaDrm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.drm.SimpleMediaDrmCallback;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedMediaCrypto;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requires API 18, where the framework MediaDrm is first available; the license manager interface
 * is implemented with FrameworkMediaCrypto as its crypto type.
 */
@TargetApi(18)
class BranovexDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto> {
    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";
    private static final String TAG = "DrmSessionManager";

    /**
     * Message codes shared by the three handlers: provisioning results, key request round trips,
     * and closing a secondary session whose keys another session already covers.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEYS = 1;
    private static final int MSG_CLOSE_SESSION = 2;


    /**
     * Scheme this manager serves, the Widevine or PlayReady constant in the factory methods; it
     * selects the callback type, the header conversion and the KID parsing throughout.
     */
    final UUID uuid;
    private final PlayerController playerController;
    private final TrackRendererPlugin.Type type;
    private DrmTodayConfiguration drmTodayConfiguration;
    private DrmConfiguration drmConfiguration;
    /**
     * License and provisioning transport. It is null when no DrmConfiguration is given, and then
     * load, key requests on the request thread and storeKeyTimingInfo do nothing.
     */
    @Nullable
    final ExtendedMediaDrmCallback callback;
    private BranovexMediaDrm mediaDrm;
    private FrameworkMediaCrypto mediaCrypto;
    private final HashMap<String, String> optionalKeyRequestParameters;
    /**
     * One wrapper per DrmInitData seen. The map is concurrent because PostKeyRequestHandler
     * iterates it on the request thread while the playback side adds, reads and clears entries.
     */
    @NonNull
    private final Map<DrmInitData, DrmSessionWrapper> sessions;

    /**
     * Set by the first full pass through getSession and not reset by closeInternal; later
     * acquisitions must pass the same looper, as getSession asserts.
     */
    private Looper playbackLooper;
    MediaDrmHandler mediaDrmHandler;
    PostResponseHandler postResponseHandler;

    /**
     * Manager-wide error that every session wrapper reports; it is written by onError under the
     * instance lock and cleared in closeInternal.
     */
    private DrmSession.DrmSessionException lastException;
    /**
     * Session whose keys are currently used for key-status queries and offline restore. It starts
     * as the primary and switches to a secondary after a non-prefetch key response.
     */
    private byte[] sessionId;
    /**
     * Session the MediaCrypto was created for when opened. openInternal replaces it only when none
     * exists, or when neither rotation nor prefetch applies.
     */
    private byte[] primarySessionId;
    /**
     * Most recent secondary session that received keys; the previous one is closed when a newer
     * non-prefetch secondary takes its place.
     */
    private byte[] additionalSessionId;
    /**
     * Stays true on API 23 and above; below that the constructor copies
     * drmConfiguration.keyRotation into it.
     */
    private boolean keyRotationEnabled;

    /**
     * Handler and thread that run blocking license requests off the playback thread; both are
     * created lazily in getSession and torn down in closeInternal.
     */
    private Handler postRequestHandler;
    private HandlerThread requestHandlerThread;
    /**
     * MediaDrm sessions opened minus sessions closed, used only in log output.
     */
    private int openSessionCounter = 0;
    /**
     * Offline id whose keys were already restored, so later sessions for the same id skip the
     * restore; reset in closeInternal.
     */
    private String restoredOfflineId;

    /**
     * Picks the license callback from the configuration type and the scheme, using the player's
     * request and response modifiers and DRM timeouts when a controller is present, then creates
     * the MediaDrm and initialises every registered component with this manager.
     */
    public BranovexDrmSessionManager(
            @NonNull UUID uuid,
            PlayerController playerController,
            DrmConfiguration drmConfiguration,
            HashMap<String, String> optionalKeyRequestParameters,
            TrackRendererPlugin.Type type)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.keyRotationEnabled = true;
        this.playerController = playerController;
        this.drmConfiguration = drmConfiguration;
        this.type = type;
        this.sessions = new ConcurrentHashMap<>();
        if (this.playerController != null) {
            this.playerController.registerDrmSession(this);
        }

        // Without a configuration there is no callback at all. With a DrmTodayConfiguration the
        // callback class follows the scheme, and any scheme other than Widevine gets the PlayReady
        // variant.
        if (drmConfiguration != null) {
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                    if (playerController != null) {
                        NetworkConfiguration networkConfiguration = playerController.getNetworkConfiguration();
                        this.callback = new WidevineDrmTodayCallback(drmTodayConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(), networkConfiguration.drmConnectionTimeoutMs, networkConfiguration.drmReadTimeoutMs);
                    } else {
                        this.callback = new WidevineDrmTodayCallback(drmTodayConfiguration, null, null);
                    }
                } else {
                    if (playerController != null) {
                        NetworkConfiguration networkConfiguration = playerController.getNetworkConfiguration();
                        this.callback = new PlayreadyDrmTodayCallback(drmTodayConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(), networkConfiguration.drmConnectionTimeoutMs, networkConfiguration.drmReadTimeoutMs);
                    } else {
                        this.callback = new PlayreadyDrmTodayCallback(drmTodayConfiguration, null, null);
                    }
                }
            } else {
                if (playerController != null) {
                    NetworkConfiguration networkConfiguration = playerController.getNetworkConfiguration();
                    this.callback = new SimpleMediaDrmCallback(drmConfiguration, playerController.getRequestModifiers(), playerController.getResponseModifiers(), networkConfiguration.drmConnectionTimeoutMs, networkConfiguration.drmReadTimeoutMs);
                } else {
                    this.callback = new SimpleMediaDrmCallback(drmConfiguration, null, null);
                }
            }
        } else {
            this.callback = null;
        }
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;

        try {
            // forceWidevineL3 is read only when a configuration exists; otherwise false is passed.
            this.mediaDrm = DrmUtils.createMediaDrm(uuid, drmConfiguration != null && drmConfiguration.forceWidevineL3);
            // Before API 23 the rotation setting comes from the configuration and is applied
            // through the sessionSharing property, which is set only from API 19 onward.
            if (Build.VERSION.SDK_INT < 23) {
                keyRotationEnabled = this.drmConfiguration.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        this.mediaDrm.setPropertyString("sessionSharing", "enable");
                        Log.i(TAG, "Enabled Key-Rotation via session sharing");
                    } else {
                        Log.w(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    }
                } else {
                    Log.i(TAG, "Key-Rotation support not enabled");
                }
            }
        } catch (UnsupportedSchemeException e) {
            // Scheme errors map to REASON_UNSUPPORTED_SCHEME, and any other creation failure maps
            // to REASON_INSTANTIATION_ERROR.
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
        // Engine events reach the playback looper through MediaDrmEventListener and
        // MediaDrmHandler.
        mediaDrm.setOnEventListener(new MediaDrmEventListener());

        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            component.init(this, this.drmConfiguration, this.playerController);
        }
    }

    /**
     * Combined state across all sessions: the smallest state wins, so one session still without
     * keys keeps every wrapper below STATE_OPENED_WITH_KEYS. Example: states 4 and 3 give 3, and
     * an empty map reports STATE_OPENING.
     */
    private int getState() {
        if (sessions.size() == 0) {
            return DrmSession.STATE_OPENING;
        } else {
            int min = DrmSession.STATE_OPENED_WITH_KEYS;
            for(DrmSessionWrapper wrapper : sessions.values()) {
                min = Math.min(wrapper.drmData.state, min);
            }
            return min;
        }

    }

    /**
     * Returns STATE_OPENED_WITH_KEYS as soon as a keyed session lists the UUID built from the
     * given bytes among its supported KIDs; otherwise, or for null, falls back to the combined
     * state.
     */
    private int getState(byte[] sessionId) {
        if (null != sessionId) {
            final UUID uuid = DrmUtils.createUuid(sessionId);
            for (DrmSessionWrapper wrapper : sessions.values()) {
                if (wrapper.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS
                        && wrapper.drmData.supports(uuid)) {
                    return DrmSession.STATE_OPENED_WITH_KEYS;
                }
            }
        }
        return getState();
    }

    /**
     * Crypto for the current session, replaced when the current session changes; null before the
     * first open and after closeInternal.
     */
    private FrameworkMediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }


    public DrmSession.DrmSessionException getError() {
        synchronized (this) {
            return lastException;
        }
    }

    public TrackRendererPlugin.Type getTrackType() {
        return this.type;
    }

    /**
     * Needs a current session and throws IllegalStateException before one exists.
     */
    private Map<String, String> queryKeyStatus() {
        if (sessionId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(sessionId);
    }

    /**
     * Looks up the key set id stored under the configured offline id; null without a key store, an
     * offline id or a stored entry.
     */
    private byte[] getOfflineLicenseKeySetId() {
        final KeyStore keyStore = getKeyStore();
        if (keyStore != null && drmConfiguration.offlineId != null) {
            DrmKeyStorage drmKeyStorage = keyStore.get(drmConfiguration.offlineId);
            if (drmKeyStorage != null) {
                return drmKeyStorage.keySetId;
            }
        }
        return null;
    }

    /**
     * Accepts init data that carries this scheme or can be converted by prepareInitData, then
     * decides by encryption scheme type. Example: schemeType cbcs returns false on API 23 and true
     * on API 24.
     */
    public boolean canAcquireSession(@NonNull DrmInitData drmInitData) {
        if (schemeData(drmInitData, uuid) == null && prepareInitData(drmInitData) == null) {
            // Do not support the type.
            return false;
        }
        String schemeType = drmInitData.schemeType;
        if (schemeType == null || "cenc".equals(schemeType)) {
            // If there is no scheme information, assume patternless AES-CTR.
            return true;
        } else if ("cbc1".equals(schemeType) || "cbcs".equals(schemeType)
                || "cens".equals(schemeType)) {
            // AES-CBC pattern encryption is supported on API 24 onwards.
            return Util.SDK_INT >= 24;
        }
        // Unknown schemes, assume one of CENC or CENS
        return true;
    }

    // ExoPlayer 2.14 asks for a session per format and for the crypto type a format needs.
    @Override
    public DrmSession acquireSession(Looper playbackLooper, @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // Formats without DrmInitData are clear, so no session is returned; the event dispatcher
        // is not used.
        return format.drmInitData == null ? null : acquireSession(playbackLooper, format.drmInitData);
    }

    /**
     * Formats this manager can decrypt get FrameworkMediaCrypto; all others, clear formats
     * included, get UnsupportedMediaCrypto.
     */
    @Override
    public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
        return format.drmInitData != null && canAcquireSession(format.drmInitData) ? FrameworkMediaCrypto.class : UnsupportedMediaCrypto.class;
    }

    /**
     * Returns the first entry whose scheme matches uuid, or null.
     */
    @Nullable
    private static DrmInitData.SchemeData schemeData(DrmInitData drmInitData, UUID uuid) {
        for (int i = 0; i < drmInitData.schemeDataCount; i++) {
            if (drmInitData.get(i).matches(uuid)) return drmInitData.get(i);
        }
        return null;
    }

    /**
     * Order-sensitive comparison: entries are compared index by index, so the same entries in a
     * different order count as different.
     */
    private static boolean hasEqualSchemeDatas(DrmInitData a, DrmInitData b) {
        if (a.schemeDataCount != b.schemeDataCount) return false;
        for (int i = 0; i < a.schemeDataCount; i++) {
            if (!a.get(i).equals(b.get(i))) return false;
        }
        return true;
    }

    /**
     * Prefetch entry point: when a primary session already exists, the session is opened as a
     * secondary whose key response does not make it current.
     */
    public DrmSession fetchLicence(Looper playbackLooper,
                                                    DrmInitData drmInitData) {
        return getSession(playbackLooper, drmInitData, true);
    }

    /**
     * Playback entry point; unlike fetchLicence it clears the prefetching flag of a reused
     * session.
     */
    public DrmSession acquireSession(Looper playbackLooper,
            DrmInitData drmInitData) {
        return getSession(playbackLooper, drmInitData, false);
    }

    /**
     * Reuses a matching session when possible; otherwise counts the acquisition in openCount. Only
     * the first counted acquisition sets up the handlers, the request thread and the primary
     * session, while later ones share the first session or add another through maybeAddSession.
     * Error results undo the count.
     */
    private DrmSession getSession(Looper playbackLooper,
            DrmInitData drmInitData, boolean isPrefetch) {
        // All acquisitions must come from the looper that opened the first session.
        Assertions.checkState(this.playbackLooper == null || this.playbackLooper == playbackLooper);

        DrmSessionWrapper acquiredSession = maybeReuseSession(drmInitData, isPrefetch);

        if (acquiredSession != null) {
            Log.d(TAG, "Reuse session");
            // A playback acquisition of a session still being prefetched turns it into a normal
            // one, so its key response will switch the current session.
            if (!isPrefetch) {
                if (acquiredSession.drmData.prefetching.compareAndSet(true, false)) {
                    Log.d(TAG, "Setting prefetch to false for already ongoing request.");
                }
            }
            return acquiredSession;
        }
        Log.d(TAG, "Acquire session, open count is " + (openCount + 1));
        // Create a session.
        openCount++;

        // Example: the second acquisition raises openCount to 2; with FORCE_SINGLE_DRM_SESSION or
        // type Other it gets the first stored session instead of a new one.
        if (openCount != 1) {
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION || type == TrackRendererPlugin.Type.Other) {
                if (sessions.size() != 0) {
                    return sessions.entrySet().iterator().next().getValue();
                }
                --openCount;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
                return new ErrorStateDrmSessionWrapper(new IllegalStateException("Forced single drm session which is null"));
            } else {
                final DrmSession drmSession = maybeAddSession(drmInitData, isPrefetch);
                if (drmSession instanceof ErrorStateDrmSessionWrapper) {
                    --openCount;
                    Log.e(TAG, "Error acquiring session, open count is " + openCount);
                }
                return drmSession;
            }
        }

        // A release that dropped openCount to zero deferred the teardown; this first acquisition
        // either reuses a session for the same data or closes everything before starting over.
        if (pendingRelease) {
            pendingRelease = false;
            DrmSessionWrapper oldSession = maybeReuseSession(drmInitData, isPrefetch);
            if (oldSession != null) {
                Log.d(TAG, "Reuse session with pending release");
                return oldSession;
            } else {
                Log.d(TAG, "Release pending session");
                closeInternal();
            }
        }

        // Both playback-side handlers are bound to the looper of the first acquisition.
        if (this.playbackLooper == null) {
            this.playbackLooper = playbackLooper;
            mediaDrmHandler = new MediaDrmHandler(playbackLooper);
            postResponseHandler = new PostResponseHandler(playbackLooper);
        }

        // The request thread is recreated here after closeInternal has quit it.
        if (postRequestHandler == null) {
            requestHandlerThread = new HandlerThread("DrmRequestHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostKeyRequestHandler(requestHandlerThread.getLooper());
        }

        // Null means the init data has neither this scheme nor one that can be converted to it.
        DrmInitData.SchemeData schemeData = prepareInitData(drmInitData);

        if (schemeData == null) {
            IllegalStateException e = new IllegalStateException("Media does not support uuid: " + uuid);
            onError(e);
            --openCount;
            Log.e(TAG, "Error acquiring session, open count is " + openCount);
            return new ErrorStateDrmSessionWrapper(e);
        }

        // The wrapper is stored before opening so that provisioning and key responses find it in
        // the map.
        final DrmSessionWrapper acquiredSessionWrapper = new DrmSessionWrapper(new DrmData(schemeData, isPrefetch));
        sessions.put(drmInitData, acquiredSessionWrapper);
        Log.i(TAG, "Acquiring DRM session for initial init data");
        // allowProvisioning is true only here, so only the first session may start provisioning on
        // NotProvisionedException; sessions added later go to the error state instead.
        openInternal(true, acquiredSessionWrapper.drmData);
        sessionAcquired(drmInitData);
        return acquiredSessionWrapper;
    }


    /**
     * Outstanding acquisitions counted by getSession and lowered by releaseSession; while it is
     * zero, MediaDrmHandler ignores engine events.
     */
    private int openCount;
    /**
     * Set when openCount falls to zero; the actual teardown waits for the next first acquisition
     * or for close.
     */
    private boolean pendingRelease;

    /**
     * openCount never goes below zero, and components are told of the release even when the count
     * was already zero.
     */
    public void releaseSession(DrmSession previousSession) {
        if (openCount > 0) {
            --openCount;
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                pendingRelease = true;
                Log.d(TAG, "Set session to pending release");
            }
        }
        sessionReleased(previousSession);
    }

    /**
     * Closes sessions only if something is open or a teardown is pending, then releases the
     * MediaDrm asynchronously and clears it so later key responses are dropped by onKeyResponse.
     */
    @Override
    public void close() {
        if (openCount > 0 || pendingRelease) {
            openCount = 0;
            pendingRelease = false;
            closeInternal();
        }
        if (mediaDrm != null) {
            mediaDrm.releaseAsync();
            mediaDrm = null;
        }
        sessionClosed();
    }

    /**
     * Each component is notified in turn; an exception from one is logged and does not stop the
     * others.
     */
    private void sessionAcquired(DrmInitData drmInitData) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionAcquired(drmInitData);
            } catch (Exception e) {
                Log.w(TAG, "sessionAcquired exception for " + component.getClass().getName()
                        + ": " + e);
            }
        }
    }

    /**
     * Same isolation as sessionAcquired, run once per close.
     */
    private void sessionClosed() {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionClosed();
            } catch (Exception e) {
                Log.w(TAG, "sessionClosed exception for " + component.getClass().getName()
                        + ": " + e);
            }
        }
    }

    /**
     * Run for every release, including those that did not change openCount.
     */
    private void sessionReleased(DrmSession session) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionReleased(session);
            } catch (Exception e) {
                Log.w(TAG, "sessionReleased exception for " + component.getClass().getName()
                        + ": " + e);
            }
        }
    }

    /**
     * A component failure puts every session into state 1 (STATE_ERROR), so the combined state
     * becomes an error and all wrappers report the exception.
     */
    @Override
    public void onComponentError(@NonNull DrmLicenseManagerComponent component, @NonNull Exception e) {
        for (DrmSessionWrapper wrapper : sessions.values()) {
            // error
            wrapper.drmData.state = 1;
        }
        onError(e);
    }

    /**
     * Used for acquisitions after the first: reuses a matching session or opens a new one without
     * provisioning. Unsupported data gives an error wrapper and records the error.
     */
    @NonNull
    private DrmSession maybeAddSession(@NonNull DrmInitData drmInitData, boolean isPrefetching) {
        final DrmSessionWrapper acquiredSession = maybeReuseSession(drmInitData, isPrefetching);
        if (acquiredSession != null) {
            return acquiredSession;
        } else {
            DrmSession wrapper;
            final DrmInitData.SchemeData schemeData = prepareInitData(drmInitData);

            if (schemeData == null) {
                IllegalStateException e = new IllegalStateException("Media does not support uuid: " + uuid);
                onError(e);
                wrapper = new ErrorStateDrmSessionWrapper(e);
            } else {
                final DrmSessionWrapper sessionWrapper = new DrmSessionWrapper(new DrmData(schemeData, isPrefetching));
                sessions.put(drmInitData, sessionWrapper);
                openInternal(false, sessionWrapper.drmData);
                wrapper = sessionWrapper;
            }

            return wrapper;
        }
    }

    /**
     * Finds a session by exact or equal init data. If it is missing or dead, any live session
     * whose supported KIDs include the data's KID is reused. A session found by init data that has
     * keys and is not being prefetched becomes the decrypting one, by a new MediaCrypto on API 23
     * and above or by promotion to primary below that.
     */
    @Nullable
    private DrmSessionWrapper maybeReuseSession(@NonNull DrmInitData drmInitData, boolean isPrefetching) {
        final DrmSessionWrapper drmSessionWrapper = getDrmSessionWrapper(drmInitData);
        // States 0 (released) and 1 (error) cannot be reused
        if (drmSessionWrapper == null || drmSessionWrapper.drmData.state == 1 || drmSessionWrapper.drmData.state == 0) {
            for (DrmSessionWrapper wrapper : sessions.values()) {
                if (wrapper.drmData.state != 1 && wrapper.drmData.state != 0) {
                    if (wrapper.drmData.supports(drmInitData)) {
                        Log.d(TAG, "Reuse supported session");
                        return wrapper;
                    }
                }
            }
            Log.d(TAG, "No session to reuse");
            return null;
        }
        // Only sessions that already have keys and a session id are made current here; sessions
        // still opening are returned unchanged.
        if (drmSessionWrapper.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS && drmSessionWrapper.drmData.sessionId != null) {
            if (isPrefetching) {
                Log.d(TAG, "Using existing session and do not prefetch");
            } else if (Build.VERSION.SDK_INT >= 23) {
                // API 23 and above can build a MediaCrypto for any session, while lower levels
                // need the chosen session to become primary.
                try {
                    mediaCrypto = mediaDrm.createMediaCrypto(drmSessionWrapper.drmData.sessionId);
                } catch (MediaCryptoException e) {
                    onKeysError(e, drmSessionWrapper.drmData);
                }
            } else if (this.primarySessionId != null && !Arrays.equals(drmSessionWrapper.drmData.sessionId, this.primarySessionId)) {
                // there is an active primary session...
                for (DrmSessionWrapper listenerWrapper : sessions.values()) {
                    // The old primary's wrapper is marked released and its session closed
                    // synchronously before the crypto for the new primary is created.
                    if (Arrays.equals(listenerWrapper.drmData.sessionId, this.primarySessionId)) {
                        // released
                        listenerWrapper.drmData.state = 0;
                        closeDrmSession(this.primarySessionId, true);
                        break;
                    }
                }
                // The promoted session also becomes current and stops being tracked as the
                // additional one if it was.
                this.primarySessionId = drmSessionWrapper.drmData.sessionId;
                this.sessionId = this.primarySessionId;
                if (Arrays.equals(drmSessionWrapper.drmData.sessionId, this.additionalSessionId)) {
                    this.additionalSessionId = null;
                }
                drmSessionWrapper.drmData.isSecondary = false;
                try {
                    mediaCrypto = mediaDrm.createMediaCrypto(this.primarySessionId);
                } catch (Exception e) {
                    drmSessionWrapper.drmData.state = 1;
                    onError(e);
                }
            }
        }

        Log.d(TAG, "Reuse existing session");
        return drmSessionWrapper;
    }

    /**
     * Exact key lookup first; as a fallback, a DrmInitData that differs but carries equal scheme
     * data in the same order matches, taking the first such entry in map iteration order.
     */
    private DrmSessionWrapper getDrmSessionWrapper(@NonNull DrmInitData drmInitData) {
        DrmSessionWrapper foundWrapper = this.sessions.get(drmInitData);
        // Search for an second best session
        if (foundWrapper == null) {
            for (Map.Entry<DrmInitData, DrmSessionWrapper> entry : sessions.entrySet()) {
                if (hasEqualSchemeDatas(entry.getKey(), drmInitData)) {
                    foundWrapper = entry.getValue();
                    break;
                }
            }
        }
        return foundWrapper;
    }

    /**
     * Offline download path run synchronously on the caller's thread: opens a session if none
     * exists, provisioning inline once when needed, then requests keys for the video and/or audio
     * data according to the track type.
     */
    @Override
    public void load(DrmInitData videoInitData, DrmInitData audioInitData) throws Exception {
        final ExtendedMediaDrmCallback _callback = callback;
        if (_callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }
        if (sessionId == null) {
            try {
                // The download counts as one acquisition so that MediaDrm events are not ignored
                // while it runs.
                if (openCount == 0) {
                    openCount++;
                }
                sessionId = openDrmSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            } catch (NotProvisionedException e) {
                ExoMediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
                byte[] response = _callback.executeProvisionRequest(uuid, provisionRequest);
                mediaDrm.provideProvisionResponse(response);
                sessionId = openDrmSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            }
        }
        // The key type is offline only when a non-empty offline id and a key store are available.
        int keyType = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
        Log.d(TAG, "License request key type: " + (keyType == ExoMediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));
        boolean handled = false;
        // Audio managers handle only audio data, other types handle video, and a null type handles
        // both.
        if (videoInitData != null && (type == null || type != TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with video init data");
            handled = load(videoInitData, keyType) | handled;
        }
        if (audioInitData != null && (type == null || type == TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with audio init data");
            handled = load(audioInitData, keyType) | handled;
        }
        // If nothing was loaded and there is no video data, the audio data is tried even when the
        // track type excluded it above.
        if (!handled) {
            if(videoInitData == null && audioInitData != null) {
                Log.i(TAG, "Load license with audio-only init data");
                handled = load(audioInitData, keyType);
            }
        }
        if (handled) {
            Log.i(TAG, "License data loaded");
        }
    }

    /**
     * Releases a stored offline license by sending a KEY_TYPE_RELEASE request for its key set id;
     * the key store entry is deleted only when the engine returns an empty response.
     */
    @Override
    public void remove() throws Exception {
        if (drmConfiguration == null || drmConfiguration.offlineId == null) {
            throw new IllegalStateException("DrmConfiguration must be set and contain a non-null offline id in order to remove a license.");
        }

        DrmKeyStorage keyStorage = getFromKeyStore();
        if (keyStorage == null || keyStorage.keySetId == null) {
            throw new IllegalStateException("Cannot find the key for offlineId " + drmConfiguration.offlineId + " in the KeyStore");
        }

        ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(keyStorage.keySetId, null, ExoMediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);
        byte[] response = callback.executeKeyRequest(uuid, request);
        response = mediaDrm.provideKeyResponse(keyStorage.keySetId, response);
        // The license was successfully released.
        if (response.length == 0) {
            PlayerSDK.DEFAULT_KEY_STORE.delete(drmConfiguration.offlineId);
        }
    }



    /**
     * Saves the key set id with timing data when the callback reports the server date of its last
     * request: the server-to-local offset, an absolute expiry from LicenseDurationRemaining, and
     * the wall and elapsed times after the response. Example: server time 1,000,000 ms and 3600
     * remaining give expireAtMs 1,000,000 + 3,600,000 = 4,600,000.
     */
    private void storeKeyTimingInfo(byte[] keySetId) {
        final ExtendedMediaDrmCallback _callback = callback;
        if (_callback instanceof ExtendedMediaDrmCallback) {
            final ExtendedMediaDrmCallback extendedMediaDrmCallback = (ExtendedMediaDrmCallback)_callback;
            long serverTimeAtRequest = extendedMediaDrmCallback.getServerDateForLastRequest();
            // Without a positive server date nothing is stored.
            if (serverTimeAtRequest > 0) {
                long localTimeAfterResponse = System.currentTimeMillis();
                long elapsedRealtimeAfterResponse = SystemClock.elapsedRealtime();
                // Example: local time 10,500 ms after a request dated 10,000 ms gives an offset of
                // 500.
                long serverToLocalOffset = localTimeAfterResponse - serverTimeAtRequest;
                Log.i(TAG, "serverToLocalOffset: " + serverToLocalOffset);
                Map<String, String> keyStatus = queryKeyStatus();
                String licenseDurationRemainingKey = "LicenseDurationRemaining";
                String licenseDurationRemainingString = keyStatus.get(licenseDurationRemainingKey);
                if (licenseDurationRemainingString != null) {
                    try {
                        final long maybeUpdatedLicenseDurationRemaining =
                            maybeUpdateLicenseDurationRemaining(Long.parseLong(licenseDurationRemainingString), keyStatus);
                        // A remaining duration at or above the bound, such as the Long.MAX_VALUE
                        // from maybeUpdateLicenseDurationRemaining, stores Long.MAX_VALUE, since
                        // multiplying it by 1000 would overflow.
                        final long expireAtMs =
                            maybeUpdatedLicenseDurationRemaining < serverTimeAtRequest + Long.MAX_VALUE / 1000
                                ? serverTimeAtRequest + maybeUpdatedLicenseDurationRemaining * 1000
                                : Long.MAX_VALUE;
                        addToKeyStore(
                                new DrmKeyStorage(
                                        keySetId,
                                        serverToLocalOffset,
                                        expireAtMs,
                                        localTimeAfterResponse,
                                        elapsedRealtimeAfterResponse,
                                        (byte) 0
                                )
                        );

                    } catch (NumberFormatException e) {
                        // An unparsable duration skips storage and is only logged.
                        Log.w(TAG, "Could not parse LicenseDurationRemaining, " + e);
                    }
                }
            }
        }
    }

    /**
     * A zero remaining duration on an Offline license that still allows play is read as unlimited
     * and becomes Long.MAX_VALUE; any other value is returned unchanged.
     */
    private long maybeUpdateLicenseDurationRemaining(long licenseDurationRemaining,
                                                     @NonNull Map<String, String> keyStatus) {
        if (licenseDurationRemaining == 0) {
            final String licenseType = keyStatus.get("LicenseType");
            if ("Offline".equals(licenseType)) {
                final String playAllowed = keyStatus.get("PlayAllowed");
                if (playAllowed != null && Boolean.parseBoolean(playAllowed)) {
                    licenseDurationRemaining = Long.MAX_VALUE;
                    Log.w(TAG, "Updated license duration remaining to " + Long.MAX_VALUE);
                }
            }
        }
        return licenseDurationRemaining;
    }

    /**
     * Requests keys for one init data in the current session on the caller's thread and tries to
     * store the result. It returns false only when there is no callback or no usable init data, so
     * a failed store still counts as handled.
     */
    private boolean load(DrmInitData drmInitData, int keyType) throws Exception {
        final ExtendedMediaDrmCallback _callback = callback;
        if (_callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }

        DrmInitData.SchemeData initData = prepareInitData(drmInitData);
        if (initData == null) {
            Log.e(TAG, "Unable to store offline key: no init data found!");
            return false;
        }

        List<DrmInitData.SchemeData> initDatas = new ArrayList<>();
        initDatas.add(initData);
        ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, initDatas, keyType, optionalKeyRequestParameters);
        byte[] response = _callback.executeKeyRequest(uuid, request);
        byte[] keySetId = this.mediaDrm.provideKeyResponse(sessionId, response);

        // Listeners hear of the loaded keys before storage is attempted.
        playerController.getPlayerListeners().fireLicenseKeysLoaded();
        boolean success = storeOfflineKey(keySetId);
        if (!success) {
            Log.e(TAG, "Failed to store license");
        }
        return true;
    }

    /**
     * Returns scheme data for this manager's scheme, converting from the other scheme when needed:
     * a Widevine header is generated from the PlayReady KID and merchant, or a PlayReady header
     * from Widevine data and the license URL. The result is then unwrapped from its PSSH box where
     * the platform expects raw data.
     */
    private DrmInitData.SchemeData prepareInitData(DrmInitData drmInitData) {
        DrmInitData.SchemeData initData = schemeData(drmInitData, uuid);
        if (initData == null && uuid.equals(SdkConsts.WIDEVINE_UUID)) {
            final DrmInitData.SchemeData playreadySchemeData = schemeData(drmInitData, SdkConsts.PLAYREADY_UUID);
            if (playreadySchemeData != null) {
                final byte[] data = playreadySchemeData.data;
                byte[] playreadyData = PsshAtomUtil.parseSchemeSpecificData(data, SdkConsts.PLAYREADY_UUID);
                // Scheme data that is not a PSSH box is used as it is.
                if (playreadyData == null) {
                    playreadyData = data;
                }
                final UUID kidFromPlayreadySchemeData = DrmUtils.getKIDFromPlayreadySchemeData(playreadyData);
                Log.i(TAG, "Generating Widevine Header for KID: " + kidFromPlayreadySchemeData);
                // Without a DrmTodayConfiguration a fixed merchant name is used.
                final byte[] drmHeader = DrmUtils.generateWidvineCencHeader(kidFromPlayreadySchemeData, drmTodayConfiguration == null ? "branovex" : drmTodayConfiguration.merchant);
                final byte[] psshBox = PsshAtomUtil.buildPsshAtom(SdkConsts.WIDEVINE_UUID, drmHeader);
                initData = new DrmInitData.SchemeData(uuid, playreadySchemeData.mimeType, psshBox);
            }
        } else if (initData == null && uuid.equals(SdkConsts.PLAYREADY_UUID)) {
            DrmInitData.SchemeData widevineSchemeData = schemeData(drmInitData, SdkConsts.WIDEVINE_UUID);
            if (widevineSchemeData != null) {
                Log.i(TAG, "Generating Playready header");
                byte[] data = PsshAtomUtil.parseSchemeSpecificData(widevineSchemeData.data, SdkConsts.WIDEVINE_UUID);
                if (data == null) {
                    data = widevineSchemeData.data;
                }
                data = DrmUtils.generatePlayreadyHeader(data, drmConfiguration.url);
                if (data == null) {
                    Log.w(TAG, "Unable to create Playready header from Widevine data!");
                } else {
                    data = PsshAtomUtil.buildPsshAtom(SdkConsts.PLAYREADY_UUID, data);
                    initData = new DrmInitData.SchemeData(uuid, widevineSchemeData.mimeType, data);
                }
            }
        }

        if (initData == null) {
            return null;
        }

        // Before API 21 Widevine gets the bare header instead of the whole PSSH box.
        if (Util.SDK_INT < 21 && SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            byte[] rawData = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.WIDEVINE_UUID);
            if (rawData != null) {
                initData = new DrmInitData.SchemeData(uuid, initData.mimeType, rawData);
            }
        }

        // PlayReady on devices matching this manufacturer and model prefix also gets the bare
        // scheme-specific data.
        if (SdkConsts.PLAYREADY_UUID.equals(uuid) && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            byte[] rawData = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.PLAYREADY_UUID);
            if (rawData != null) {
                initData = new DrmInitData.SchemeData(uuid, initData.mimeType, rawData);
            }
        }

        // KID extraction here is only logged; a failure does not change the returned data.
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            byte[] data = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.WIDEVINE_UUID);
            if (data == null) {
                data = initData.data;
            }
            try {
                UUID kid = DrmUtils.getKIDFromWidevineHeader(data);
                if (kid == null) {
                    Log.w(TAG, "Unable to extract KID from Widevine header!");
                } else {
                    Log.i(TAG, "Widevine KID: " + kid.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Unable to read Widevine KID: " + e.getMessage());
            }
        }

        return initData;
    }

    /**
     * Opens the session a DrmData will use and posts its key request. With a primary present and
     * rotation or prefetch on, a secondary session is opened; otherwise the primary is replaced
     * and a new MediaCrypto created. NotProvisionedException starts provisioning only when
     * allowed.
     */
    private void openInternal(boolean allowProvisioning, DrmData drmData) {
        Log.d(TAG, "Open session");
        try {
            // Fetch a secondary session to perform the key exchange so that we can continue playing
            // the primary session
            if (primarySessionId != null && (keyRotationEnabled || drmData.prefetching.get())) {
                drmData.sessionId = openDrmSession();
                drmData.isSecondary = true;
            } else {
                // First synchronously close any existing session (no-op if none exists).
                if (primarySessionId != null) {
                    closeDrmSession(primarySessionId, true);
                }

                primarySessionId = openDrmSession();
                mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);
                drmData.sessionId = primarySessionId;
                sessionId = drmData.sessionId;
            }
            // STATE_OPENED means the session exists but its keys are still pending.
            drmData.state = DrmSession.STATE_OPENED;

            postKeyRequest(drmData, optionalKeyRequestParameters);
        } catch (NotProvisionedException e) {
            // The session stays in STATE_OPENING so that postKeyRequest() reopens it once
            // provisioning completes.
            if (allowProvisioning) {
                drmData.state = DrmSession.STATE_OPENING;
                postProvisionRequest();
            } else {
                drmData.state = 1;
                onError(e);
            }
        } catch (Exception e) {
            drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Every open goes through here so that openSessionCounter stays matched with closeDrmSession.
     */
    private byte[] openDrmSession() throws MediaDrmException {
        openSessionCounter++;
        final byte[] sessionId = mediaDrm.openSession();
        Log.d(TAG, "Opened DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        return sessionId;
    }

    /**
     * sync selects the engine's blocking close; teardown uses the asynchronous one.
     */
    private void closeDrmSession(byte[] sessionId, boolean sync) {
        openSessionCounter--;
        if (sync) {
            mediaDrm.closeSessionSync(sessionId);
            Log.d(TAG, "Closed (sync) DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        } else {
            mediaDrm.closeSession(sessionId);
            Log.d(TAG, "Closing (Async) DRM session " + sessionId2String(sessionId) + " Open sessions: " + openSessionCounter);
        }
    }

    /**
     * Tears down everything set up by getSession: pending messages on all handlers, the request
     * thread, each tracked session, the MediaCrypto, the last error, the callback's state and the
     * restored offline id. The MediaDrm and the playback looper stay.
     */
    private void closeInternal() {
        Log.d(TAG, "Close DRM session manager");
        if (mediaDrmHandler != null) {
            mediaDrmHandler.removeCallbacksAndMessages(null);
        }
        if (postResponseHandler != null) {
            postResponseHandler.removeCallbacksAndMessages(null);
        }

        if (postRequestHandler != null) {
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
        }
        if (requestHandlerThread != null) {
            requestHandlerThread.quit();
            requestHandlerThread = null;
        }

        for (Map.Entry<DrmInitData, DrmSessionWrapper> entry : sessions.entrySet()) {
            final DrmData drmData = entry.getValue().drmData;
            if (drmData.sessionId != null) {
                // Reference comparison: wrappers holding the very arrays stored as primary or
                // additional are skipped here, and those sessions are closed once below.
                if (drmData.sessionId != additionalSessionId && drmData.sessionId != primarySessionId) {
                    // Released and failed sessions are not closed again.
                    if (drmData.state != 1 && drmData.state != 0) {
                        Log.d(TAG, "Closing additional session " + sessionId2String(drmData.sessionId));
                        closeDrmSession(drmData.sessionId, false);
                    }
                }
            }
        }
        sessions.clear();

        mediaCrypto = null;
        lastException = null;

        if (additionalSessionId != null) {
            Log.d(TAG, "Closing secondary session " + sessionId2String(additionalSessionId));
            closeDrmSession(additionalSessionId, false);
            additionalSessionId = null;
        }
        if (primarySessionId != null) {
            Log.d(TAG, "Closing Primary session " + sessionId2String(primarySessionId));
            closeDrmSession(primarySessionId, false);
            primarySessionId = null;
        }
        if (callback != null) {
            if (callback instanceof ExtendedMediaDrmCallback) {
                callback.reset();
            }
        }
        restoredOfflineId = null;
    }

    /**
     * Provisioning runs through ProvisioningManager; both outcomes are posted to the playback
     * looper as MSG_PROVISION and dropped if that thread has ended.
     */
    private void postProvisionRequest() {
        ProvisioningManager.sendProvisionRequest(uuid, mediaDrm, callback, new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onError(Exception e) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, e).sendToTarget();
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, response).sendToTarget();
                }
            }
        });
    }

    /**
     * A null response goes straight on to the key requests, an exception is recorded as the error,
     * and bytes are handed to the engine first. Only DeniedByServerException from that step is
     * caught.
     */
    private void onProvisionResponse(Object response) {
        if (response == null) {
            postKeyRequest();
        } else if (response instanceof Exception) {
            onError((Exception) response);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response);
                postKeyRequest();
            } catch (DeniedByServerException e) {
                onError(e);
            }
        }
    }

    /**
     * Skips the network when offline keys can be restored; otherwise the request is built on this
     * thread and handed to the request thread as MSG_KEYS.
     */
    private void postKeyRequest(DrmData drmData, HashMap<String, String> keyRequestParameters) {
        try {
            if (maybeRestoreOfflineKey(drmData)) {
                return;
            }

            int keyType = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;

            final RequestWrapper requestWrapper = RequestWrapper.createKeyRequest(mediaDrm, drmData, keyType, keyRequestParameters);
            postRequestHandler.obtainMessage(MSG_KEYS, requestWrapper).sendToTarget();
        } catch (NotProvisionedException e) {
            onKeysError(e, drmData);
        }
    }

    /**
     * Runs after provisioning and on EVENT_KEY_REQUIRED: sessions still opening are requested
     * again or reopened, and keyed sessions forget their supported KIDs and request keys again.
     * Opened, released and failed sessions are left alone.
     */
    private void postKeyRequest() {
        for (DrmSessionWrapper listener : sessions.values()) {
            if (listener.drmData.state == DrmSession.STATE_OPENING) {
                // Provisioning has completed so open or reopen the session and respond to the
                // key request if there is one created.
                if (listener.drmData.sessionId != null) {
                    postKeyRequest(listener.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, listener.drmData);
                }
            } else if (listener.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS) {
                // After a key rotation we potentially got a new session and now need to request the new key.
                Log.i(TAG, "Requesting license after license renewal");
                // Clearing the KIDs keeps this session from covering other init data until the new
                // response reports them.
                if (listener.drmData.supportedKids != null) {
                    Log.d(TAG, "Clear supported KIDs for existing session");
                    listener.drmData.supportedKids.clear();
                }
                if (listener.drmData.sessionId != null) {
                    postKeyRequest(listener.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, listener.drmData);
                }
            }
        }
    }

    private boolean maybeRestoreOfflineKey(DrmData drmData) {
        if (isOfflineSupported()) {
            // Keys for this id were already restored, so this DrmData is marked keyed without a
            // request, and a secondary session opened for it is closed as unneeded.
            if (restoredOfflineId != null && restoredOfflineId.equals(drmConfiguration.offlineId)) {
                drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;
                if (drmData.isSecondary) {
                    closeDrmSession(drmData.sessionId, false);
                }
                return true;
            }
            // getKeyStore() is non-null here because isOfflineSupported checked it.
            DrmKeyStorage storage = getKeyStore().get(drmConfiguration.offlineId);
            if (storage == null) {
                return false;
            }
            try {
                // Keys are restored into the current session, not into the DrmData's own session.
                mediaDrm.restoreKeys(sessionId, storage.keySetId);
                drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;
                restoredOfflineId = drmConfiguration.offlineId;
                Log.d(TAG, "Restored keys for " + drmConfiguration.offlineId);

                for (Map.Entry<String, String> entry : queryKeyStatus().entrySet()) {
                    Log.i(TAG, "License Key Status for restored Offline License: " + entry.getKey() + " -> " + entry.getValue());
                }

                playerController.getPlayerListeners().fireLicenseKeysLoaded();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Offline handling needs a configuration with a non-empty offline id and an available key
     * store.
     */
    private boolean isOfflineSupported() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() && getKeyStore() != null;
    }

    /**
     * Runs on the request thread and performs the blocking license exchange so the playback thread
     * does not wait on the network.
     */
    @SuppressLint("HandlerLeak")
    private class PostKeyRequestHandler extends Handler {

        public PostKeyRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            final RequestWrapper requestWrapper = (RequestWrapper) msg.obj;
            // we search for a supported session
            DrmInitData.SchemeData schemeData = requestWrapper.drmData.schemeData;
            // Skips the exchange when a live session's supported KIDs already cover this scheme
            // data.
            for (DrmSessionWrapper listener : sessions.values()) {
                if (listener.drmData.state != 1 && listener.drmData.state != 0) {
                    if (listener.drmData.supports(schemeData)) {
                        // Already covered by a session, let the playback thread close the redundant one
                        postResponseHandler.obtainMessage(MSG_CLOSE_SESSION, requestWrapper.drmData).sendToTarget();
                        return;
                    }
                }
            }

            Object response = null;
            try {
                // Only MSG_KEYS performs a request; any other code records a RuntimeException as
                // the response.
                switch (msg.what) {
                    case MSG_PROVISION:
                    default:
                        throw new RuntimeException();
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, requestWrapper.keyRequest);
                }
            } catch (Exception e) {
                response = e;
            }
            // Results are posted only while the playback thread is alive; the response is either
            // the license bytes or the caught exception.
            if (playbackLooper.getThread().isAlive()) {
                requestWrapper.responseData = response;
                if (callback instanceof ExtendedMediaDrmCallback) {
                    // The KIDs this response covers are recorded so later init data can reuse the
                    // session.
                    requestWrapper.drmData.supportedKids = ((ExtendedMediaDrmCallback) callback).getSupportedKeyIdsForLastRequest();
                }
                postResponseHandler.obtainMessage(msg.what, requestWrapper).sendToTarget();
            }
        }
    }

    /**
     * Playback-thread side of the exchange: applies provisioning and key responses and closes
     * redundant secondary sessions.
     */
    @SuppressLint("HandlerLeak")
    private class PostResponseHandler extends Handler {

        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((RequestWrapper) msg.obj);
                    break;
                case MSG_CLOSE_SESSION:
                    DrmData drmData = (DrmData)msg.obj;
                    // Only secondary sessions are closed; the DrmData is then marked keyed because
                    // another session already holds keys that cover it.
                    if (mediaDrm != null && drmData.sessionId != null && drmData.isSecondary) {
                        Log.d(TAG, "Closing stale DRM session");
                        closeDrmSession(drmData.sessionId, true);
                        drmData.sessionId = null;
                        drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;
                    }
                    break;
            }
        }
    }

    /**
     * Handles engine events on the playback looper while at least one acquisition is outstanding;
     * vendor-defined events are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class MediaDrmHandler extends Handler {

        public MediaDrmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (openCount == 0) {
                return;
            }
            switch (msg.what) {
                case ExoMediaDrm.EVENT_PROVISION_REQUIRED:
                    postProvisionRequest();
                    break;
                case ExoMediaDrm.EVENT_KEY_EXPIRED:
                    onError(new KeysExpiredException());
                    break;
                case ExoMediaDrm.EVENT_KEY_REQUIRED:
                    postKeyRequest();
                    break;
                case android.media.MediaDrm.EVENT_VENDOR_DEFINED:
                    break;
            }
        }

    }

    /**
     * Feeds the license response to the engine for the request's session, stores it for offline
     * use if configured, and marks the session keyed. A secondary session then takes the place of
     * the previous additional one and, unless it was prefetched, becomes current.
     */
    private void onKeyResponse(RequestWrapper requestWrapper) {
        if (mediaDrm == null) {
            // The session has been closed.
            return;
        }
        if (requestWrapper.responseData instanceof Exception) {
            onKeysError((Exception) requestWrapper.responseData, requestWrapper.drmData);
            return;
        }
        try {
            Log.d(TAG, "Received Key-Response for session " + sessionId2String(requestWrapper.drmData.sessionId));
            final byte[] keySetId = mediaDrm.provideKeyResponse(requestWrapper.drmData.sessionId, (byte[]) requestWrapper.responseData);
            if (isOfflineSupported()) {
                Log.i(TAG, "Offline storage requested. Trying to store license.");
                boolean success = storeOfflineKey(keySetId);
                if (!success) {
                    Log.e(TAG, "Failed to store license");
                }
            }
            requestWrapper.drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;
            if (requestWrapper.drmData.isSecondary) {
                // getAndSet consumes the prefetch flag, so a later response for the same DrmData
                // is treated as a normal one.
                boolean isPrefetching = requestWrapper.drmData.prefetching.getAndSet(false);
                // Close any stale sessions (unless we had prefetched it!)
                if (!isPrefetching && additionalSessionId != null) {
                    // The previous additional session's wrapper is marked released before its
                    // session is closed asynchronously.
                    for (DrmSessionWrapper listener : sessions.values()) {
                        if (Arrays.equals(listener.drmData.sessionId, additionalSessionId)) {
                            // released
                            listener.drmData.state = 0;
                            break;
                        }
                    }
                    closeDrmSession(additionalSessionId, false);
                }
                // Set the secondary session as the current session
                additionalSessionId = requestWrapper.drmData.sessionId;

                // Switch to new key-session if not doing a prefetch
                if (!isPrefetching) {
                    sessionId = additionalSessionId;
                    // Switching the session of the media crypto requires API 23
                    if (Build.VERSION.SDK_INT >= 23) {
                        mediaCrypto = mediaDrm.createMediaCrypto(additionalSessionId);
                    }
                }
            }

            // Key status is read from the current session, which after a prefetch is still the
            // previous one.
            for (Map.Entry<String, String> entry : queryKeyStatus().entrySet()) {
                Log.i(TAG, "License Key Status: " + entry.getKey() + " -> " + entry.getValue());
            }

            playerController.getPlayerListeners().fireLicenseKeysLoaded();
        } catch (Exception e) {
            onKeysError(e, requestWrapper.drmData);
        }
    }

    /**
     * Returns false without a key set id, without offline support, or when Widevine key status
     * sets PersistAllowed to anything but True; a missing PersistAllowed entry allows storage. It
     * returns true even when storeKeyTimingInfo saves nothing.
     */
    private boolean storeOfflineKey(byte[] keySet) {
        if (keySet == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }
        if (!isOfflineSupported()) {
            Log.e(TAG, "Unable to store offline key: no offline storage supported! Offline ID: " + (drmConfiguration != null && drmConfiguration.offlineId != null ? drmConfiguration.offlineId : "<not-specified>") + " KeyStore: "  + (getKeyStore() != null ? "yes" : "no"));
            return false;
        }
        // Check if persistable flag is set
        boolean licenseAllowsPersist = true;
        // HACK: Only for WV we query the key statuses
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            final Map<String, String> keyStatus = mediaDrm.queryKeyStatus(sessionId);
            if (keyStatus.containsKey("PersistAllowed") && !keyStatus.get("PersistAllowed").equalsIgnoreCase("True")) {
                licenseAllowsPersist = false;
            }
        }

        final boolean noOfflineStorage = !licenseAllowsPersist;

        if (noOfflineStorage) {
            Log.e(TAG, "Unable to store offline key: Widevine license does not permit storage!");
            return false;
        }

        storeKeyTimingInfo(keySet);
        for (Map.Entry<String, String> entry : queryKeyStatus().entrySet()) {
            Log.i(TAG, "License Key Status for stored License: " + entry.getKey() + " -> " + entry.getValue());
        }

        return true;
    }

    /**
     * All offline licenses share the SDK's default key store.
     */
    private KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    private void addToKeyStore(DrmKeyStorage drmKeyStorage) {
        Log.d(TAG, "Storing key set ID for " + drmConfiguration.offlineId);
        getKeyStore().add(drmConfiguration.offlineId, drmKeyStorage);
    }

    private DrmKeyStorage getFromKeyStore() {
        final KeyStore keyStore = getKeyStore();
        return keyStore.get(drmConfiguration.offlineId);
    }

    /**
     * NotProvisionedException returns the session to STATE_OPENING and starts provisioning; any
     * other failure puts it into state 1 and records the exception.
     */
    private void onKeysError(Exception e, DrmData drmData) {
        if (e instanceof NotProvisionedException) {
            drmData.state = DrmSession.STATE_OPENING;
            postProvisionRequest();
        } else {
            drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Only the latest error is kept, and all wrappers share it through getError.
     */
    private void onError(Exception e) {
        synchronized (this) {
            this.lastException = new DrmSession.DrmSessionException(e);
        }
    }

    /**
     * Carries a key request from the playback thread to the request thread and its result back;
     * responseData is written on the request thread before the message is posted.
     */
    private static class RequestWrapper {
        final ExoMediaDrm.KeyRequest keyRequest;
        final DrmData drmData;
        Object responseData;
        final HashMap<String, String> optionalKeyRequestParameters;
        final int keyType;

        private RequestWrapper(ExoMediaDrm.KeyRequest keyRequest, DrmData drmData, HashMap<String, String> optionalKeyRequestParameters, int keyType) {
            this.keyRequest = keyRequest;
            this.drmData = drmData;
            this.optionalKeyRequestParameters = optionalKeyRequestParameters;
            this.keyType = keyType;
        }

        /**
         * Builds the request on the calling thread from the DrmData's session and scheme data, so
         * NotProvisionedException surfaces before anything is posted.
         */
        static RequestWrapper createKeyRequest(BranovexMediaDrm mediaDrm, DrmData drmData, int keyType, HashMap<String, String> optionalKeyRequestParameters)
                throws NotProvisionedException {
            List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
            schemeDatas.add(drmData.schemeData);
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(drmData.sessionId, schemeDatas, keyType, optionalKeyRequestParameters);
            return new RequestWrapper(keyRequest, drmData, optionalKeyRequestParameters, keyType);
        }
    }

    /**
     * Replaces the configuration used for offline ids and header generation, and passes it on when
     * the callback accepts configuration updates.
     */
    void updateConfig(DrmConfiguration drmConfiguration) {
        this.drmConfiguration = drmConfiguration;
        final ExtendedMediaDrmCallback _callback = callback;
        if (_callback instanceof DrmConfigurationCallback) {
            ((DrmConfigurationCallback) _callback).updateDrmConfiguration(this.drmConfiguration);
        }
    }

    /**
     * Per-init-data record: its MediaDrm session, whether it is secondary, the prefetch flag, the
     * KIDs its last response covers, and its state in DrmSession constants, with 0 for released
     * and 1 for error.
     */
    class DrmData {
        @Nullable
        byte[] sessionId;
        boolean isSecondary;
        /**
         * Read and cleared with compareAndSet and getAndSet, so the flag is consumed once.
         */
        final AtomicBoolean prefetching;
        @Nullable
        List<UUID> supportedKids;
        @NonNull
        DrmInitData.SchemeData schemeData;
        int state;

        DrmData(@NonNull DrmInitData.SchemeData schemeData, boolean prefetching) {
            this.schemeData = schemeData;
            this.state = DrmSession.STATE_OPENING;
            this.prefetching = new AtomicBoolean(prefetching);
        }

        /**
         * Linear search of the KIDs reported for the last key response; false when none were
         * reported.
         */
        public boolean supports(UUID drmUUID) {
            if (drmUUID != null && this.supportedKids != null) {
                for (UUID supportedKid : supportedKids) {
                    if (drmUUID.equals(supportedKid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean supports(DrmInitData drmInitData) {
            final DrmInitData.SchemeData data = schemeData(drmInitData, uuid);
            return supports(data);
        }

        /**
         * Extracts the KID from the PSSH data in this scheme's format and checks it against
         * supportedKids; data whose KID cannot be read is not supported.
         */
        public boolean supports(DrmInitData.SchemeData data) {
            if (data != null && supportedKids != null) {
                UUID kid = null;
                if (uuid.equals(SdkConsts.WIDEVINE_UUID)) {
                    byte[] pssh = DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, data.data);
                    if (pssh != null) {
                        UUID trackGroupKid = DrmUtils.getKIDFromWidevineHeader(pssh);
                        if (trackGroupKid != null) {
                            kid = trackGroupKid;
                        }
                    }
                } else if (uuid.equals(SdkConsts.PLAYREADY_UUID)) {
                    byte[] playreadyData = DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, data.data);
                    if (playreadyData != null) {
                        final UUID playreadySchemeUUID = DrmUtils.getKIDFromPlayreadySchemeData(playreadyData);
                        if (playreadySchemeUUID != null) {
                            kid = playreadySchemeUUID;
                        }
                    }
                }
                return supports(kid);
            }
            return false;
        }
    }

    /**
     * DrmSession handed to the player. State, error, crypto and key status come from the manager
     * as a whole, not from this wrapper's own DrmData.
     */
    final class DrmSessionWrapper implements DrmSession {
        @NonNull
        final DrmData drmData;

        DrmSessionWrapper(@NonNull DrmData drmData) {
            this.drmData =  drmData;
        }

        @Override
        public UUID getSchemeUuid() {
            return uuid;
        }

        /**
         * Acquisition is already counted in getSession, so acquire does nothing.
         */
        @Override
        public void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
        }

        /**
         * Each release lowers the manager's acquisition count through releaseSession.
         */
        @Override
        public void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            releaseSession(this);
        }

        @Override
        public int getState() {
            return BranovexDrmSessionManager.this.getState();
        }

        /**
         * Lets callers ask whether a specific KID is already keyed.
         */
        public int getState(byte[] sessionKey) {
            return BranovexDrmSessionManager.this.getState(sessionKey);
        }

        @Override
        public DrmSessionException getError() {
            return BranovexDrmSessionManager.this.getError();
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return BranovexDrmSessionManager.this.getMediaCrypto();
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return BranovexDrmSessionManager.this.queryKeyStatus();
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return BranovexDrmSessionManager.this.getOfflineLicenseKeySetId();
        }
    }

    /**
     * Returned when a session cannot be created: it always reports state 1 with its own error and
     * no crypto, and its release does nothing because getSession has already undone the count.
     */
    final class ErrorStateDrmSessionWrapper implements DrmSession {
        @NonNull
        final DrmSessionException error;

        ErrorStateDrmSessionWrapper(@NonNull Exception e) {
            this.error = new DrmSessionException(e);
        }

        @Override
        public UUID getSchemeUuid() {
            return uuid;
        }

        @Override
        public void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
        }

        @Override
        public void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            
        }

        @Override
        public int getState() {
            // error
            return 1;
        }

        public int getState(byte[] sessionKey) {
            return getState();
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return null;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return null;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }
    }

    /**
     * Key expiry is recorded at once on whatever thread the engine calls; other events are
     * forwarded to MediaDrmHandler, or logged and dropped before the first acquisition or after
     * the playback thread ends.
     */
    private class MediaDrmEventListener implements ExoMediaDrm.OnEventListener {

        @Override
        public void onEvent(ExoMediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
            if (event == ExoMediaDrm.EVENT_KEY_EXPIRED) {
                onError(new KeysExpiredException());
                return;
            }
            if (playbackLooper == null || mediaDrmHandler == null || !playbackLooper.getThread().isAlive()) {
                if (event == ExoMediaDrm.EVENT_PROVISION_REQUIRED) {
                    Log.i(TAG, "Ignoring EVENT_PROVISION_REQUIRED event in MediaDrmEventListener");
                } else {
                    Log.w(TAG, "Unexpected event in MediaDrmEventListener: " + event);
                }
                return;
            }

            mediaDrmHandler.sendEmptyMessage(event);
        }

    }

    /**
     * Widevine manager without optional key request parameters.
     */
    public static BranovexDrmSessionManager newWidevineInstance(
            PlayerController playerController,
            DrmConfiguration drmConfiguration,
            TrackRendererPlugin.Type type
    )
        throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(
                SdkConsts.WIDEVINE_UUID,
                playerController,
                drmConfiguration,
                null,
                type
        );
    }

    /**
     * PlayReady manager without optional key request parameters.
     */
    public static BranovexDrmSessionManager newPlayreadyInstance(
            PlayerController playerController,
            DrmConfiguration drmConfiguration,
            TrackRendererPlugin.Type type
    )
            throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(
                SdkConsts.PLAYREADY_UUID,
                playerController,
                drmConfiguration,
                null,
                type
        );
    }

    /**
     * Formats each byte as two uppercase hex digits for logs; for example, bytes 0x0A and 0xFF
     * give 0AFF.
     */
    private static String sessionId2String(byte[] sessionId) {
        StringBuilder session2String = new StringBuilder();
        for (byte b : sessionId) {
            session2String.append(String.format("%02X" , b));
        }
        return session2String.toString();
    }
}
