package com.branovex.sdk.debug;

import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerViewPlugin;

/**
 * A PlayerView plugin that manages the debugging overlay and charts.
 */
class DebugOverlayPlugin implements PlayerViewPlugin {

    @Nullable
    @Override
    public PlayerViewComponent create() {
        // Adds the debug chart overlay to the player view.
        return new DebugOverlayPluginComponent();
    }
}
