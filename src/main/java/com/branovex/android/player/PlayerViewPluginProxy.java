/*
 * Builds, on each call to create, a map of view components from the plugins registered with
 * PlayerSDK, keyed by each plugin's class. A component is skipped if its plugin returns null, or
 * if its non-null id matches one already added. A plugin that throws is skipped with an error log,
 * so one failing plugin does not stop the rest.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerViewPlugin.PlayerViewComponent;
import com.branovex.utils.Log;

import java.util.HashMap;
import java.util.Map;

class PlayerViewPluginProxy  {
    private static final String TAG = "PlayerViewPluginProxy";

    /**
     * Keyed by plugin class, not by component id; PlayerView sorts the values, and getComponent
     * matches on id().
     */
    @NonNull
    private final Map<Class, PlayerViewComponent> plugins;

    private PlayerViewPluginProxy(@NonNull Map<Class, PlayerViewComponent> plugins) {
        this.plugins = plugins;
    }

    @NonNull
    public Map<Class, PlayerViewComponent> getPlugins() {
        return plugins;
    }

    @Nullable
    public Class id() {
        return PlayerViewPluginProxy.class;
    }

    public static PlayerViewPluginProxy create() {
        final Map<Class, PlayerViewComponent> components = new HashMap<Class, PlayerViewComponent>();
        for (final PlayerViewPlugin plugin : PlayerSDK.getPlayerViewPlugins()) {
            try {
                final PlayerViewComponent component = plugin.create();
                if (component == null) {
                    continue;
                }
                final Class componentId = component.id();
                boolean isAlreadyAdded = false;
                // A null id is never treated as a duplicate; for equal ids the first component
                // added wins, and each new one is checked by a linear scan of those already added.
                if (componentId != null) {
                    for (PlayerViewComponent addedComponent : components.values()) {
                        final Class id = addedComponent.id();
                        if (id != null && componentId.equals(id)) {
                            Log.d(TAG, "View Component with id " + componentId.getSimpleName() + " already registered, skipping " + plugin.toString());
                            isAlreadyAdded = true;
                            break; // the component is already in our list;
                        }
                    }
                }
                if (isAlreadyAdded) {
                    continue;
                }
                Log.d(TAG, "Created Player View plugin " + plugin);
                // Two plugins of the same class map to the same key, so the later component
                // replaces the earlier one.
                components.put(plugin.getClass(), component);
            } catch (Exception e) {
                Log.e(TAG, "Error while creating PlayerViewComponent from PlayerViewPlugin " + plugin, e);
            }
        }

        final PlayerViewPluginProxy proxy = new PlayerViewPluginProxy(components);
        return proxy;
    }

}
