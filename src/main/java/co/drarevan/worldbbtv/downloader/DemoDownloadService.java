/*
 * Runs media downloads in the background and reports them both as Android notifications and to the
 * Flutter side over the "flutter.native/downloadstream" method channel. The library calls
 * getForegroundNotification about once a second with the current downloads; it pushes progress or
 * a paused state per download to Flutter, then builds the ongoing progress notification. The
 * DownloadStateListener, registered in getDownloadManager, posts a separate notification when a
 * download completes or fails. On completion it also sends a final progress of 100 to Flutter.
 */
package co.drarevan.worldbbtv.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.drarevan.worldbbtv.MainActivity;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.solrivan.mobile.R;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

/**
 * A service for downloading media.
 */
public class DemoDownloadService extends DownloadService {

    /**
     * Foreground notification id 1 belongs to the ongoing progress notification, so the listener's
     * ids start at 2 to avoid replacing it. The 1000 ms interval sets how often the library
     * rebuilds that notification, and with it the Flutter updates.
     */
    public DemoDownloadService() {
        super(
                /* foregroundNotificationId= */ 1,
                /* foregroundNotificationUpdateInterval= */ 1000,
                "download_channel",
                R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    /**
     * Takes the shared manager from DownloadManagerHelper and registers a new
     * DownloadStateListener on it through b(...) on each call, with notification ids starting at
     * 2.
     */
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager downloadManager = DownloadManagerHelper.getDownloadManager(this);
        DownloadNotificationHelper downloadNotificationHelper = DownloadManagerHelper.getDownloadNotificationHelper(this);
        downloadManager.b(new DownloadStateListener(this, downloadNotificationHelper,2));
        return downloadManager;
    }

    /**
     * Below API 21 no scheduler is returned, so the library has nothing to restart downloads with
     * when requirements are met.
     */
    @Override
    protected PlatformScheduler getScheduler() {
        if (Util.SDK_INT >= 21) {
            return new PlatformScheduler(this, /* jobId= */ 1);
        } else {
            return null;
        }
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Stays "" when the list is empty; otherwise it holds the value looked up for the download
        // currently handled.
        String URL = "";
        if (downloads.size() > 0) {
            for (int i = 0; i < downloads.size(); i++) {
                SharedPreferences pref = getSharedPreferences("IBAKA", MODE_PRIVATE); // 0 - for private mode
                // A missing key yields "", so Flutter then receives an empty id for that download.
                URL = pref.getString(downloads.get(i).a.c.toString(), ""); // getting String
                Log.b("Progresss::", "::" + downloads.get(i).b() + " state =" + downloads.get(i).b);
                Log.b(" Progresss object::", "::" + downloads.get(i).a.g());
                // A new channel is built per download on the engine's messenger; the name must
                // match the one the Dart side listens on.
                MethodChannel meChannel = new MethodChannel(MainActivity.getInstance().getEngine().h().i(), "flutter.native/downloadstream");

                HashMap<String, Object> resultData = new HashMap<>();
                resultData.put("id", URL);
                resultData.put("progress", downloads.get(i).b());
                // When b equals STATE_STOPPED, updateDownloadState gets id, progress and state
                // "paused". Any other value goes to updateProgress without a state key, e.g.
                // {"id": url, "progress": p}.
                String channelCallback;
                if (downloads.get(i).b == Download.STATE_STOPPED) {
                    resultData.put("state", "paused");
                    channelCallback = "updateDownloadState";
                } else {
                    channelCallback = "updateProgress";
                }
                Log.b("argument", resultData.toString());
                // Downloads equal to STATE_REMOVING are skipped, so Flutter hears nothing while
                // they are being removed.
                if (downloads.get(i).b != Download.STATE_REMOVING) {
                    // Every callback only logs; a failed or unhandled call on the Dart side does
                    // not change the download.
                    meChannel.invokeMethod(channelCallback, resultData, new MethodChannel.Result() {
                        @Override
                        public void success(@Nullable Object success) {
                            Log.b("Download service", "success object =");
                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            Log.d("Download service", "error :s =");
                        }

                        @Override
                        public void notImplemented() {
                            Log.d("Download service", "notImplemented");
                        }
                    });
                }
            }
        }
        // Built from the whole list, with no content intent and no message text.
        return DownloadManagerHelper.getDownloadNotificationHelper(this)
                .buildProgressNotification(this, R.drawable.ic_download, null, null, downloads);
    }

    /**
     * Posts one new notification per completed or failed download and ignores all other changes.
     */
    private static final class DownloadStateListener implements DownloadManager.Listener {

        private final Context appContext;
        private final DownloadNotificationHelper notificationBuilder;

        private int nextNotificationId;

        public DownloadStateListener(
                Context context, DownloadNotificationHelper notificationBuilder, int firstNotificationId) {
            // The application context is kept instead of the service, so the listener does not
            // hold on to the service instance.
            appContext = context.getApplicationContext();
            this.notificationBuilder = notificationBuilder;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Log.d("Download service", "••••••••••onDownloadChanged••••••••");
            Log.b("Download service Progresss object::", "::" + download.a.g().a);
            Log.b("Download service", "************" + download.e + "************");
            Log.b("Download service", download.a.e + "************");
            Log.b("Download service", "bytes downloaded " + download.a() + " ************");
            Notification notification;
            if (download.b == Download.STATE_COMPLETED) {
                //Download finish
                Intent intent = new Intent(appContext, MainActivity.class);
                // Request code 1 with FLAG_UPDATE_CURRENT makes every completion notification
                // reuse one PendingIntent that opens MainActivity.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                //Update download finished success event
                notification = notificationBuilder.a(
                        appContext, R.drawable.ic_download, pendingIntent,
                        Util.D(download.a.h));

                MethodChannel meChannel = new MethodChannel(MainActivity.getInstance().getEngine().h().i(), "flutter.native/downloadstream");
                HashMap<String, Object> resultData = new HashMap<>();
                // Here the id comes from download.a.g().a, not from the preference lookup used in
                // getForegroundNotification.
                resultData.put("id", download.a.g().a);
                resultData.put("fileSize", download.a());
                // Progress is fixed at 100.0 because this branch runs only for a completed
                // download.
                resultData.put("progress", 100.0);
                meChannel.invokeMethod("updateProgress", resultData, new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object success) {
                        Log.b("Download service", "success object =");
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                        Log.d("Download service", "error :s =$s");
                    }

                    @Override
                    public void notImplemented() {
                        Log.d("Download service", "notImplemented");
                    }
                });

            } else if (download.b == Download.STATE_FAILED) {
                //Show download failed
                notification = notificationBuilder.b(
                        appContext,
                        R.drawable.ic_download,
                        null,
                        Util.D(download.a.h));

            } else {
                // Other states post nothing and leave nextNotificationId unchanged.
                return;
            }
            // Post-increment gives the first posted notification id 2, the next 3, and so on, so
            // earlier ones are not overwritten.
            NotificationUtil.setNotification(appContext, nextNotificationId++, notification);
        }
    }
}
