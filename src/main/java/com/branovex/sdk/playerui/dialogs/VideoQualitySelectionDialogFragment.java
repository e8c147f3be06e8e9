/*
 * A dialog for choosing a video quality for the player behind an IPlayerView, following the same
 * AbstractSelectionDialog pattern as subtitle selection. getCurrent, getAll and applySelection
 * pass through to the PlayerController. newInstance captures the labels and the selected index in
 * the fragment arguments. While the player is in automatic mode, getCurrent reports no current
 * quality.
 */
package com.branovex.sdk.playerui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Converter;

import java.util.List;

public class VideoQualitySelectionDialogFragment extends AbstractSelectionDialog<VideoTrackQuality> {

    public static VideoQualitySelectionDialogFragment newInstance(IPlayerView view, String title) {
        // Passes allowDisable as true.
        return newInstance(view, title, true);
    }

    public static VideoQualitySelectionDialogFragment newInstance(IPlayerView view, String title, boolean allowDisable) {
        // Unless a converter is given, labels come from a ToStringConverter built with the string
        // "Auto".
        return newInstance(view, title, allowDisable, new ToStringConverter<>("Auto"));
    }

    public static VideoQualitySelectionDialogFragment newInstance(IPlayerView view, String title, boolean allowDisable, Converter<VideoTrackQuality, String> converter) {
        VideoQualitySelectionDialogFragment selectionDialog = new VideoQualitySelectionDialogFragment();
        // Labels and the selected index are captured once, from the player's state when
        // newInstance runs.
        Items items = selectionDialog.collectItems(selectionDialog.getCurrent(view), selectionDialog.getAll(view), converter, allowDisable);
        selectionDialog.setPlayerView(view);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("allowDisable", allowDisable);
        args.putStringArray("items", items.items);
        args.putInt("selected", items.selectedItem);
        selectionDialog.setArguments(args);
        return selectionDialog;
    }

    @Override
    protected VideoTrackQuality getCurrent(@NonNull IPlayerView view) {
        PlayerController playerController = view.getPlayerController();
        // The quality is read even in automatic mode, but it is then replaced by null.
        VideoTrackQuality quality = playerController.getVideoQuality();
        // A mode of -1 means automatic quality selection, so no explicit quality is current
        return playerController.getVideoQualityMode() == -1 ? null : quality;
    }

    @Override
    protected List<VideoTrackQuality> getAll(@NonNull IPlayerView view) {
        return view.getPlayerController().getVideoQualities();
    }

    @Override
    protected void applySelection(@NonNull IPlayerView view, VideoTrackQuality data) {
        // Passes the chosen quality straight to the controller's setVideoQuality.
        view.getPlayerController().setVideoQuality(data);
    }
}
