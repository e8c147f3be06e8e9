/*
 * Extends PlayerViewProvider with a single registration call, addPlayerViewActivityListener. It
 * takes a non-null Listener whose onReload the host calls when it reloads.
 */
package com.branovex.sdk.debug.view;

import androidx.annotation.NonNull;

import com.branovex.android.views.PlayerViewProvider;

/** The activity hosting the debug views: gives its player view and tells them when playback reloads. */
public interface ExtendedPlayerViewProvider extends PlayerViewProvider {

    /** Told when the host reloads the stream, so the view drops what it collected. */
    interface Listener {
        void onReload();
    }

    void addPlayerViewActivityListener(@NonNull Listener listener);
}
