/*
 * Callbacks by which a PlayerController reports being released or destroyed, each naming that
 * controller.
 */
package com.branovex.android.player;

/** Told when a PlayerController is released or destroyed. */
public interface PlayerControllerListener {
    void onDestroy(PlayerController playerController);

    void onRelease(PlayerController playerController);
}
