/*
 * Runs DRM provisioning so that only one request is in flight across all callers at a time.
 * sendProvisionRequest claims the shared provisioningInProgress flag under lock, builds the
 * request on the calling thread and posts it to a handler thread that is created on demand.
 * Callers that arrive while a request is running are queued in provisionedCallbacks instead.
 * PostRequestHandler makes the network call and gives the initiating callback the response or the
 * exception. It then calls every queued callback with null, clears the queue and releases the
 * flag. If the flag is still clear after that, it quits the handler thread and resets both thread
 * fields, so the next request starts a fresh thread.
 */
package com.branovex.android.drm;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.branovex.android.player.ExtendedMediaDrmCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ProvisioningManager {

    /**
     * Guards provisioningInProgress, the callback queue and both thread fields, and the queued
     * callbacks are also invoked while it is held.
     */
    private static final Object lock = new Object();
    /**
     * Holds the callbacks of callers that arrived while a request was running; they only ever
     * receive null as result or error, never the response bytes.
     */
    private static final List<ProvisionedCallback> provisionedCallbacks = new ArrayList<>();
    private static final int MSG_PROVISION = 0;

    private static boolean provisioningInProgress;

    private static HandlerThread requestHandlerThread;
    private static PostRequestHandler postRequestHandler;

    private ProvisioningManager() {
    }

    /**
     * Returns true when this call started a request and false when it was only queued behind a
     * running one. If getProvisionRequest throws, the queued callbacks get onError(null), the flag
     * is released so a later call can retry, and the exception is rethrown; provisionedCallback
     * itself is neither called nor queued in that case.
     */
    public static boolean sendProvisionRequest(final UUID uuid,
                                               final BranovexMediaDrm cmd,
                                               final ExtendedMediaDrmCallback callback,
                                               final ProvisionedCallback provisionedCallback) {
        synchronized (lock) {
            if (provisioningInProgress) {
                provisionedCallbacks.add(provisionedCallback);
                return false;
            }
            provisioningInProgress = true;
        }
        final ExoMediaDrm.ProvisionRequest provisionRequest;
        try {
            // Runs outside the lock, so callers that only need to queue are not held up by this
            // DRM call.
            provisionRequest = cmd.getProvisionRequest();
        } catch (RuntimeException e) {
            synchronized (lock) {
                for (ProvisionedCallback cb : provisionedCallbacks) {
                    cb.onError(null);
                }
                provisionedCallbacks.clear();
                provisioningInProgress = false;
            }
            throw e;
        }
        final ProvisionData provisionData = new ProvisionData(
                uuid, provisionRequest, provisionedCallback, callback);
        // The network call runs on the handler thread, so this method returns before provisioning
        // completes. The thread is set up and used under the lock, so it is created by one caller
        // at a time and is not torn down in between.
        synchronized (lock) {
            maybeInitializeThreads();
            postRequestHandler.obtainMessage(MSG_PROVISION, provisionData).sendToTarget();
        }
        return true;

    }

    /**
     * Must run with lock held. Thread and handler are created together only when the handler is
     * null, and the teardown in PostRequestHandler nulls both, so a later request gets a new
     * thread.
     */
    private static void maybeInitializeThreads() {
        if (postRequestHandler == null) {
            requestHandlerThread = new HandlerThread("DrmProvisioningHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostRequestHandler(requestHandlerThread.getLooper());
        }
    }

    @SuppressLint("HandlerLeak")
    private static class PostRequestHandler extends Handler {

        PostRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProvisionData pData = (ProvisionData) msg.obj;
            try {
                byte[] pResponse = pData.mediaDrmCallback.executeProvisionRequest(pData
                        .uuid, pData.provisionRequest);
                // The initiator is notified before the lock is taken while the flag is still set,
                // so a caller that queues at this moment is still caught by the loop below.
                pData.provisionedCallback.onSuccess(pResponse);
                synchronized (lock) {
                    for (ProvisionedCallback cb : provisionedCallbacks) {
                        cb.onSuccess(null);
                    }
                    provisionedCallbacks.clear();
                    provisioningInProgress = false;
                }
            } catch (Exception e) {
                // Any Exception from the network call reaches the initiator here, while queued
                // callbacks only see onError(null).
                pData.provisionedCallback.onError(e);
                synchronized (lock) {
                    for (ProvisionedCallback cb : provisionedCallbacks) {
                        cb.onError(null);
                    }
                    provisionedCallbacks.clear();
                    provisioningInProgress = false;
                }
            } finally {
                // The handler thread is torn down after every request, unless a new request has
                // already started and uses it.
                synchronized (lock) {
                    if (!provisioningInProgress) {
                        // quitSafely, available from API 18, lets messages that are already due
                        // finish first; older versions only have quit, which drops pending
                        // messages.
                        if (Build.VERSION.SDK_INT >= 18) {
                            requestHandlerThread.quitSafely();
                        } else {
                            requestHandlerThread.quit();
                        }
                        requestHandlerThread = null;
                        postRequestHandler = null;
                    }
                }
            }
        }
    }

    private static class ProvisionData {

        private final UUID uuid;
        private final ExoMediaDrm.ProvisionRequest provisionRequest;
        private final ProvisionedCallback provisionedCallback;
        private final ExtendedMediaDrmCallback mediaDrmCallback;

        private ProvisionData(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest,
                              ProvisionedCallback provisionedCallback,
                              ExtendedMediaDrmCallback mediaDrmCallback) {
            this.uuid = uuid;
            this.provisionRequest = provisionRequest;
            this.provisionedCallback = provisionedCallback;
            this.mediaDrmCallback = mediaDrmCallback;
        }
    }

    /**
     * Initiators receive the response bytes or the thrown exception; queued callers always receive
     * null as the argument.
     */
    public interface ProvisionedCallback {

        void onSuccess(Object o);

        void onError(Exception e);

    }

}
