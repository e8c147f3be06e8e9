/*
 * Wraps ExoPlayer's FrameworkMediaDrm for one DRM scheme UUID and passes most calls straight
 * through, adding a bounded wait-and-retry around opening sessions. Instances created for the same
 * UUID share one static semaphore. Each successful open adds a permit and records the id's hash,
 * and each close of a recorded id adds another permit. When an open fails as busy, openSession
 * waits up to five seconds for a permit and tries once more. Session closing and releaseAsync run
 * on one process-wide single-thread executor, so those tasks run one at a time in the order they
 * were submitted.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(18)
public class BranovexMediaDrm {

    /**
     * Log tag used for close errors and key status query failures.
     */
    private static final String TAG = "BranovexMediaDrm";
    /**
     * Longest time openSession blocks for a permit before giving up and rethrowing the first
     * failure.
     */
    private static final int WAIT_FOR_SESSION_TIMEOUT_MS = 5000;
    /**
     * One semaphore per scheme UUID, shared by every instance for that scheme, guarded by
     * synchronizing on the map itself; entries are only ever added.
     */
    private static final Map<UUID, Semaphore> sessionSemaphores = new HashMap<>();
    @NonNull
    private final FrameworkMediaDrm frameworkMediaDrm;
    @NonNull
    private final Semaphore sessionSemaphore;
    /**
     * Arrays.hashCode values of the ids this instance opened, so closeSessionSync can tell a known
     * id from an unknown or already closed one; guarded by its own monitor because opens and
     * executor-driven closes run on different threads.
     */
    private final Set<Integer> openedSessionIdHashes;

    /**
     * Looks up or lazily creates the UUID's semaphore with zero permits under the map lock. The
     * semaphore is stored before the constructor runs, so it stays in the map even if creating
     * FrameworkMediaDrm throws UnsupportedDrmException.
     */
    public static BranovexMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        Semaphore semaphore;
        synchronized (sessionSemaphores) {
            semaphore = sessionSemaphores.get(uuid);
            if (semaphore == null) {
                semaphore = new Semaphore(0);
                sessionSemaphores.put(uuid, semaphore);
            }
            return new BranovexMediaDrm(uuid, semaphore);
        }
    }

    private BranovexMediaDrm(UUID uuid, @NonNull Semaphore sessionSemaphore) throws UnsupportedDrmException {
        frameworkMediaDrm = FrameworkMediaDrm.newInstance(uuid);
        this.sessionSemaphore = sessionSemaphore;
        this.openedSessionIdHashes = new HashSet<>();
    }

    public void setOnEventListener(ExoMediaDrm.OnEventListener listener) {
        frameworkMediaDrm.setOnEventListener(listener);
    }

    /**
     * Try to open a session. If not successful it waits in case another session is already open.
     */
    public byte[] openSession() throws NotProvisionedException, ResourceBusyException, MediaDrmException {
        byte[] sessionId;
        try {
            // Try to open a session with no waiting, we don't mind if it is successful
            // or we get an exception that can be handled by the upper layers.
            sessionId = openSessionInternal();
        } catch (Exception e) {
            // NotProvisionedException is itself a MediaDrmException, so every MediaDrmException
            // except ResourceBusyException is rethrown at once; only busy failures and unchecked
            // exceptions go on to the wait.
            if (e instanceof NotProvisionedException
                    || (e instanceof MediaDrmException && !(e instanceof ResourceBusyException))) {
                // Useless to wait in this case.
                throw e;
            }
            // Wait for the other thread to release the session,
            // but add a timeout in case something goes wrong.
            try {
                // Blocks until a permit is added by an open or a close on any instance sharing
                // this semaphore, or until the timeout runs out.
                if (sessionSemaphore.tryAcquire(WAIT_FOR_SESSION_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    // A second failure here is not caught, so it reaches the caller instead of the
                    // first exception.
                    sessionId = openSessionInternal();
                } else {
                    // We failed to get a session after waiting.
                    throw e;
                }
            } catch (InterruptedException e1) {
                // On interruption the original open failure is reported instead of the
                // InterruptedException.
                throw e;
            }
        }

        return sessionId;
    }

    /**
     * Returns immediately; the close runs later on the shared executor, after any closes queued
     * before it.
     */
    public void closeSession(final byte[] sessionId) {
        closeSessionInternal(sessionId);
    }

    /**
     * Runs the close on the calling thread. If the framework close throws, the exception is logged
     * and rethrown before the id is removed, so no permit is added.
     */
    public void closeSessionSync(byte[] sessionId) {
        try {
            frameworkMediaDrm.closeSession(sessionId);
        } catch (Exception e) {
            Log.e(TAG, "Error closing the DRM session: " + e.getMessage());
            throw e;
        }

        // Ensure we don't release() too much
        boolean shouldRelease = false;
        synchronized (this.openedSessionIdHashes) {
            // Only an id this instance recorded adds a permit, so closing the same id twice or
            // closing a foreign id leaves the permit count unchanged.
            if (openedSessionIdHashes.remove(Arrays.hashCode(sessionId))) {
                shouldRelease = true;
            }
        }
        if (shouldRelease) {
            sessionSemaphore.release();
        } else {
            Log.e(TAG, "Trying to close DRM session with invalid sessionId");
        }
    }

    public ExoMediaDrm.KeyRequest getKeyRequest(byte[] scope, @Nullable List<DrmInitData.SchemeData> schemeDatas,
                                                int keyType, HashMap<String, String> optionalParameters) throws NotProvisionedException {

        return frameworkMediaDrm.getKeyRequest(scope, schemeDatas, keyType, optionalParameters);
    }

    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws NotProvisionedException, DeniedByServerException {
        return frameworkMediaDrm.provideKeyResponse(scope, response);
    }

    public ExoMediaDrm.ProvisionRequest getProvisionRequest() {
        return frameworkMediaDrm.getProvisionRequest();
    }

    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        frameworkMediaDrm.provideProvisionResponse(response);
    }

    /**
     * Any exception becomes an empty map, so callers cannot tell a failed query from a session
     * with no keys.
     */
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        try {
            return frameworkMediaDrm.queryKeyStatus(sessionId);
        } catch (Exception e) {
            Log.w(TAG, "Unable to query key status!");
            return Collections.emptyMap();
        }
    }

    public void release() {
        frameworkMediaDrm.release();
    }

    /**
     * Queued behind any pending closeSession tasks from every instance, so the framework object is
     * released only after those closes have run.
     */
    public void releaseAsync() {
        getClosingExecutor().execute(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        frameworkMediaDrm.restoreKeys(sessionId, keySetId);
    }

    public String getPropertyString(String name) {
        return frameworkMediaDrm.getPropertyString(name);
    }

    public byte[] getPropertyByteArray(String name) {
        return frameworkMediaDrm.getPropertyByteArray(name);
    }

    public void setPropertyString(String name, String value) {
        frameworkMediaDrm.setPropertyString(name, value);
    }

    public void setPropertyByteArray(String name, byte[] value) {
        frameworkMediaDrm.setPropertyByteArray(name, value);
    }

    public FrameworkMediaCrypto createMediaCrypto(byte[] sessionId) throws MediaCryptoException {
        return frameworkMediaDrm.createMediaCrypto(sessionId);
    }

    private byte[] openSessionInternal() throws NotProvisionedException, ResourceBusyException, MediaDrmException {
        byte[] sessionId;
        sessionId = frameworkMediaDrm.openSession();
        // A permit is added as soon as the open succeeds, which also wakes a thread waiting in
        // openSession.
        sessionSemaphore.release();
        synchronized (this.openedSessionIdHashes) {
            openedSessionIdHashes.add(Arrays.hashCode(sessionId));
        }
        return sessionId;
    }

    private void closeSessionInternal(final byte[] sessionId) {
        getClosingExecutor().execute(new Runnable() {
            @Override
            public void run() {
                closeSessionSync(sessionId);
            }
        });
    }

    @NonNull
    private static Executor getClosingExecutor() {
        return ExecutorHolder.INSTANCE;
    }

    /**
     * Holder class, so the JVM creates the single-thread executor once, on first use, with
     * thread-safe class initialization.
     */
    private static final class ExecutorHolder {
        @NonNull
        private static final Executor INSTANCE = Executors.newSingleThreadExecutor();
    }
}
