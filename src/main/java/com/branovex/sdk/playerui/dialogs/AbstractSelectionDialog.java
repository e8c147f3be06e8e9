/*
 * Subclasses build the dialog in a static factory: they read the current value and the options
 * from the player view, turn them into labels and a checked index with collectItems, put those in
 * the arguments and keep the view in a field. onCreateDialog builds the list from the arguments
 * alone. A tap maps the row back to an option by calling getAll again and passes it to
 * applySelection, so getAll must return the same options in the same order both times.
 */
package com.branovex.sdk.playerui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.utils.Converter;

import java.util.List;

/**
 * A single-choice dialog over the player's options of type T (tracks, qualities, scaling modes).
 * With allowDisable the first entry stands for null (off, or automatic). The labels and the
 * checked entry come from the arguments "title", "allowDisable", "items" and "selected"; the
 * choice is applied to the player view the dialog was made for.
 */
public abstract class AbstractSelectionDialog<T> extends DialogFragment {

    /** The labels of a dialog's entries and the index of the checked one (-1: none). */
    static final class Items {
        final String[] items;
        final int selectedItem;

        Items(String[] items, int selectedItem) {
            this.items = items;
            this.selectedItem = selectedItem;
        }
    }

    /**
     * This field is not in the arguments, so after the system re-creates the fragment it is null
     * and a tap only dismisses the dialog.
     */
    @Nullable
    private IPlayerView playerView;

    protected void setPlayerView(@Nullable IPlayerView playerView) {
        this.playerView = playerView;
    }

    protected abstract T getCurrent(@NonNull IPlayerView view);

    protected abstract List<T> getAll(@NonNull IPlayerView view);

    protected abstract void applySelection(@NonNull IPlayerView view, T data);

    /**
     * Example with allowDisable, all = [A, B] and current B: the labels become [label of null, A,
     * B] and the checked index is 2. With current null the index is 0, and a current value missing
     * from all leaves -1. If several entries equal current, the last one is checked.
     */
    @NonNull
    Items collectItems(@Nullable T current, @NonNull List<T> all, @NonNull Converter<T, String> converter, boolean allowDisable) {
        int offset = allowDisable ? 1 : 0;
        String[] labels = new String[all.size() + offset];
        int selected = -1;
        if (allowDisable) {
            labels[0] = converter.convert(null);
            if (current == null) selected = 0;
        }
        for (int i = 0; i < all.size(); i++) {
            labels[i + offset] = converter.convert(all.get(i));
            if (current != null && current.equals(all.get(i))) selected = i + offset;
        }
        return new Items(labels, selected);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean allowDisable = args.getBoolean("allowDisable");
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setSingleChoiceItems(args.getStringArray("items"), args.getInt("selected", -1), (dialog, which) -> {
                    IPlayerView view = playerView;
                    if (view != null) {
                        // This undoes the offset that collectItems added: with allowDisable, row 0
                        // gives -1, which applies null, and row 2 gives option 1.
                        int index = allowDisable ? which - 1 : which;
                        List<T> all = getAll(view);
                        // The options are read again at tap time, and a row beyond the current
                        // list applies nothing.
                        if (index < all.size()) {
                            applySelection(view, index < 0 ? null : all.get(index));
                        }
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
