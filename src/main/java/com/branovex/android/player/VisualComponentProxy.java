/*
 * Routes component-view scanning to a listener that may be attached after the scan is requested.
 * The listener and any waiting container are held only through weak references, so neither is kept
 * alive here. If scanComponentViews runs with no listener, the container is remembered.
 * setComponentViewListener then scans it and pushes each result into the PlayerController captured
 * in onOpenBundle. onDestroy drops both the pending container and the controller.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * This class operates as a proxy for handling various actions of the views considering the complex lifecycle.
 */
public abstract class VisualComponentProxy implements PlayerControllerPlugin.VisualComponent {

    /**
     * Set by onOpenBundle and cleared by onDestroy. setComponentViewListener needs it to be
     * non-null whenever a pending container is still waiting.
     */
    private PlayerController playerController;

    @Nullable
    private WeakReference<PlayerControllerPlugin.ComponentViewListener> componentsViewListener;
    @Nullable
    private WeakReference<ViewGroup> pendingContainer;

    @Override
    public void onOpenState(PlayerController playerController, PlayerConfig config) {

    }

    @Override
    public void onDestroy(@NonNull PlayerController playerController) {
        pendingContainer = null;
        this.playerController = null;
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle data) {
        this.playerController = playerController;
    }

    @Override
    public void onComponentViewsChanged(@NonNull PlayerController playerController) {
        // A listener that has been garbage-collected counts as absent, and the notification is
        // skipped.
        if (componentsViewListener != null && componentsViewListener.get() != null) {
            componentsViewListener.get().onComponentViewsChanged(playerController);
        }
    }

    @Override
    public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup container) {
        if (componentsViewListener != null && componentsViewListener.get() != null) {
            return componentsViewListener.get().scanComponentViews(container);
        } else {
            // Save container to pick up when ComponentViewListener gets set
            pendingContainer = new WeakReference<>(container);
        }
        // Null is returned when no listener is attached, so the caller gets nothing now. The
        // results arrive later through setComponentView calls made by setComponentViewListener.
        return null;
    }

    public void setComponentViewListener(PlayerControllerPlugin.ComponentViewListener listener) {
        if (listener != null) {
            componentsViewListener = new WeakReference<>(listener);

            // We need to trigger delayed scan in case scanComponentView was called before
            // Api is fully initialized
            if (pendingContainer != null && pendingContainer.get() != null) {
                Collection<Pair<Integer, View>> views = listener.scanComponentViews(pendingContainer.get());
                if (views != null) {
                    for (Pair<Integer, View> view : views) {
                        // Delayed results go straight to the controller, because the original scan
                        // call already returned null to its caller.
                        playerController.setComponentView(view.first, view.second);
                    }
                }
                // The pending container is no longer needed
                pendingContainer = null;
            }
        } else {
            // Passing null detaches the listener but keeps any pending container for a later
            // listener.
            componentsViewListener = null;
        }
    }

}
