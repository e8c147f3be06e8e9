package com.branovex.android.player;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Collections;

/**
 * Factory registered with the SDK; create may return null to contribute no component.
 */
public interface PlayerViewPlugin {

    @Nullable
    PlayerViewComponent create();

    interface PlayerViewComponent {

        /**
         * Elevation values used to order components; higher values are attached later and so sit
         * on top.
         */
        int POSITION_THUMBNAILS = 100;
        int POSITION_SUBTITLES = 0;
        int POSITION_DEBUG = 1000;
        /**
         * Id which uniquely identifies this view component.
         *
         * @return Unique id or null if should not be used;
         */
        @Nullable
        Class id();

        /**
         * Attaches the View Component to the PlayerView. We return a collection since we might create multiple views.
         *
         * @param playerView
         * @return
         */
        @NonNull
        Collection<? extends View> attachToPlayerView(@NonNull PlayerView playerView);


        int getViewElevation();

    }


    /**
     * Base for components with one view created lazily and reused on every attach.
     */
    abstract class SingleViewPlayerViewComponent<ViewType extends View> implements PlayerViewComponent {

        @Nullable
        private ViewType view;

        @Override
        @Nullable
        public Class id() {
            // Defaults to the subclass, so a second instance of the same component class is
            // skipped by the proxy.
            return getClass(); // by default we have an id for this component
        }

        @Override
        @NonNull
        public Collection<? extends View> attachToPlayerView(@NonNull PlayerView playerView) {


            if (view == null) {
                this.view = createView(playerView);
            }
            // A null view contributes nothing instead of failing the player view.
            if (view == null) {
                Log.w(getClass().getSimpleName(), "Could not create " + getGenericTypeName());
                return Collections.emptyList();
            }
            this.view.setId(getViewId());

            attachView(playerView, view);

            return Collections.singletonList(view);
        }

        private String getGenericTypeName() {
            // Gives the declared type variable name, not the concrete view class.
            TypeVariable<?>[] typeParameters = getClass().getTypeParameters();
            return typeParameters.length > 0 ? typeParameters[0].getName() : "view";
        }


        /**
         * Return the id of the generated view
         *
         * @return
         */
        @IdRes
        protected abstract int getViewId();

        /**
         * Creates the view and returns null if you don't want to show the view.
         *
         * @param playerView
         * @return null or the created view
         */
        @Nullable
        protected abstract ViewType createView(@NonNull PlayerView playerView);

        /**
         * Attach the view to the hierarchy of the @param playerView and subscribe to any listeners that will change
         * its state (visibility, size, interaction, etc) based on the playback lifecycle.
         *
         * @param playerView the parent view where you should attach your view.
         * @param view       The view that was created by {@link #createView(PlayerView)}
         */
        protected abstract void attachView(@NonNull PlayerView playerView, @NonNull ViewType view);

        @Nullable
        public ViewType getView() {
            return view;
        }
    }


}
