/*
 * Binds a chart to one PlayerController at a time: setPlayerController attaches a non-null
 * controller and unsetPlayerController detaches it.
 */
package com.branovex.sdk.debug.view;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;

/** A debug chart that plots what a PlayerController reports while it is set. */
public interface PlayerChart {
    void setPlayerController(@NonNull PlayerController controller);

    void unsetPlayerController();
}
