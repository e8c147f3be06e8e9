/*
 * Links a view and a PlayerController in both directions. tryPlayerController is the nullable form
 * of getPlayerController, and preparing or removing the surface is a separate call from changing
 * visibility.
 */
package com.branovex.android.player;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The view a PlayerController renders into: its video surface, scaling and visibility. */
public interface IPlayerView {
    PlayerController getPlayerController();

    /**
     * Accepts null to detach the controller.
     */
    void setPlayerController(@Nullable PlayerController playerController);

    @Nullable
    PlayerController tryPlayerController();

    PlayerViewLifecycleDelegate getLifecycleDelegate();

    int getScalingMode();

    void setScalingMode(int mode);

    void removeSurface();

    void setVisible(boolean visible);

    void prepareSurface();

    @NonNull
    ViewGroup getVideoView();

    @NonNull
    ViewGroup getRootView();
}
