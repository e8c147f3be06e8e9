package com.branovex.android;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Generic interface for an additional plugin for the player.
 */
public abstract class Plugin {

    /**
     * Called when registering the plugin
     * @see PlayerSDK#register(Plugin)
     */
    protected abstract void register();

    /**
     * Called when initializing the PlayerSDK
     * @param context The application context
     * @see PlayerSDK#init(Context)
     */
    public void init(Context context) {
    }

    /**
     * @return The ID of the plugin, or null.
     */
    @Nullable
    public String getId() {
        // Registry lookups use the class, not this ID, so returning null is allowed.
        return null;
    }

}
