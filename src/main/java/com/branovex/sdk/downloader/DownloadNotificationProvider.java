package com.branovex.sdk.downloader;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Base class to manage notifications for the download service.
 */
public abstract class DownloadNotificationProvider {

    private final int notificationId;

    /**
     * Create a new instance with the given notification id.
     *
     * @param notificationId The notification id; must be bigger than 0.
     */
    public DownloadNotificationProvider(int notificationId) {
        // Zero is not accepted as an id, so any value of 0 or less is rejected here.
        if (notificationId <= 0) {
            throw new IllegalArgumentException("Notification id must be greater than 0.");
        }
        this.notificationId = notificationId;
    }

    /**
     * Get the notification id.
     * @return The id.
     */
    public final int getNotificationId() {
        return notificationId;
    }

    /**
     * Get the notification to be displayed.
     * @param serviceBinder The service binder.
     * @param context The context.
     * @return The notification to be displayed.
     */
    @NonNull
    public abstract Notification getNotification(@NonNull DownloadServiceBinder serviceBinder, @NonNull Context context);

    /**
     * Get called when a download event was received. If this return true, the notification will be updated with the return value of
     * DownloadNotificationProvider#getNotification.
     * <p>
     * This call is optional: Events can be ignored and updates can be performed manually via `startForeground` on the `DownloadService`.
     * Alternatively a notification manager can be used which will not be instructed to cancel the notification when leaving foreground mode.
     *
     * @param serviceBinder The service binder.
     * @param event         The event.
     * @return True when the notification was updates in which case the notification will
     * receive an update for the current event. False when the notification was not changed. Default: True.
     */
    public boolean onDownloadEvent(@NonNull DownloadServiceBinder serviceBinder, @NonNull Intent event) {
        // By default every event rebuilds the notification through getNotification; override and
        // return false to skip unchanged updates.
        return true;
    }

    /**
     * Either `true` if the notification should be kept open when the service is stopped or `false` if the notification
     * should be cancelled when the {@link DownloadService} is no longer running.
     * @param serviceBinder The service binder.
     * @return `true` if the notification should be kept open, `false` otherwise.
     */
    public boolean shouldKeepNotification(@NonNull DownloadServiceBinder serviceBinder) {
        // By default the notification stays visible after the service stops; return false to
        // cancel it when the service is no longer running.
        return true;
    }

}
