/*
 * The empty bodies let a subclass handle only destroy or only release without writing the other.
 */
package com.branovex.android.player;

/** A PlayerControllerListener that ignores both events; override the one you need. */
public class AbstractPlayerControllerListener implements PlayerControllerListener {
    @Override
    public void onDestroy(PlayerController playerController) {
    }

    @Override
    public void onRelease(PlayerController playerController) {
    }
}
