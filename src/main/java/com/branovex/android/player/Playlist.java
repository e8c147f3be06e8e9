package com.branovex.android.player;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Ordered set of player configurations with a current position moved by nextItem and previousItem.
 */
public interface Playlist {
    /**
     * Swap these two items in the playlist.
     *
     * @param left
     * @param right
     */
    void swap(@NonNull final PlayerConfig left, @NonNull final PlayerConfig right);

    /**
     * The list of player items in the playlist.
     *
     * @return List with playlist items
     */
    List<PlayerConfig> getPlaylist();

    /**
     * Add this item at end of the playlist.
     *
     * @param config
     */
    void addItem(@NonNull final PlayerConfig config);

    /**
     * Add the item to the specified index.
     *
     * @param index
     * @param item
     */
    void addItem(final int index, @NonNull final PlayerConfig item);

    /**
     * Remove this player item.
     *
     * @param config
     */
    void removeItem(@NonNull final PlayerConfig config);

    /**
     * The total number of items in the playlist.
     *
     * @return Total playlist items
     */
    int getSize();

    /**
     * The current item that is being played.
     *
     * @return The current player item.
     */
    @Nullable
    PlayerConfig getCurrentItem();

    /**
     * A new Playlist was assigned.
     *
     * @param items
     */
    void open(List<? extends Parcelable> items);

    /**
     * Varargs form of open taking the new playlist items directly.
     */
    void open(@NonNull Parcelable... items);

    /**
     * Called when the player was instructed to skip to the next item.
     *
     * @return The next item, if any or null.
     */
    @Nullable
    PlayerConfig nextItem();

    /**
     * Called when the player was instructed to skip to the previous item.
     *
     * @return The previous item, if any or null.
     */
    @Nullable
    PlayerConfig previousItem();
}
