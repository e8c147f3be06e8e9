/*
 * Serves as both the ExoPlayer DRM session manager and the one DRM session it hands out, and
 * fetches an OMA license through native code set up from a DrmTodayConfiguration. acquireSession
 * counts users. For the first one it starts a background GetLicenseTask, whose result becomes the
 * state on the main thread. load runs the same fetch on the calling thread and then stores a key
 * set ID for offline use. state, openCount, pendingRelease and licenseTask are updated under
 * stateLock by the session methods and onPostExecute. The native instance is created in the
 * constructor and freed in finalize.
 */
package com.branovex.sdk.oma;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.io.IOException;
import java.util.UUID;
import java.util.HashMap;
import java.util.Map;

final class OmaDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto>, DrmSession {
    private final static String TAG = "OmaDrmSessionManager";
    private final PlayerController playerController;
    private final DrmTodayConfiguration drmConfiguration;
    /**
     * Holds DrmSession state values. 0 and 1 are logged as Closed and Error, and
     * STATE_OPENED_WITH_KEYS means the native license load returned normally.
     */
    private int state;
    private GetLicenseTask licenseTask;
    private long handle;
    /**
     * The last failure recorded by GetLicenseTask; getError wraps whatever is stored here.
     */
    private DrmTodayException error;
    /**
     * Number of acquisitions not yet matched by a release; releaseSession keeps it from going
     * below zero.
     */
    private int openCount;
    private final Object stateLock = new Object();
    /**
     * Set when the last user releases. The current license state is kept, so the next acquire
     * reuses it without a new fetch; close clears the flag and resets the state.
     */
    private boolean pendingRelease;

    /**
     * The native instance is created before the manager registers with the player controller. A
     * timeout of -1 in the network configuration leaves OmaPlugin's current value unchanged.
     */
    public OmaDrmSessionManager(DrmTodayConfiguration drmConfiguration, PlayerController playerController) {
        this.playerController = playerController;
        this.state = 0;
        this.drmConfiguration = drmConfiguration;
        createInstance();

        if (playerController != null) {
            playerController.registerDrmSession(this);
            if (playerController.getNetworkConfiguration().drmConnectionTimeoutMs != -1) {
                OmaPlugin.setHttpConnectionTimeoutMs(playerController.getNetworkConfiguration().drmConnectionTimeoutMs);
            }
            if (playerController.getNetworkConfiguration().drmReadTimeoutMs != -1) {
                OmaPlugin.setHttpReadTimeoutMs(playerController.getNetworkConfiguration().drmReadTimeoutMs);
            }
        }
    }

    /**
     * Starts an asynchronous fetch only from state 0; callers hold stateLock. The task's result
     * replaces the state later in onPostExecute.
     */
    private void open() {
        if (this.state == 0) {
            this.state = 2;
            Log.d(TAG, "Updating OMA license state to "+ stateToString(this.state));
            licenseTask = new GetLicenseTask();
            licenseTask.execute();
        }
    }

    /**
     * Resets the state to 0 and cancels any running task, interrupting it. A cancelled AsyncTask
     * skips onPostExecute and runs onCancelled instead.
     */
    private void closeInternal() {
        if (state != 0) {
            this.state = 0;
            Log.d(TAG, "Updating OMA license state to "+ stateToString(this.state));
            if (licenseTask != null) {
                licenseTask.cancel(true);
            }
        }
    }

    /**
     * Runs the license fetch on the calling thread while holding stateLock, so other session calls
     * block until the native load finishes. The fetch result becomes the state directly. A failure
     * leaves state 1 with error set and does not throw. On success, listeners are notified and the
     * key set ID is stored under offlineId.
     */
    @Override
    public void load(DrmInitData drmInitData, DrmInitData secondaryDrmInitData) throws Exception {
        synchronized (stateLock) {
            this.state = 2;
            Log.d(TAG, "Updating OMA license state to "+ stateToString(this.state));
            licenseTask = new GetLicenseTask();
            this.state = licenseTask.doInBackground();
            licenseTask = null;
            Log.i(TAG, "License data loaded");

            if (this.state == DrmSession.STATE_OPENED_WITH_KEYS) {
                this.playerController.getPlayerListeners().fireLicenseKeysLoaded();

                // A failed store is only logged; the keys stay loaded and load returns normally.
                if (!storeOfflineKey(getKeySetId())) {
                    Log.e(TAG, "Failed to store license");
                }
            }
        }
    }

    @Override
    public void remove() throws Exception {
        throw new UnsupportedOperationException("License removal for OMA not currently supported.");
    }

    @Override
    public byte[] getOfflineLicenseKeySetId() {
        // Returns null when there is no key store or offlineId; otherwise it returns the key set
        // ID stored for that offline ID.
        final KeyStore keyStore = getKeyStore();
        if (keyStore != null && drmConfiguration.offlineId != null) {
            final DrmKeyStorage item = keyStore.get(drmConfiguration.offlineId);
            return item.keySetId;
        } else {
            return null;
        }
    }

    @Override
    public void close() {
        synchronized (stateLock) {
            // Acts only while someone holds the session or a release is pending, so a second close
            // does nothing. Both counters are reset before closeInternal cancels any fetch.
            if (openCount > 0 || pendingRelease) {
                openCount = 0;
                pendingRelease = false;
                Log.d(TAG, "Closing all sessions, open count is "+openCount);

                closeInternal();
            }
        }
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        return new HashMap<>();
    }

    @Override
    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * The key set ID is ignored; there is one session, so every ID reports the same state.
     */
    public int getState(byte[] keySetId) {
        return getState();
    }

    @Override
    public FrameworkMediaCrypto getMediaCrypto() {
        return null;
    }

    public boolean canAcquireSession(@NonNull DrmInitData drmInitData) {
        return true;
    }

    @Override
    public DrmSessionException getError() {
        // Builds a new exception on each call around the stored error, which is null if no fetch
        // has failed.
        return new DrmSessionException(this.error);
    }



    /**
     * Returns this same object for every request. The first acquirer starts a fetch, and an
     * acquire while a release is pending cancels that release and keeps the current state. For
     * example, acquire, release, acquire leaves openCount at 1 with only one fetch started.
     */
    public DrmSession acquireSession(Looper playbackLooper, DrmInitData secondaryDrmInitData) {
        synchronized (stateLock) {
            if (openCount == 0 && !pendingRelease) {
                open();
            }
            pendingRelease = false;
            openCount+=1;
            Log.d(TAG,"Acquired session, open count is "+openCount);
            return this;
        }
    }

    /**
     * Releasing the last user closes nothing; it only marks a pending release, which close or the
     * next acquire resolves.
     */
    public void releaseSession(DrmSession session) {
        synchronized (stateLock) {
            if (openCount > 0) {
                openCount-=1;
            }
            Log.d(TAG,"Release session, open count is "+openCount);
            if (openCount == 0) {
                pendingRelease = true;
                Log.d(TAG,"Set session to pending release");
            }
        }
    }

    // ExoPlayer 2.14's DrmSessionManager and DrmSession: one session for every protected format
    @Override
    public DrmSession acquireSession(Looper playbackLooper, @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // Formats without DRM init data get no session and are not counted in openCount.
        return format.drmInitData == null ? null : acquireSession(playbackLooper, format.drmInitData);
    }

    @Override
    public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
        // Only formats with DRM init data report a crypto type, the same formats that receive a
        // session.
        return format.drmInitData == null ? null : FrameworkMediaCrypto.class;
    }

    @Override
    public UUID getSchemeUuid() {
        return C.UUID_NIL;
    }

    /**
     * Leaves openCount unchanged, while release below decrements it through releaseSession.
     */
    @Override
    public void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
    }

    @Override
    public void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
        releaseSession(this);
    }

    @Override
    public void onComponentError(@NonNull DrmLicenseManagerComponent component, @NonNull Exception error) {
        // Not used but required to implement this interface
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the native instance created in the constructor once the object is garbage
        // collected.
        disposeInstance();
    }

    private String getWorkingDirectory() {
        return OmaPlugin.getWorkingDirectory();
    }

    /**
     * Turns state values into log text; a value with no case shows as Unknown[n].
     */
    private String stateToString(@SuppressLint("SupportAnnotationUsage") @State Integer state) {
        switch (state) {
            case 0:
                return "Closed";
            case STATE_OPENED:
                return "Opened";
            case STATE_OPENING:
                return "Opening";
            case 1:
                return "Error";
            case STATE_OPENED_WITH_KEYS:
                return "Opened with keys";
            default:
                return "Unknown[" + state + "]";
        }
    }

    /**
     * Joins assetId and variantId with an underscore, or uses whichever one is set. Asset a1 with
     * variant v2 gives the bytes of a1_v2 in the platform default charset; with neither set, the
     * result is null.
     */
    private @Nullable byte[] getKeySetId() {
        String id = drmConfiguration.assetId != null ? drmConfiguration.assetId : null;
        if (drmConfiguration.variantId != null) {
            id = id != null ? id + "_" + drmConfiguration.variantId : drmConfiguration.variantId;
        }
        return id != null ? id.getBytes() : null;
    }

    /**
     * Stores the key set ID under offlineId in the shared default key store. A missing ID, an
     * empty or null offlineId, or no key store is each logged and returns false.
     */
    private boolean storeOfflineKey(@Nullable byte[] keySetId) {
        if (keySetId != null) {
            if (drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() ) {
                if (getKeyStore() != null) {
                    Log.d(TAG, "Storing key set ID for "+drmConfiguration.offlineId);
                    getKeyStore().add(drmConfiguration.offlineId, new DrmKeyStorage(keySetId));
                    return true;
                } else {
                    Log.e(TAG, "Unable to store offline key: no offline storage supported!");
                    return false;
                }
            } else {
                Log.e(TAG, "Unable to store offline key: no offline ID provided!");
                return false;
            }
        } else {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }
    }

    private KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    /**
     * Turns an InvalidResponse message into an authorization error. The reason is the text between
     * the 16-character marker Error message (' and the last '), with any Test authorization
     * failed: prefix removed. For example, InvalidResponse: Error message ('Test authorization
     * failed: bad token') gives reason bad token. A null message or a bare InvalidResponse: gives
     * the invalid-request error instead.
     */
    private static DrmTodayException parseInvalidResponse(String message) {
        if (message != null && !message.equals("InvalidResponse: ")) {
            String reason = null;
            final int startTag = message.indexOf("Error message ('");
            if (startTag >= 0) {
                final int endTag = message.lastIndexOf("')");
                if (endTag >= 0) {
                    reason = message.substring(startTag + 16, endTag).replace("Test authorization failed: ", "");
                }
            }
            return new DrmTodayException("The license request could not be authorized", 2, reason);
        }
        return new DrmTodayException("Invalid request send to DRMtoday", 1);
    }

    protected native void createInstance();
    protected native void disposeInstance();
    private native void loadLicense(String userId, String sessionId, String merchant, String authToken,
                                    String assetId, String variantId, String url, String omaActivationServerUrl, boolean offlineEnabled, String[] additionalAssetIds);
    native void clearCache();

    /**
     * Calls the native loadLicense and turns the outcome into a state value. Failures are stored
     * in the outer error field and give 1; an interruption gives 0.
     */
    private class GetLicenseTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... objects) {
            Integer result;
            try {
                Log.d(TAG, "Getting OMA license");
                result = getLicenseFromDrmTodayMobile();
            } catch (InterruptedException e) {
                result = 0;
            } catch (DrmTodayException e) {
                error = e;
                result = 1;
            } catch (IOException e) {
                // An IOException whose cause is a DrmTodayException, as executeGet builds, passes
                // that cause on. Any other I/O failure gets a generic wrapper.
                if (e.getCause()!= null && e.getCause() instanceof DrmTodayException) {
                    error = (DrmTodayException) e.getCause();
                } else {
                    error = new DrmTodayException("Unable to acquire license", 4, e);
                }
                result = 1;
            } catch (NullPointerException e) {
                // A NullPointerException is sorted by its message text. Each known text maps to
                // its own DrmTodayException, and any other text gets the generic acquisition
                // error.
                if (e.getMessage().equals("KeyNotFoundException")) {
                    error = new DrmTodayException("License Key not found", 3);
                } else if (e.getMessage().startsWith("InvalidResponse")) {
                    error = parseInvalidResponse(e.getMessage());
                } else if (e.getMessage().equals("CertificateChainException")) {
                    error = new DrmTodayException("Invalid Certificate Chain", 5);
                } else if (e.getMessage().equals("DeviceTimeError")) {
                    error = new DrmTodayException("Device Time Error", 0);
                } else if (e.getMessage().equals("DeviceActivationError")) {
                    error = new DrmTodayException("Device Activation Time Error", 0);
                } else {
                    error = new DrmTodayException("An error occurred during license acquisition", 0, e);
                }
                result = 1;
            } catch (Exception e) {
                error = new DrmTodayException("An error occurred during license acquisition", 0, e);
                result = 1;
            }
            return result;
        }

        private Integer getLicenseFromDrmTodayMobile() throws IOException, DrmTodayException, InterruptedException {
            // Collect the additional asset IDs for the native call
            String[] additionalAssetIds = new String[drmConfiguration.additionalAssetIds == null ? 0 : drmConfiguration.additionalAssetIds.size()];
            if (drmConfiguration.additionalAssetIds != null) {
                additionalAssetIds = drmConfiguration.additionalAssetIds.toArray(additionalAssetIds);
            }
            // The native call is told offline use is enabled whenever an offlineId is configured.
            loadLicense(drmConfiguration.userId, drmConfiguration.sessionId, drmConfiguration.merchant, drmConfiguration.authToken,
                        drmConfiguration.assetId, drmConfiguration.variantId, drmConfiguration.getUrl(), drmConfiguration.getOmaActivationServerUrl(),
                        drmConfiguration.offlineId != null, additionalAssetIds);
            // Here we only get to if the above method did not throw an exception
            return STATE_OPENED_WITH_KEYS;
        }

        /**
         * load calls doInBackground directly, so this runs only for tasks started by open. On the
         * main thread it replaces the state under stateLock and notifies listeners on success.
         */
        @Override
        protected void onPostExecute(Integer result) {
            synchronized (stateLock) {
                state = result;
                Log.d(TAG, "Updating OMA license state to " + stateToString(state));
                licenseTask = null;

                if (state == STATE_OPENED_WITH_KEYS) {
                    playerController.getPlayerListeners().fireLicenseKeysLoaded();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Reached after closeInternal cancels the task; the state that closeInternal reset to
            // 0 stays in place.
            licenseTask = null;
        }
    }
}
