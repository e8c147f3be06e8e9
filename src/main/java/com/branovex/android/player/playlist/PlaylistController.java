package com.branovex.android.player.playlist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerView;

/**
 * A helper to build playlists with on PlayerView. It will create different {@link PlayerController} objects
 * for the current player and preparing the next one (if set).
 *
 */
public class PlaylistController extends MultiControllerPlaylist {

    /**
     * Same behaviour as MultiControllerPlaylist with default settings, attached to the given
     * PlayerView.
     */
    public PlaylistController(@NonNull PlayerView playerView, @Nullable PlaylistListener listener) {
        super(playerView, listener);
    }

    /**
     * Same behaviour without a PlayerView; controllers are created from the given Context.
     */
    public PlaylistController(@NonNull Context ctx, @Nullable PlaylistListener listener) {
        super(ctx, listener);
    }
}
