/*
 * Builds the debug overlay view for a player view by inflating the charts layout and adding it to
 * the player view's root view. It reports DEBUG_OVERLAY_ID as its view id, which is the id the
 * controller-side component scans for.
 */
package com.branovex.sdk.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.utils.Log;

class DebugOverlayPluginComponent extends PlayerViewPlugin.SingleViewPlayerViewComponent<RelativeLayout> {

    @Override
    protected int getViewId() {
        return DebugPlugin.DEBUG_OVERLAY_ID;
    }

    @Nullable
    @Override
    protected RelativeLayout createView(@NonNull PlayerView playerView) {
        final Context context = playerView.getContext();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Log.e("DebugPlugin", "Could not get inflater from context: " + context);
            return null;
        }
        // Inflating with a null root drops the layout root's own layout params; addView in
        // attachView supplies the root's defaults instead.
        return (RelativeLayout) inflater.inflate(R.layout.debug_charts_layout, null);
    }

    @Override
    protected void attachView(@NonNull PlayerView playerView, @NonNull RelativeLayout view) {
        playerView.getRootView().addView(view);
    }

    @Override
    public int getViewElevation() {
        // High elevation keeps the overlay drawn above sibling views with lower elevation.
        return 1000;
    }
}
