/*
 * Supplies the player view, which implementers must never return as null.
 */
package com.branovex.android.views;

import androidx.annotation.NonNull;

import com.branovex.android.player.IPlayerView;

public interface PlayerViewProvider {
    @NonNull
    IPlayerView getPlayerView();
}
