/*
 * Offers the three PlayerView scaling modes in the fixed order fit, crop, stretch, with no disable
 * row. It checks the view's current mode and sets the tapped mode on the view.
 */
package com.branovex.sdk.playerui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.utils.Converter;

import java.util.Arrays;
import java.util.List;

/** Dialog choosing how the video fills the player view: fit, crop or stretch. */
public class ScalingModeSelectionDialogFragment extends AbstractSelectionDialog<Integer> {

    /** Labels the PlayerView scaling modes. */
    public static class ScalingModeConverter implements Converter<Integer, String> {
        @Override
        public String convert(@Nullable Integer mode) {
            // Null only comes from a disable row, which this dialog never builds. Any other
            // unlisted mode shows its number, so 7 gives "7".
            if (mode == null) return "Default";
            switch (mode) {
                case PlayerView.SCALING_MODE_FIT: return "Fit";
                case PlayerView.SCALING_MODE_CROP: return "Crop";
                case PlayerView.SCALING_MODE_STRETCH: return "Stretch";
                default: return String.valueOf(mode);
            }
        }
    }

    public static ScalingModeSelectionDialogFragment newInstance(IPlayerView view, String title, Converter<Integer, String> converter) {
        ScalingModeSelectionDialogFragment selectionDialog = new ScalingModeSelectionDialogFragment();
        // allowDisable is false both here and in the arguments, so row i is always mode i of
        // getAll. A current mode outside the three leaves no row checked. collectItems compares
        // with equals, so the boxed Integer matches by value.
        Items items = selectionDialog.collectItems(selectionDialog.getCurrent(view), selectionDialog.getAll(view), converter, false);
        selectionDialog.setPlayerView(view);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("allowDisable", false);
        args.putStringArray("items", items.items);
        args.putInt("selected", items.selectedItem);
        selectionDialog.setArguments(args);
        return selectionDialog;
    }

    @Override
    protected Integer getCurrent(@NonNull IPlayerView view) {
        return view.getScalingMode();
    }

    @Override
    protected List<Integer> getAll(@NonNull IPlayerView view) {
        // This list is read both for the labels and at tap time, so it must stay the same between
        // the two.
        return Arrays.asList(PlayerView.SCALING_MODE_FIT, PlayerView.SCALING_MODE_CROP, PlayerView.SCALING_MODE_STRETCH);
    }

    @Override
    protected void applySelection(@NonNull IPlayerView view, Integer data) {
        view.setScalingMode(data);
    }
}
