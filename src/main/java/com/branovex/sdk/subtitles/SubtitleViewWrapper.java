package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.branovex.android.player.PlayerController;

/**
 * A {@link SubtitlesView} wrapper that creates the view and registers it with a
 * {@link PlayerController} as the {@link SubtitlesPlugin} subtitles component view.
 */
public class SubtitleViewWrapper extends FrameLayout {

    private PlayerController playerController;
    private SubtitlesView view;

    public SubtitleViewWrapper(Context context) {
        super(context);
        init();
    }

    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Binds the {@link SubtitleViewWrapper} to a {@link PlayerController}. The view that gets
     * bound can be manipulated through this class.
     *
     * @param playerController the playerController this view should draw the subtitles for
     */
    public void bindToPlayerController(@NonNull PlayerController playerController) {
        this.playerController = playerController;
        // The view uses the player's context, not this layout's.
        view = new SubtitlesView(playerController.getContext());
        addView(view);
        playerController.setComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID, view);
    }

    /**
     * The opposite procedure of {@link #bindToPlayerController(PlayerController)}
     */
    public void unbindFromPlayerController() {
        // Calling this without a prior bind throws because playerController is null.
        removeView(view);
        playerController.unsetComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID);
        view = null;
        playerController = null;
    }

    /**
     * Passes the measured video dimensions to the wrapped {@link SubtitlesView}, if one is bound.
     *
     * @param videoWidth  the video width
     * @param videoHeight the video height
     */
    public void setMeasuredVideoDimensions(int videoWidth, int videoHeight) {
        // Has no effect while no view is bound.
        if (view != null) {
            view.setMeasuredVideoDimensions(videoWidth, videoHeight);
        }
    }

    /**
     * @return the actual internal {@link SubtitlesView} that is shown as a child in this {@link android.view.ViewGroup}
     */
    @Nullable
    public SubtitlesView getSubtitlesView() {
        return view;
    }

}
