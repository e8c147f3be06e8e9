/*
 * A dialog for picking a subtitle track for the player behind an IPlayerView, built on
 * AbstractSelectionDialog. Its three hooks read the current track, list all tracks and apply the
 * choice through the PlayerController. newInstance collects the display items when it runs and
 * stores the title, the allowDisable flag, the item labels and the selected index in the fragment
 * arguments.
 */
package com.branovex.sdk.playerui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.utils.Converter;

import java.util.List;

public class SubtitleSelectionDialogFragment extends AbstractSelectionDialog<SubtitleTrack> {

    public static SubtitleSelectionDialogFragment newInstance(IPlayerView view, String title) {
        // Passes allowDisable as true.
        return newInstance(view, title, true);
    }

    public static SubtitleSelectionDialogFragment newInstance(IPlayerView view, String title, boolean allowDisable) {
        // Labels tracks with a ToStringConverter built with no arguments.
        return newInstance(view, title, allowDisable, new ToStringConverter<>());
    }

    public static SubtitleSelectionDialogFragment newInstance(IPlayerView view, String title, boolean allowDisable, Converter<SubtitleTrack, String> converter) {
        SubtitleSelectionDialogFragment selectionDialog = new SubtitleSelectionDialogFragment();

        // Labels and the selected index are captured once, from the player's state when
        // newInstance runs, not when the dialog appears.
        Items items = selectionDialog.collectItems(selectionDialog.getCurrent(view), selectionDialog.getAll(view), converter, allowDisable);

        // The view is kept on the instance rather than in the argument Bundle.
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
    protected SubtitleTrack getCurrent(@NonNull IPlayerView view) {
        return view.getPlayerController().getSubtitleTrack();
    }

    @Override
    protected List<SubtitleTrack> getAll(@NonNull IPlayerView view) {
        return view.getPlayerController().getSubtitleTracks();
    }

    @Override
    protected void applySelection(@NonNull IPlayerView view, SubtitleTrack data) {
        view.getPlayerController().setSubtitleTrack(data);
    }
}
