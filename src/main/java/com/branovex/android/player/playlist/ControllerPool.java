package com.branovex.android.player.playlist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A pool of controllers.
 */
class ControllerPool {

    private static final String TAG = "ControllerPool";
    @NonNull
    private final WeakReference<LoadedConfigsProvider> loadedConfigsProvider;
    @NonNull
    private final List<ControllerHolder> holders;

    /**
     * Creates new controller pool.
     *
     * @param poolSize number of controller holders to create.
     * @param context  for controllers.
     */
    ControllerPool(int poolSize, @NonNull LoadedConfigsProvider loadedConfigsProvider, @NonNull Context context, @Nullable MultiControllerPlaylist.PlaylistListener listener, @Nullable ControllerHolder initialControllerHolder, boolean playBackground) {
        // Capacity is poolSize + 1 to leave room for the optional initial holder, which goes last.
        if (poolSize < 0) {
            throw new IllegalArgumentException("The number of Player controllers can't be negative: " + poolSize);
        } else {
            this.holders = new ArrayList<>(poolSize + 1);
            for (int i = 0; i < poolSize; i++) {
                holders.add(createHolder(context, listener, playBackground));
            }

            if (initialControllerHolder != null) {
                holders.add(initialControllerHolder);
            }

            this.loadedConfigsProvider = new WeakReference<>(loadedConfigsProvider);
        }
    }

    /**
     * Finds controller holder that contains specified config.
     *
     * @param config of interest.
     * @return controller holder or null.
     */
    ControllerHolder getControllerForConfig(PlayerConfig config) {
        for (ControllerHolder h : holders) {
            // Matching is by reference, not equals(), so an equal but separate config object is
            // seen as not loaded.
            if (h.loadedConfig != null && h.loadedConfig == config) {
                return h;
            }
        }
        return null;
    }

    /**
     * Prepares controller for provided config.
     *
     * @param config                  the data source that you would like to prepare the controller for.
     * @param currentControllerHolder holder of the currently playing controller whose settings are copied, or null.
     * @return controller holder or null if controller for config is already prepared.
     */
    ControllerHolder prepareController(@NonNull PlayerConfig config, @Nullable ControllerHolder currentControllerHolder) {
        Log.d(TAG, "Preparing controller for: " + config.contentUrl);
        ControllerHolder availableHolder = getControllerForConfig(config);
        // Returns null both when the config is already prepared and when no holder is available,
        // so callers cannot tell these two cases apart.
        if (availableHolder != null) {
            Log.i(TAG, "Controller for " + config.contentUrl + " already prepared");
            return null;
        }

        ControllerHolder controllerHolder = getFreeHolder();
        if (controllerHolder == null) {
            Log.w(TAG, "No more available ControllerHolders");
            return null;
        }

        final PlayerController currentController = currentControllerHolder != null ? currentControllerHolder.get() : null;
        // create() does nothing on an already created holder, so a holder that getFreeHolder()
        // reused and released is reloaded through load() directly.
        controllerHolder.create();
        controllerHolder.load(config, currentController);

        return controllerHolder;
    }

    /**
     * @return a controller holder to be reused or null if there are no holders.
     */
    @Nullable
    private ControllerHolder getFreeHolder() {
        ControllerHolder result = null;
        if (holders.size() == 0) {
            Log.w(TAG, "No holders");
            return null;
        }
        for (ControllerHolder h : holders) {
            // The first choice is a holder with no loaded config, which is either never loaded or
            // already released.
            if (h.loadedConfig == null) {
                result = h;
                break;
            }
        }
        if (result == null) {
            // The provider is held weakly. get() returning null here would throw, so the provider
            // must outlive the pool's use of it.
            Collection<PlayerConfig> configs = loadedConfigsProvider.get().getLoadedConfigs();
            for (ControllerHolder h : holders) {
                // A holder whose config is no longer among the loaded configs is stale and gets
                // evicted first.
                if (!configs.contains(h.loadedConfig)) {
                    result = h;
                    break;
                }
            }
            if (result != null) {
                result.release();
            } else {
                // When every holder serves a current config, the first holder is evicted, which
                // can be the one that is playing.
                Log.w(TAG, "No available ControllerHolder, releasing first one for re-use");
                holders.get(0).release();
                result = holders.get(0);
            }
        }
        return result;
    }

    /**
     * Indicates if a config item has already a prepared controller.
     *
     * @param config to check.
     * @return true if a controller has been prepared for the config.
     */
    boolean isLoaded(PlayerConfig config) {
        return getControllerForConfig(config) != null;
    }

    /**
     * Returns player controllers currently assigned to playlist.
     *
     * @return unmodifiable collection of controllers.
     */
    Collection<ControllerHolder> holders() {
        return Collections.unmodifiableCollection(holders);
    }

    /**
     * Prepares controllers for the configs at the provided indices and releases controllers of the other configs.
     *
     * @param list              of loadedConfigs which need to be prepared.
     * @param rangeSet          of indices for the provided loadedConfigs to prepare.
     * @param currentController controller that is currently playing.
     */
    void prepareControllers(@Nullable List<PlayerConfig> list, Collection<Integer> rangeSet, ControllerHolder currentController) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Configs inside the range are prepared. Controllers for configs outside it are
                // released but kept for reuse.
                if (!rangeSet.contains(i)) {
                    ControllerHolder controllerHolder = getControllerForConfig(list.get(i));
                    if (controllerHolder != null) {
                        controllerHolder.release();
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (rangeSet.contains(i)) {
                    prepareController(list.get(i), currentController);
                }
            }
        }
    }

    /**
     * Creates controller holder. May be overridden and create some custom implementation.
     *
     * @param context  for controller.
     * @param listener for subscribing on controller events. May be null.
     * @return new controller holder.
     */
    ControllerHolder createHolder(@NonNull Context context, @Nullable MultiControllerPlaylist.PlaylistListener listener, boolean playBackground) {
        return new ControllerHolder(context, listener, playBackground);
    }

    /**
     * Destroys all controllers in pool.
     */
    void destroyAll() {
        // destroy() has no effect on holders that are already destroyed, so this can be called
        // more than once.
        for (ControllerHolder h : holders) {
            h.destroy();
        }
    }
}
