/*
 * A ProgressBar used as a loading indicator for a PlayerController. It shows while the player is
 * preparing, buffering or idle, and hides when it is playing, pausing or finished and on errors of
 * severity 2. bind registers the listener and syncs to the current state, and unbind removes it.
 * setVisible is a master switch that forces the bar GONE whatever the player state.
 */
package com.branovex.sdk.playerui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import java.lang.ref.WeakReference;

public class PlayerControllerProgressBar extends ProgressBar {

    /**
     * Weak so the bar does not keep the controller alive; it is null before the first bind.
     */
    private WeakReference<PlayerController> controllerRef;

    private PlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onError(@NonNull BranovexPlayerException e) {
            if (e.getSeverity() == 2) {
                showLoadingProgress(false);
            }
        }

        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            updateState(state);
        }

        @Override
        public void onDisplayChanged(DisplayInfo info, boolean firstDisplayChange) {
            // The first display change shows the bar; later ones hide it.
            showLoadingProgress(firstDisplayChange);
        }
    };
    /**
     * Master switch set by setVisible; when false, showLoadingProgress always picks GONE.
     */
    private boolean visible = true;

    public PlayerControllerProgressBar(Context context) {
        super(context);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PlayerControllerProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A state with no case here leaves the visibility as it is.
     */
    private void updateState(@NonNull PlayerController.State state) {
        switch (state) {
            case Preparing:
                showLoadingProgress(true);
                break;
            case Buffering:
                showLoadingProgress(true);
                break;
            case Finished:
                showLoadingProgress(false);
                break;
            case Idle:
                showLoadingProgress(true);
                break;
            case Pausing:
                showLoadingProgress(false);
                break;
            case Playing:
                showLoadingProgress(false);
                break;
        }
    }

    /**
     * The parameter shadows the field: the field gates and the argument chooses. For example, with
     * the field false a Buffering state still gives GONE.
     */
    private void showLoadingProgress(boolean visible) {
        if (this.visible) {
            setVisibility(visible ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Applies the controller's current state again so the switch takes effect at once; before
     * bind, nothing changes until the next player event.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (controllerRef != null) {
            PlayerController controller = controllerRef.get();
            if (controller != null) {
                updateState(controller.getPlayerState());
            }
        }
    }

    public void bind(@NonNull PlayerController controller) {
        // Detaches from any earlier controller first, so the listener is registered with one
        // controller at a time.
        unbind();
        this.controllerRef = new WeakReference<>(controller);
        this.controllerRef.get().addPlayerListener(playerListener);
        updateState(controller.getPlayerState());
    }

    public void unbind() {
        if (controllerRef != null) {
            if (controllerRef.get() != null) {
                controllerRef.get().removePlayerListener(playerListener);
            }
            // After clearing, setVisible refreshes nothing until bind is called again.
            controllerRef.clear();
        }
    }
}
