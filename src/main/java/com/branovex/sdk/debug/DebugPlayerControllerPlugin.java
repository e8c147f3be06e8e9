/*
 * Factory that creates one DebugPlayerControllerComponent per PlayerController; every component
 * shares the single DebugPlugin configuration passed in here.
 */
package com.branovex.sdk.debug;

import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

class DebugPlayerControllerPlugin implements PlayerControllerPlugin {

    private final DebugPlugin debugPlugin;

    DebugPlayerControllerPlugin(DebugPlugin debugPlugin) {
        this.debugPlugin = debugPlugin;
    }

    @Nullable
    @Override
    public Component create(PlayerController playerController) {
        return new DebugPlayerControllerComponent(playerController, debugPlugin);
    }
}
