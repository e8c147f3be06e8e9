/*
 * Loads a registry of native libraries with System.loadLibrary in registration order, starting
 * with gnustl_shared. After loading, it runs the registered post-load actions. All state is static
 * and process-wide, and the loaded flag prevents a second load.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CLLibraryLoader {
    private static final String TAG = "CLLibraryLoader";

    private static final List<String> DEFAULT_LIBRARIES = Collections.singletonList("gnustl_shared");

    private static final List<String> libraries = new ArrayList<>(DEFAULT_LIBRARIES);

    private static final List<PostLoadAction> postLoadActions = new ArrayList<>();

    private static boolean librariesLoaded = false;

    @SuppressWarnings("WeakerAccess")
    public static boolean ENABLED = true;

    private CLLibraryLoader() {

    }

    /**
     * Registers a native library that is loaded by {@link #load()}.
     */
    public static void register(@NonNull String libraryName) {
        Log.d(TAG, "Registering library:" + libraryName);
        // This warning fires only when the name is already present. A new name added after loading
        // goes into the list, but load() never runs again to load it.
        if (librariesLoaded && libraries.contains(libraryName)) {
            Log.w(TAG, "Libraries are already loaded, unable to add " + libraryName);
        }

        if (!libraries.contains(libraryName)) {
            libraries.add(libraryName);
        }
    }

    /**
     * Execute action just after libraries are loaded.
     */
    public static void register(@NonNull PostLoadAction action) {
        Log.d(TAG, "Registering post load action:" + action);
        if (librariesLoaded) {
            // Actions must be registered before load(), because they run only once, right after
            // loading.
            throw new IllegalStateException("Libraries are already loaded");
        }

        postLoadActions.add(action);
    }

    /**
     * Loads all native libraries, only one time.
     */
    public static void load() {
        // With ENABLED false nothing loads and the flag stays false, so a later call made with
        // ENABLED true still loads and actions can still be registered.
        if (!librariesLoaded && ENABLED) {
            // Iterating over a copy keeps registrations made while loading from disturbing the
            // loop.
            List<String> toLoad = new ArrayList<>(libraries);
            for (String libraryName : toLoad) {
                Log.d(TAG, "Loading library: " + libraryName);
                System.loadLibrary(libraryName);
            }
            // If System.loadLibrary throws, this flag is never set, so the next load() call
            // retries every library from the start.
            librariesLoaded = true;

            for (PostLoadAction action : postLoadActions) {
                Log.d(TAG, "Executing post load action: " + action);
                action.onPostLoad();
            }
        }

    }

    public interface PostLoadAction {
        void onPostLoad();
    }

}
