/*
 * Ties the subtitles view to a PlayerView. createView makes the view only while the plugin is
 * enabled, and attachView adds it over the player's root view, filling it. setSubtitlesMargins can
 * later move its edges inward through its layout params.
 */
package com.branovex.sdk.subtitles;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerView;
import com.branovex.android.views.SubtitlesViewComponent;

/** Puts a {@link SubtitlesView} over the video of a PlayerView (while the plugin is enabled). */
class SubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitlesView> {
    @NonNull
    private final SubtitlesPlugin plugin;

    SubtitlesViewComponentImpl(@NonNull SubtitlesPlugin plugin) {
        this.plugin = plugin;
    }

    @Nullable
    @Override
    public Class id() {
        return SubtitlesViewComponent.class;
    }

    @Override
    protected int getViewId() {
        return SubtitlesPlugin.SUBTITLES_VIEW_ID;
    }

    @Nullable
    @Override
    protected SubtitlesView createView(@NonNull PlayerView playerView) {
        return plugin.isEnabled() ? new SubtitlesView(playerView.getContext()) : null;
    }

    @Override
    protected void attachView(@NonNull PlayerView playerView, @NonNull SubtitlesView view) {
        // FrameLayout.LayoutParams are MarginLayoutParams, which setSubtitlesMargins relies on.
        playerView.getRootView().addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setSubtitlesMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        SubtitlesView view = getView();
        // Nothing happens before a view exists or when its params carry no margins. requestLayout
        // makes the new margins take effect.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(marginLeft, marginTop, marginRight, marginBottom);
            view.requestLayout();
        }
    }

    @Override
    public int getViewElevation() {
        return POSITION_SUBTITLES;
    }
}
