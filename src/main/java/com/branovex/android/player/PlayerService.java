package com.branovex.android.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

/**
 * Responsible for background playback support.
 * <p></p>
 * Bind to the service in the Activity's onCreate using {@link Context#bindService(Intent, ServiceConnection, int)}
 * and create an instance of the {@link Binder} class when onServiceConnected is called. Make sure to unbind from the service with
 * {@link Context#unbindService(ServiceConnection)} in the Activity's onDestroy.
 * <p></p>
 * Once the service is bound, the Activity can either call {@link Binder#release(IPlayerView, boolean)} on onPause or call
 * {@link Binder#releaseToBackground(IPlayerView, int, Notification, boolean)} to continue playing in the background. In the latter
 * case the notification should be a media notification so that the audio can be controlled while playing in the background.
 * In some rare cases it may be required to release the player in the Activity's onStop method. For this cases a flag
 * can be passed to the release methods that will release the player if set {@code true}.
 * <p></p>
 * Once the Activity starts again, for example when it's shown again onStart, use {@link Binder#init(IPlayerView)} to initialise
 * the PlayerView.
 * <p></p>
 * In rare cases when it's required to stop the background playback when the user presses the back button,
 * the service can be accessed from an activity or component using {@link Context#bindService(Intent, ServiceConnection, int)}
 * and {@link Binder#killBackgroundPlayer(boolean)} can be used to kill the playback.
 * Same can be done for other scenarios such as a mini player notification.
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    /**
     * Set only while a player runs in the background; this reference keeps it alive after its view
     * is detached.
     */
    private PlayerController backgroundedController;

    public PlayerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Created PlayerService [" + hashCode() + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroyed PlayerService [" + hashCode() + "]");
        // Removes the foreground notification in case a backgrounded player was never reclaimed or
        // killed.
        stopForeground(true);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Binding to player service");
        // A new binder is returned for each bind, but every binder works on this service's shared
        // backgrounded controller.
        return new Binder();
    }

    /**
     * Marks the player as backgrounded before the service is started and moved to the foreground
     * with the notification.
     */
    private void background(PlayerController playerController, int notificationId, Notification notification) {
        this.backgroundedController = playerController;
        backgroundedController.setBackgrounded(true);
        // Started as well as bound, so the service outlives the unbind in the activity's
        // onDestroy.
        startService(new Intent(getApplicationContext(), PlayerService.class));
        startForeground(notificationId, notification);
    }

    public class Binder extends android.os.Binder {
        /**
         * Use in the Activity's onStart method to init the Fragment.
         */
        public boolean init(@NonNull IPlayerView playerView) {
            // Computed before the field is cleared below, since the result and surface reset
            // depend on it.
            boolean restoringFromBackground = backgroundedController != null;
            if (backgroundedController != null) {
                Log.i(TAG, "Reconnecting to background player");
                playerView.setPlayerController(backgroundedController);
                backgroundedController.setBackgrounded(false);
                backgroundedController = null;
            }
            //We need to reset the surface after we attach again to the new player controller
            if (restoringFromBackground) {
                // The new view's surface is reset only after the background player is attached to
                // it.
                playerView.prepareSurface();
            }
            // Runs even when nothing was backgrounded, ending any foreground state and the started
            // service.
            stopForeground(true);
            stopSelf();
            return restoringFromBackground;
        }

        /**
         * Use in the Activity's onPause or onStop method to remove the player when the view is removed
         *
         * @param playerView to remove
         */
        public void release(@NonNull IPlayerView playerView, boolean killPlayer) {
            if (killPlayer) {
                // Releases the player before the view drops its controller, while the view can
                // still reach it.
                playerView.getLifecycleDelegate().releasePlayer(false);
            }
            playerView.setPlayerController(null);
        }

        /**
         * Runs the playback in the background, without playing video. If the app receives a new Intent in the {@link Activity
         * #onNewIntent(Intent)} method, {@link Binder#killBackgroundPlayer(boolean)} must be called. Otherwise the playback
         * of the old video will continue. Note that this method detaches the {@link IPlayerView} and therefore should only
         * be called if you don't need to use it any more.
         *
         * @param playerView       to remove
         * @param notificationId   Id of the notification that will be used to put the service to the foreground
         * @param mediaNotification The notification appearing in the notification array. Should be an media player style notification.
         * @param killPlayer      True if the player should be killed, i.e. releases internal resources
         */
        public void releaseToBackground(@NonNull IPlayerView playerView, int notificationId, @NonNull Notification mediaNotification, boolean killPlayer) {
            // Backgrounded first, while the view still holds the controller; afterwards the view
            // drops it.
            background(playerView.getPlayerController(), notificationId, mediaNotification);
            if (killPlayer) {
                // Passing true to releasePlayer here, unlike the false used in release.
                playerView.getLifecycleDelegate().releasePlayer(true);
            }
            playerView.setPlayerController(null);
        }

        /**
         * Kills the hidden instance of {@link PlayerController} which was playing in the background and removes the foreground service, such as the mediaNotification.
         *
         * @param removeNotification If true it removes the mediaNotification.
         */
        public void killBackgroundPlayer(boolean removeNotification) {
            if (backgroundedController != null) {
                // Destroyed before the reference is cleared, so the background player stops rather
                // than just being dropped.
                backgroundedController.destroy();
                backgroundedController = null;
            }
            // With false the service leaves the foreground but the notification remains shown.
            stopForeground(removeNotification);
            stopSelf();
        }
    }

}
