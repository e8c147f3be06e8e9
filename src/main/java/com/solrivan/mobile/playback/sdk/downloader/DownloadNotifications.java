/*
 * Builds one ongoing notification that sums up all downloads the service binder lists: their
 * count, downloaded and estimated sizes, and a percentage bar. It creates its channel on first
 * use. When the list can't be read, it still returns a notification with zero counts.
 */
package com.solrivan.mobile.playback.sdk.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.branovex.sdk.downloader.Download;
import com.branovex.sdk.downloader.DownloadNotificationProvider;
import com.branovex.sdk.downloader.DownloadServiceBinder;
import com.branovex.utils.StringUtils;

import java.io.IOException;
import java.util.List;

/** The notification of the player SDK's download service: how many downloads run and how far they are. */
public class DownloadNotifications extends DownloadNotificationProvider {
    private static final String CHANNEL_ID = "downloads";

    public DownloadNotifications() {
        super(1001);
    }

    @NonNull
    @Override
    public Notification getNotification(@NonNull DownloadServiceBinder serviceBinder, @NonNull Context context) {
        // Channels exist only from Android 8.0. The null check keeps the channel from being
        // recreated on every refresh, and low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            }
        }
        // These stay 0 if the list can't be read, so the notification shows 0 downloads, zero
        // sizes and an indeterminate bar.
        long done = 0, total = 0;
        int count = 0;
        try {
            List<Download> downloads = serviceBinder.getDownloads();
            count = downloads.size();
            for (Download d : downloads) {
                done += d.getDownloadedSize();
                total += d.getEstimatedSize();
            }
        } catch (IOException e) {
            // the list could not be read: the notification shows no progress
        }
        // Example: 250 MB done of 1000 MB gives 100*250/1000 = 25 percent. With no estimated
        // total, the bar becomes indeterminate at 0. The title uses the singular only for exactly
        // one download.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(count == 1 ? "1 download" : count + " downloads")
                .setContentText(StringUtils.stringForComputerSize(done) + " of " + StringUtils.stringForComputerSize(total))
                .setProgress(100, total > 0 ? (int) (100 * done / total) : 0, total <= 0)
                .setOngoing(true)
                .build();
    }
}
