package com.branovex.android.player.playlist;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerConfig;

import java.util.Collection;

/**
 * Provides list of all currently loaded configs ({@link com.branovex.android.player.PlayerConfig}).
 */
interface LoadedConfigsProvider {

    /**
     * Returns collection of currently loaded configs.
     * @return currently loaded.
     */
    @NonNull
    Collection<PlayerConfig> getLoadedConfigs();
}
