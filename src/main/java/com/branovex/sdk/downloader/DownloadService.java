/*
 * Runs downloads inside an Android service that keeps download records in an app-private directory
 * and hands the transfer work to a download handler reporting through a main-looper message
 * handler. Bound clients reach it through a binder whose calls land on the package-private
 * operations here. Operations that start, resume, pause or dequeue work first turn the service
 * into a started, foreground service so it outlives unbinding. An inner receiver listens for local
 * download actions and a system storage-OK broadcast. It refreshes the plugin's notification and
 * reacts to storage low/ok, deletions and the no-pending action, which stops the service.
 */
package com.branovex.sdk.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.PlayerSDK;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * Downloader service to perform long running downloads.
 *
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private DownloadHandler downloadHandler;
    private DataSourceFactory dataSourceFactory;
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * Set as soon as a start request is issued or onStartCommand runs, and cleared on destroy and
     * self-stop; maybeStartService checks it so repeated client calls send only one start intent.
     */
    private boolean started;
    private MessageHandler messageHandler;
    private DownloadStorage downloadStorage;
    private DownloadServiceBinder internalBinder;

    @Override
    public void onCreate() {
        // Fails fast at creation when the plugin was not registered, before any storage or handler
        // is built.
        if (!DownloaderPlugin.REGISTERED) {
            Log.e(TAG, "Downloader Plugin is not registered! Please call PlayerSDK.register(new DownloaderPlugin()) before you initialize the SDK");
            throw new RuntimeException("Downloader Plugin is not registered! Please call PlayerSDK.register(new DownloaderPlugin()) before you initialize the SDK");
        }
        // Begins null, and nothing in this class assigns another value except
        // getDataSourceFactory, which fills it lazily; while it stays null,
        // createDataSourceFactory builds a fresh default on every call.
        dataSourceFactory = null;

        // Initialize download storage
        downloadStorage = new DownloadStorage(getApplicationContext().getDir("downloads-storage", 0));
        // Initialize message handler
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Initialize download handler
        downloadHandler = new DownloadHandler(getApplicationContext(), downloadStorage,
                PlayerSDK.DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION, messageHandler);
        // Initialize internal binder
        internalBinder = new DownloadServiceBinder(this);
        // Start local broadcast receiver
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // start() registers both receivers and, unless STORAGE_LOW_MODE is 2, may already fire a
        // storage-low event before any download is started.
        localBroadcastReceiver.start();
        // Start to process pending downloads (if any); the service is started only when some are
        // pending, so it keeps running after clients unbind.
        try {
            if (downloadHandler.findNextDownload(false) != null) {
                maybeStartService();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while checking pending downloads: " + e.getMessage(), e);
        }
        // Reached whether or not a pending download was found, and also when the check above
        // threw.
        downloadHandler.startNextDownload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "Download service started");
        started = true;
        // Promotion happens on every start command; on API 26 and above, the
        // startForegroundService request made in maybeStartService requires the service to call
        // startForeground soon after starting.
        startForeground();
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate and its pending-download check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Stopping Download service");
        started = false;
        // Nulling the handler turns the client-facing methods that null-check it into no-ops after
        // destruction.
        if (downloadHandler != null) {
            downloadHandler.stop();
            downloadHandler = null;
        }
        localBroadcastReceiver.stop();
        localBroadcastReceiver = null;
        try {
            // Storage is persisted after the handler has been stopped; a failure is only logged
            // because destruction cannot be aborted.
            downloadStorage.persist();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing storage: " + e.getMessage(), e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service; internalBinder is the instance handed
        // to the notification provider.
        return new DownloadServiceBinder(this);
    }

    /**
     * Saves and persists the record before announcing creation, so it is already on disk when the
     * created event fires; an IOException from save or persist propagates and no event is fired.
     */
    void createDownload(@NonNull Download download) throws IOException {
        // Store the newly created download
        downloadStorage.save(download);
        downloadStorage.persist();
        messageHandler.fireDownloadCreated(download.getId());
        Log.i(TAG, "Created and saved download " + download.getId());
    }

    void startDownload(@NonNull String id) {
        // Promotes the service first so the transfer keeps going after clients unbind; once the
        // service is destroyed and the handler is null, only the start request is issued.
        maybeStartService();
        if (downloadHandler != null) {
            downloadHandler.startDownload(id);
        }
    }

    @NonNull
    List<Download> getDownloads() throws IOException {
        return downloadStorage.getDownloads();
    }

    @Nullable
    Download getDownload(@NonNull String id) throws IOException {
        return downloadStorage.getDownload(id);
    }

    void deleteDownload(@NonNull String id) {
        // Deletion does not start the service; the receiver's deleted case later re-checks free
        // space for the next download.
        if (downloadHandler != null) {
            downloadHandler.deleteDownload(id);
        }
    }

    void resumeDownload(@NonNull String id) {
        maybeStartService();
        if (downloadHandler != null) {
            downloadHandler.resumeDownload(id);
        }
    }

    void pauseDownload(@NonNull String id) {
        maybeStartService();
        if (downloadHandler != null) {
            // Client pauses pass true as the second argument, unlike the storage-driven pauses
            // below, which pass false.
            downloadHandler.pauseDownload(id, true, 4);
        }
    }

    void startNextDownload() {
        maybeStartService();
        if (downloadHandler != null) {
            downloadHandler.startNextDownload();
        }
    }

    /**
     * Stop all running downloads
     */
    private void pauseAllDownloads() {
        // A read failure is logged and leaves the list null, so nothing is paused.
        List<Download> downloads = null;
        try {
            downloads = getDownloads();
        } catch (IOException e) {
            Log.e(TAG, "Error while getting downloads: " + e.getMessage(), e);
        }
        if (downloads != null) {
            for (Download download : downloads) {
                // Only downloads in state 1 or 0 are paused, with 4 as the final argument; every
                // other state is left as it is.
                if (download.getState() == 1 || download.getState() == 0) {
                    downloadHandler.pauseDownload(download.getId(), false, 4);
                }
            }
        }
    }

    /**
     * Pause all running downloads and mark them as PENDING so that they will resume on next start
     */
    private void queueCurrentDownloads() {
        List<Download> downloads = null;
        try {
            downloads = getDownloads();
        } catch (IOException e) {
            Log.e(TAG, "Error while getting downloads: " + e.getMessage(), e);
        }
        if (downloads != null) {
            for (Download download : downloads) {
                // Same read-failure handling as pauseAllDownloads, but only state 1 is paused, and
                // the final argument is 0 instead of 4.
                if (download.getState() == 1) {
                    downloadHandler.pauseDownload(download.getId(), false, 0);
                }
            }
        }
    }

    /**
     * @return a known data source factory
     */
    @Deprecated
    @NonNull
    DataSourceFactory getDataSourceFactory() {
        // Creates a default factory on the first call and returns that same instance on later
        // calls.
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext());
        }
        return dataSourceFactory;
    }

    @NonNull
    DataSourceFactory createDataSourceFactory() {
        // Does not cache anything: while no factory has been stored, each call returns a new
        // default factory; the binder's prepareDownload uses this path.
        return (dataSourceFactory == null) ? new DefaultDataSourceFactory(getApplicationContext()) : dataSourceFactory;
    }

    private void maybeStartService() {
        // The flag is set right after the intent is sent rather than in onStartCommand, so a burst
        // of client calls sends a single intent.
        if (!started) {
            Log.i(TAG, "Starting Download service");
            Intent serviceIntent = new Intent(getApplicationContext(), DownloadService.class);
            // From API 26 a background app must use startForegroundService, which obliges
            // onStartCommand to promote the service to the foreground.
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d(TAG, "Starting foreground service");
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            started = true;
        }
    }

    private void startForeground() {
        Notification notification = null;
        int notificationId = -1;
        if (DownloaderPlugin.notificationProvider != null) {
            notification = DownloaderPlugin.notificationProvider.getNotification(internalBinder, getApplicationContext());
            notificationId = DownloaderPlugin.notificationProvider.getNotificationId();
        }
        // With no provider, a null notification or an id of 0 or less, the service stays in the
        // background and only logs; startForeground is called only with a positive id.
        if (notification == null || notificationId <= 0) {
            Log.e(TAG, "Cannot promote DownloadService to foreground with no notification");
        } else {
            Log.d(TAG, "Promoting to foreground");
            startForeground(notificationId, notification);
        }
    }


    private void stopForeground() {
        boolean stopForegroundRemoveNotification = true;
        if (DownloaderPlugin.notificationProvider != null) {
            // The notification is removed when leaving the foreground unless the provider asks to
            // keep it; with no provider it is always removed.
            stopForegroundRemoveNotification = !DownloaderPlugin.notificationProvider.shouldKeepNotification(internalBinder);
        }
        Log.d(TAG, "Stopping foreground");
        stopForeground(stopForegroundRemoveNotification);
    }


    private void selfStop() {
        stopSelf();
        // Clearing the flag after stopSelf means a later client request sends a fresh start intent
        // instead of assuming the service still runs.
        started = false;
    }

    /**
     * Handles the in-process download actions; system intents are not delivered through
     * LocalBroadcastManager, so a separate system receiver is kept alongside it.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {

        /**
         * Makes start and stop idempotent, so each receiver is registered and unregistered once.
         */
        private boolean registered;

        private final BroadcastReceiver systemBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case Intent.ACTION_DEVICE_STORAGE_OK:
                            Log.d(TAG, "Received system event: ACTION_DEVICE_STORAGE_OK");
                            // Only ACTION_DEVICE_STORAGE_OK is handled, and it is relayed through
                            // messageHandler rather than acted on here.
                            messageHandler.fireStorageOk();
                            break;
                    }
                }
            }
        };

        void start() {
            if (!registered) {
                Log.d(TAG, "Starting local broadcast receiver");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addCategory("com.branovex.intent.downloads");
                intentFilter.addAction("com.branovex.downloads.action.no.pending");
                intentFilter.addAction("com.branovex.downloads.action.progress");
                intentFilter.addAction("com.branovex.downloads.action.completed");
                intentFilter.addAction("com.branovex.downloads.action.created");
                intentFilter.addAction("com.branovex.downloads.action.deleted");
                intentFilter.addAction("com.branovex.downloads.action.error");
                intentFilter.addAction("com.branovex.downloads.action.started");
                intentFilter.addAction("com.branovex.downloads.action.stopped");
                intentFilter.addAction("com.branovex.downloads.action.storage_low");
                intentFilter.addAction("com.branovex.downloads.action.storage_ok");
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                        this, intentFilter);
                // Register system broadcast receiver
                IntentFilter systemIntentFilter = new IntentFilter();
                systemIntentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
                getApplicationContext().registerReceiver(systemBroadcastReceiver, systemIntentFilter);
                // Check disk space for next download only if storage policy is not queueing
                if (DownloaderPlugin.STORAGE_LOW_MODE != 2) {
                    // findNextDownload(true) picks the download to check; when its base folder
                    // lacks room, storage-low is fired with false.
                    try {
                        Download nextDownload = downloadHandler.findNextDownload(true);
                        if (nextDownload != null) {
                            boolean enoughSpace = DiskSpaceUtils.isEnoughDiskSpaceAvailable(nextDownload.getLocalBaseFolder());
                            if (!enoughSpace) {
                                messageHandler.fireStorageLow(false);
                            }
                        }
                    } catch (IOException ex) {
                        Log.w(TAG, "Unable to check storage for current downloads: " + ex.getMessage(), ex);
                    }
                }
                // Set after both registrations and the space check, including when the check
                // threw.
                registered = true;
            }
        }

        void stop() {
            if (registered) {
                Log.d(TAG, "Stopping local broadcast receiver");
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                // Unregister system broadcast receiver
                getApplicationContext().unregisterReceiver(systemBroadcastReceiver);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "Local Broadcast event: " + intent.getAction());
            boolean updated = false;
            if (DownloaderPlugin.notificationProvider != null) {
                try {
                    // Provider exceptions are caught and printed so the action handling below
                    // still runs; updated then stays false.
                    updated = DownloaderPlugin.notificationProvider.onDownloadEvent(internalBinder, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (updated) {
                // Notification contents have been updated
                Notification notification = DownloaderPlugin.notificationProvider.getNotification(internalBinder,
                        getApplicationContext());
                int notificationId = DownloaderPlugin.notificationProvider.getNotificationId();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Reposts the provider's current notification under its id, which replaces the
                    // foreground notification when the ids are the same.
                    notificationManager.notify(notificationId, notification);
                }
            }
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.branovex.downloads.action.storage_low":
                        // Mode 2 re-queues only downloads in state 1; any other mode pauses
                        // downloads in state 1 or 0.
                        if (DownloaderPlugin.STORAGE_LOW_MODE == 2) {
                            // Pause all running downloads and queue them
                            queueCurrentDownloads();
                        } else {
                            pauseAllDownloads();
                        }
                        break;
                    case "com.branovex.downloads.action.storage_ok":
                        // Calls the handler directly rather than startNextDownload(), so this path
                        // does not issue a start request for the service.
                        downloadHandler.startNextDownload();
                        break;
                    case "com.branovex.downloads.action.no.pending":
                        // Leaves the foreground first, which removes or keeps the notification per
                        // the provider, and then stops the service and clears the started flag.
                        stopForeground();
                        selfStop();
                        break;
                    case "com.branovex.downloads.action.deleted":
                        if (downloadHandler != null) {
                            try {
                                // After a deletion frees space, the next download is checked
                                // again, and storage OK is fired when it now fits; IOExceptions
                                // are ignored, so no resume happens in that case.
                                Download nextDownload = downloadHandler.findNextDownload(true);
                                if (nextDownload != null) {
                                    boolean enoughSpace = DiskSpaceUtils.isEnoughDiskSpaceAvailable(nextDownload.getLocalBaseFolder());
                                    if (enoughSpace) {
                                        messageHandler.fireStorageOk();
                                    }
                                }
                            } catch (IOException ex) {
                                // NO-OP
                            }
                        }
                        break;
                }
            }
        }
    }

}
