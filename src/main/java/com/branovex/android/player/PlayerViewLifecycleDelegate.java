/*
 * Saves and restores a player across the host's lifecycle steps on behalf of an IPlayerView.
 * releasePlayer stores a state bundle and the subtitle style; a full release also keeps the ad
 * loader and source selector and then destroys the controller. resume reinstalls those objects on
 * the controller and reopens the saved state. The released flags stop a repeated release, and the
 * optional LifecycleListener is notified after each step.
 */
package com.branovex.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.adverts.AdLoader;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

public class PlayerViewLifecycleDelegate {

    private static final String TAG = "PlayerLifecycle";
    @NonNull
    private final IPlayerView playerView;
    @Nullable
    private Bundle savedState;
    private boolean released;
    /**
     * Records whether the last release was a background one, so that a later full release can
     * still run.
     */
    private boolean releasedInBackground;
    @Nullable
    private AdLoader adLoader;
    @Nullable
    private SourceSelector sourceSelector;
    @Nullable
    private LifecycleListener lifecycleListener;

    @Nullable
    SubtitlesStyle subtitlesStyle;

    /**
     * Construct a new lifecycle delegate.
     *
     * @param playerView the view whose player this delegate manages
     */
    public PlayerViewLifecycleDelegate(@NonNull IPlayerView playerView) {
        // Enforced at runtime as well as by the annotation.
        if (playerView == null) {
            throw new NullPointerException("NULL player view not permitted!");
        }
        this.playerView = playerView;
    }

    public void start(@NonNull Activity activity) {
        Log.i(TAG, "Start");
        released = false;
        // Sets the window's keep-screen-on flag; nothing in this class clears it.
        acquireScreensaverLock(activity);
        if (lifecycleListener != null) {
            lifecycleListener.onPostStart();
        }
    }

    public void resume() {
        Log.i(TAG, "Resume");
        released = false;
        // Without saved state there is nothing to reopen, and onPostResume is not called either.
        if (savedState != null) {
            final PlayerController controller = playerView.getPlayerController();
            // A backgrounded controller is not reopened, and savedState is kept for a later
            // resume.
            if (!controller.isBackgrounded()) {
                controller.setAdLoader(adLoader);
                controller.setSourceSelector(sourceSelector);
                controller.setSubtitlesStyle(subtitlesStyle);
                try {
                    // The finally block clears savedState even when open throws, so a failing
                    // state is not retried on the next resume.
                    controller.open(savedState);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to resume playback: " + e.getMessage(), e);
                } finally {
                    // even if open fails we clear this state
                    savedState = null;
                }
            }

            if (lifecycleListener != null) {
                lifecycleListener.onPostResume(controller);
            }
        }
    }

    public void releasePlayer(boolean backgroundMode) {
        // A release after a background release goes ahead only as a full release; after a full
        // release, every further call returns early, as does a second background release.
        if (released && (backgroundMode || !releasedInBackground)) {
            return;
        }
        Log.i(TAG, "Release [background playback: " + backgroundMode + "]");
        released = true;
        releasedInBackground = backgroundMode;
        savePlayerState();
        // Only a full release destroys the controller; the ad loader and source selector are kept
        // first so resume can reinstall them.
        if (!backgroundMode) {
            adLoader = playerView.getPlayerController().getAdLoader();
            sourceSelector = playerView.getPlayerController().getSourceSelector();
            playerView.getPlayerController().destroy();
        }
        if (lifecycleListener != null) {
            lifecycleListener.onPostRelease(backgroundMode);
        }
    }

    void destroy() {
        // Performs a full release first, then releases and drops the ad loader that was kept
        // across releases.
        releasePlayer(false);
        if (adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
        if (lifecycleListener != null) {
            lifecycleListener.onPostDestroy();
        }
    }

    public void setLifecycleListener(@Nullable LifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @NonNull
    private PlayerController savePlayerState() {
        Log.i(TAG, "Saving player state");
        final Bundle state = new Bundle();
        final PlayerController controller = playerView.getPlayerController();
        // The bundle is kept only when saveState reports success; otherwise any earlier saved
        // state stays in place.
        if (controller.saveState(state)) {
            this.savedState = state;
        }

        subtitlesStyle = controller.getSubtitlesStyle();
        return controller;
    }

    private void acquireScreensaverLock(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Interface to track player view lifecycle based operations
     */
    public interface LifecycleListener {
        void onPostStart();

        public void onPostResume(@NonNull PlayerController controller);

        void onPostRelease(boolean backgroundPlayback);

        void onPostDestroy();
    }
}
