/*
 * Loads a player configuration by asset URI, saves or deletes a given one, or clears them all; any
 * call may throw.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

public interface PlaybackStateStorage {
    @NonNull
    PlayerConfig load(@NonNull String assetUri) throws Exception;

    void save(@NonNull PlayerConfig config) throws Exception;

    void delete(@NonNull PlayerConfig config) throws Exception;

    void clear() throws Exception;
}
