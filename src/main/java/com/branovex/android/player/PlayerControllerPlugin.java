package com.branovex.android.player;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * Adds optional components to each player controller.
 */
public interface PlayerControllerPlugin {


    /**
     * May return null, in which case no component is added for this controller.
     */
    @Nullable
    Component create(PlayerController playerController);

    interface ComponentViewListener {
        /**
         * Scans the container for the views of the component. May return null.
         */
        @Nullable Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup container);

        /**
         * Called once the list of views has changed.
         */
        void onComponentViewsChanged(@NonNull PlayerController player);
    }


    interface Component {

        /**
         * The id is used to uniquely identify components of players.
         */
        @NonNull
        java.lang.Class id();

        /**
         * Lets the component read its own settings from the bundle used to open playback.
         */
        void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle bundle);

        /**
         * Called when playback is opened from a saved configuration rather than a bundle.
         */
        void onOpenState(PlayerController playerController, PlayerConfig state);

        /**
         * On destroy all bindings and resources should be unbound/deallocated.
         */
        void onDestroy(@NonNull PlayerController playerController);
    }


    /**
     * A component that hooks onto an existing view.
     */
    interface VisualComponent extends Component, ComponentViewListener {

    }


}
