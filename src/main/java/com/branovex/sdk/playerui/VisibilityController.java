/*
 * Controls-overlay contract: visibility changes can be animated, and interaction calls bracket
 * periods when hiding should not happen.
 */
package com.branovex.sdk.playerui;

/** Shows and hides the player controls; user interaction keeps them up. */
public interface VisibilityController {
    void show(boolean animate);

    void hide(boolean animate);

    boolean isVisible();

    /** The user started touching or using the controls: they stay visible until it stops. */
    void interactionStarted();

    void interactionStopped();
}
