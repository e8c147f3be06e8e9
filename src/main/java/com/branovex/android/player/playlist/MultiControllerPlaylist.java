package com.branovex.android.player.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewLifecycleDelegate;
import com.branovex.android.player.Playlist;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper to build playlists with on PlayerView. It will create different {@link PlayerController} objects
 * for the current player and preparing the next one (if set).
 *
 */
public class MultiControllerPlaylist implements PlayerListener, PlayerViewLifecycleDelegate.LifecycleListener, LoadedConfigsProvider, Playlist {

    /**
     * Integer.MAX_VALUE-free sentinel: -1 means the next item is prepared from onFullyBuffered
     * instead of from a time check against the remaining playback time.
     */
    private static final String TAG = "MultiControllerPlaylist";
    public static final int ITEM_THRESHOLD_FULLY_BUFFERED = -1;
    /**
     * Integer.MAX_VALUE, so the "remaining seconds below threshold" comparison holds for any
     * realistic duration and the next item is prepared as soon as a check runs.
     */
    public static final int ITEM_THRESHOLD_UPON_START = 0x7FFFFFFF;

    /**
     * ~0 sets every bit, so every KEEP_ flag, including any added later, tests as set.
     */
    public static final int KEEP_ALL = ~0;
    public static final int KEEP_BANDWIDTH_ESTIMATE = 1 << 0;
    public static final int KEEP_VIDEO_QUALITY = 1 << 1;
    public static final int KEEP_AUDIO_TRACK = 1 << 2;
    public static final int KEEP_SUBTITLE_TRACK = 1 << 3;
    public static final int KEEP_TRICKPLAY_CONFIG = 1 << 4;
    /**
     * Only the bandwidth estimate survives an item change unless other flags are set.
     */
    public static final int DEFAULT_ITEM_CHANGE_FLAGS = KEEP_BANDWIDTH_ESTIMATE;

    private static final boolean DEFAULT_LOOP = false;
    private static final int DEFAULT_BACK_PLAYERS = 0;
    private static final int DEFAULT_FORWARD_PLAYERS = 1;
    private static final boolean DEFAULT_PLAY_BACKGROUND = false;
    @Nullable
    private final PlayerView playerView;
    @Nullable
    private final PlaylistListener listener;
    @Nullable
    private ArrayList<PlayerConfig> playerConfigs;
    /**
     * -1 means no item is selected yet; getLoadedConfigs then returns an empty set and
     * getCurrentItem returns null.
     */
    private int currentConfigIndex = -1;
    private boolean loop = DEFAULT_LOOP;
    private int nextItemThresholdMs = ITEM_THRESHOLD_FULLY_BUFFERED;
    private int backPlayers = DEFAULT_BACK_PLAYERS;
    private int forwardPlayers = DEFAULT_FORWARD_PLAYERS;
    private boolean playBackground = DEFAULT_PLAY_BACKGROUND;
    private ControllerHolder currentController;
    private ControllerPool pool;

    /**
     * Defines the per {@link PlayerController} base Controller State.
     *
     */
    public interface PlaylistListener {
        /**
         * Called before the load method of the {@link PlayerController} is called.
         *
         * @param config
         * @param controller
         * @return The playerConfig that will be loaded by the controller.
         */
        @Nullable
        PlayerConfig onControllerLoad(@NonNull PlayerConfig config, @NonNull PlayerController controller);

        /**
         * Called when a new controller has been created.
         *
         * @param controller
         */
        void onControllerCreate(@NonNull PlayerController controller);

        /**
         * Called on error in a background {@link PlayerController}
         */
        void onControllerError(@NonNull PlayerController controller, @NonNull BranovexPlayerException error, @NonNull PlayerConfig playerConfig);

        /**
         * Called when a {@link PlayerController} is released.
         *
         * @param controller
         */
        void onControllerRelease(@NonNull PlayerController controller);

        /**
         * Called when a {@link PlayerController} is destroyed/removed from the pool.
         *
         * @param controller
         */
        void onControllerDestroy(@NonNull PlayerController controller);

        /**
         * Before the {@link MultiControllerPlaylist} changes the current item to a new one, this method
         * is called to indicate the item change but before the players are swapped in the {@link PlayerView}
         *
         * @param playerConfig
         * @param oldPc
         * @param newPc
         */
        void onItemChange(@NonNull PlayerConfig playerConfig, @Nullable PlayerController oldPc, @Nullable PlayerController newPc);

        /**
         * Called when the playlist finished, either because {@link #nextItem()} reached the end or a complete
         * playlist playthrough for looping is complete.
         */
        void onPlaylistEndReached(boolean looping);
    }

    /**
     * Abstract listener that implements the single methods of {@link PlaylistListener} interface.
     *
     */
    public static abstract class AbstractPlaylistListener implements PlaylistListener {

        @Nullable
        @Override
        public PlayerConfig onControllerLoad(@NonNull PlayerConfig config, @NonNull PlayerController controller) {
            return config;
        }

        @Override
        public void onControllerCreate(@NonNull PlayerController controller) {
        }

        @Override
        public void onControllerError(@NonNull PlayerController controller, @NonNull BranovexPlayerException error, @NonNull PlayerConfig playerConfig) {

        }

        @Override
        public void onControllerRelease(@NonNull PlayerController controller) {

        }

        @Override
        public void onControllerDestroy(@NonNull PlayerController controller) {

        }

        @Override
        public void onItemChange(@NonNull PlayerConfig playerConfig, @Nullable PlayerController oldPc, @Nullable PlayerController newPc) {

        }

        @Override
        public void onPlaylistEndReached(boolean looping) {

        }

    }

    /**
     * Flags allow to control which state of the player will be kept during item
     * changes.
     * For example, it's possible to configure the playlist so that the video quality
     * is not reset upon switching to the next item but remains set to the last user-chosen
     * quality.
     *
     * KEEP_BANDWIDTH_ESTIMATE allows to keep the current bandwidth estimation upon item change.
     * Setting this flag can help to improve playback response times when
     * switching to the new video because the bandwidth estimation from
     * the current item can be re-used for the new item.
     *
     * KEEP_AUDIO_TRACK allows to keep the audio track setting from the current
     * item upon item change.
     *
     * KEEP_SUBTITLE_TRACK allows to keep the subtitle configuration from before
     * upon item change.
     *
     * KEEP_TRICKPLAY_CONFIG allows to keep the trickplay configuration and mode upon item change.
     *
     * KEEP_ALL does not reset the player when switching items.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface ItemChangeFlags {}

    @NonNull
    ControllerPool createControllerPool(int poolSize, @NonNull LoadedConfigsProvider configsProvider, @NonNull Context ctx, @Nullable PlaylistListener listener, @Nullable ControllerHolder providerHolder, boolean playInBackground) {
        return new ControllerPool(poolSize, configsProvider, ctx, listener, providerHolder, playInBackground);
    }

    /**
     * The order matters: the current holder must exist before the pool, which receives it, and the
     * item change flags come last because they are applied to the pool's holders.
     */
    private MultiControllerPlaylist(@NonNull Builder builder) {
        // Checked explicitly because the Builder's Context comes from the caller or from
        // PlayerView.getContext() and is used for every controller.
        if (builder.context == null) {
            throw new NullPointerException("MultiControllerPlaylist requires a non-null Context.");
        }
        this.playerView = builder.playerView;
        this.listener = builder.listener;
        loop = builder.loop;
        nextItemThresholdMs = builder.nextItemThresholdMs;
        backPlayers = builder.backPlayers;
        forwardPlayers = builder.forwardPlayers;
        playBackground = builder.playBackground;

        if (playerView != null) {
            // Registers for the view's lifecycle callbacks so onPostResume, onPostRelease and
            // onPostDestroy reach this playlist.
            playerView.getLifecycleDelegate().setLifecycleListener(this);
        }

        currentController = createHolder(builder.context, this.listener, this.playBackground);
        // Pool size is back plus forward players; with the defaults that is 0 + 1 = 1 extra
        // controller besides the current one.
        pool = createControllerPool(this.backPlayers + this.forwardPlayers, this, builder.context, this.listener, currentController, this.playBackground);
        setItemChangeFlags(builder.itemChangeFlags);
    }

    public MultiControllerPlaylist(@NonNull PlayerView playerView, @Nullable PlaylistListener listener) {
        this(new Builder(playerView).listener(listener));
    }

    public MultiControllerPlaylist(@NonNull Context ctx, @Nullable PlaylistListener listener) {
        this(new Builder(ctx).listener(listener));
    }

    /**
     * A negative index or a missing playlist returns null without touching any controller; this is
     * how nextItem and previousItem end at the playlist borders when not looping.
     */
    private PlayerConfig startPlayback(int playerIndex) {
        if (playerIndex >= 0 && playerConfigs != null) {
            Log.d(TAG, "Starting playback of item " + playerIndex);
            // Get the current instanceConfig
            PlayerConfig playerConfig = playerConfigs.get(playerIndex);
            // Update index
            currentConfigIndex = playerIndex;

            ControllerHolder nextHolder;
            // Check if we have a persisted player, then preload the next
            if (!pool.isLoaded(playerConfig)) {
                nextHolder = pool.prepareController(playerConfig, currentController);
            } else {
                nextHolder = pool.getControllerForConfig(playerConfig);
            }

            if (nextHolder == null) {
                Log.w(TAG, "Couldn't find a PlayerController");
                return null;
            }


            // Detach first so this listener and the PlayerView end up only on the new controller,
            // never on both.
            detachController(currentController.get());
            attachController(nextHolder.get());
            // In background mode both controllers keep running and only the volume moves to the
            // new one; otherwise the old one is paused and the new one played.
            if (!playBackground) {
                currentController.get().pause();
                nextHolder.get().play();
            } else {
                currentController.get().setVolume(0);
                nextHolder.get().setVolume(1f);
            }


            // Trickplay settings are copied from the outgoing controller before the holders are
            // swapped, while currentController still refers to it.
            if ((nextHolder.itemChangeFlags & KEEP_TRICKPLAY_CONFIG) == KEEP_TRICKPLAY_CONFIG) {
                nextHolder.get().setTrickplayConfiguration(currentController.get().getTrickplayConfiguration());
                nextHolder.get().enableTrickplayMode(currentController.get().isTrickplayMode());
            }

            // The listener is notified before the swap so it still sees the old and new
            // controllers in their prior roles.
            maybeNotifyItemChange(playerConfigs.get(playerIndex), currentController.get(), nextHolder.get());

            // After the swap currentController holds the new item; prepareControllers relies on
            // that and on the updated currentConfigIndex.
            currentController.swap(nextHolder);

            // Move the players in the map
            prepareControllers();

            return playerConfigs.get(playerIndex);
        } else {
            return null;
        }

    }

    @Override
    public Collection<PlayerConfig> getLoadedConfigs() {
        // A set, because with looping several offsets can wrap onto the same config; for example
        // with two items, one back and one forward player, both offsets give the other item.
        Set<PlayerConfig> set = new HashSet<>();
        if (playerConfigs == null || currentConfigIndex == -1) {
            return set;
        }
        // Back players
        for (int i = -backPlayers; i < 0; i++) {
            // getConfigIndex returns -1 past the ends when not looping, so those offsets are
            // skipped.
            int index = getConfigIndex(i);
            if (index != -1) {
                set.add(playerConfigs.get(index));
            }
        }
        // The current one
        set.add(playerConfigs.get(currentConfigIndex));
        // Forward players
        for (int i = 1; i <= forwardPlayers; i++) {
            int index = getConfigIndex(i);
            if (index != -1) {
                set.add(playerConfigs.get(index));
            }
        }

        return set;
    }

    /**
     * Migrating player listeners from one {@link PlayerController} to another one
     *
     * @param from
     * @param to
     */
    public static void migratePlayerListeners(@Nullable PlayerController from, @Nullable PlayerController to) {
        // Nothing is moved when from is null.
        if (from != null)
            from.movePlayerListeners(to);
    }

    /**
     * Call {@link #enableLooping(boolean)} to enable playing of the whole playlist again
     * or to disable the behaviour.
     *
     * @param enable
     */
    public void enableLooping(boolean enable) {
        loop = enable;
    }

    /**
     * Set a custom threshold for the {@link PlayerController} to pre-cache the next item.
     * The value to pass here is defined in seconds before end of the item. Means, if you
     * set the value to 60, then it cache the next item 60 seconds before current item is played to the end.
     * The Default value is -1 and this will trigger preparing the next item after the current item
     * is fully buffered.
     *
     * @param thresholdInSecondsBeforeEnd
     */
    public void setNextItemThreshold(int thresholdInSecondsBeforeEnd) {
        // Takes effect at the next position or buffering callback; already prepared controllers
        // are not affected.
        this.nextItemThresholdMs = thresholdInSecondsBeforeEnd;
    }

    /**
     * Applies the given {@link ItemChangeFlags} to all controllers in the pool.
     */
    public void setItemChangeFlags(@ItemChangeFlags int flags) {
        // Applies to the holders in the pool at call time only.
        for (ControllerHolder h : pool.holders()) {
            h.setItemChangeFlags(flags);
        }
    }

    /**
     * The view has resumed with its own controller; it is forced into the current holder and this
     * playlist listens to it again.
     */
    @Override
    public void onPostResume(@NonNull PlayerController controller) {
        // We force the current model behind the player view
        currentController.set(controller, 1);
        controller.addPlayerListener(this);
    }

    /**
     * On a plain release every pooled holder except the current one is released; on destroy
     * onPostDestroy tears down the whole pool.
     */
    @Override
    public void onPostRelease(boolean destroying) {
        // If not destroying, release all playconfigs except for the current one
        if (!destroying) {
            for (ControllerHolder holder : pool.holders()) {
                if (!holder.equals(currentController)) {
                    holder.release();
                }
            }
        }
    }

    @Override
    public void onPostDestroy() {
        // Pool first, then the list, so no holder is left pointing at a cleared config list.
        pool.destroyAll();
        if (playerConfigs != null) {
            playerConfigs.clear();
            playerConfigs = null;
        }
    }

    /**
     * A convenience method to provide {@link Parcelable}s than can be accepted by {@link PlayerController#open(Parcelable)}.
     * All involved {@link Parcelable}s must be of the same type!
     *
     * @param parcelables
     */
    @Override
    public void open(@NonNull Parcelable... parcelables) {
        // Unlike the Bundle and PlayerConfig variants, an empty or null array here throws instead
        // of being ignored.
        if (parcelables == null || parcelables.length <= 0) {
            throw new IllegalArgumentException("Parcelable list must not be null or empty");
        }
        open(Arrays.asList(parcelables));
    }

    /**
     * A convenience method to provide {@link Bundle}s that can be accepted by {@link PlayerController#open(Bundle)}.
     *
     * @param bundles
     * @see #open(PlayerConfig...)
     */
    public void open(Bundle... bundles) {
        // A null or empty array does nothing.
        if (bundles != null && bundles.length > 0) {
            open(Arrays.asList(bundles), 0);
        }
    }

    /**
     * A convenience method to directly load a list of PlayerConfigs.
     *
     * @param configs
     * @see #open(Bundle...)
     */
    public void open(PlayerConfig... configs) {
        if (configs != null && configs.length > 0) {
            open(Arrays.asList(configs), 0);
        }
    }

    /**
     * Call this method if you want to have a playlist that will play several
     * items.
     * The first time it start (re-)playback will start with the first item of the given parcelables list
     * except when startIndex specifies an custom index for the current item to start with.
     * When the first item finished playbackk, {@link PlaylistListener#onItemChange(PlayerConfig, PlayerController, PlayerController)} )} will be called
     * and a new {@link PlayerController} is created.<br/>
     * During playback, the next item will be loaded into a new instance of the {@link PlayerController}. When the
     * next item is ready, the {@link PlaylistListener#onItemChange(PlayerConfig, PlayerController, PlayerController)} will be called and then the associated
     * {@link PlayerView} will be attached to the next item. The previous item's {@link PlayerController} will be
     * destroyed automatically and the next item will start playback as long as there is a next item.
     *
     * @param listOfParcelables the list of parcelables that can be used by {@link PlayerController#open(Parcelable)}
     * @param startIndex        a valid index value for the parcelables list
     */
    public void open(List<? extends Parcelable> listOfParcelables, int startIndex) {
        // A null or empty list is ignored, while an out of range start index throws.
        if (listOfParcelables == null || listOfParcelables.size() <= 0) {
            return;
        }

        if (startIndex >= listOfParcelables.size() || startIndex < 0) {
            throw new IllegalArgumentException("startIndex is greater than configs list size or smaller than 0");
        }

        // We first destroy any old controllers
        pool.destroyAll();

        // Create a new array
        playerConfigs = new ArrayList<>(listOfParcelables.size());

        // Convert the parcelables to PlayerConfigs
        Parcelable firstParcelable = listOfParcelables.get(0);
        // The type of the first element decides how the whole list is read; a mixed list fails
        // with a ClassCastException on the first element of the other type.
        if (firstParcelable instanceof Bundle) {
            // Convert the bundle list to playerconfigs
            for (Parcelable p : listOfParcelables) {
                Bundle bundle = (Bundle) p;
                playerConfigs.add(new PlayerConfig.Builder(bundle).get());
            }
        } else if (firstParcelable instanceof PlayerConfig) {
            // This is a list of PlayerConfigs so just add them
            for (Parcelable p : listOfParcelables) {
                playerConfigs.add((PlayerConfig) p);
            }
        } else {
            // Cleanup
            playerConfigs = null;
            throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
        }

        // We create a new base state to load the video
        this.currentController.create();
        // Select the current config
        currentConfigIndex = startIndex;
        // Attaching before load lets the PlayerView and this listener see the controller from its
        // first state change.
        attachController(this.currentController.get());
        PlayerConfig pc = playerConfigs.get(currentConfigIndex);
        // No previous holder is passed because nothing was playing before open.
        this.currentController.load(pc, null);
        // The listener gets a null old controller on the first item.
        maybeNotifyItemChange(pc, null, currentController.get());
        currentController.get().play();
    }

    @Override
    public void open(List<? extends Parcelable> listOfParcelables) {
        this.open(listOfParcelables, 0);
    }

    private void detachController(@Nullable PlayerController pc) {
        if (pc != null) {
            // Remove the listener
            pc.removePlayerListener(this);
            // Detach the PV
            pc.setPlayerView(null);

        }
    }

    private void attachController(@Nullable PlayerController pc) {
        if (pc != null) {
            // Set the player view
            if (playerView != null) {
                playerView.setPlayerController(pc);
            }
            // Add listener
            pc.addPlayerListener(this);
        }
    }

    @NonNull
    public PlayerController getCurrentController() {
        // Creates the controller lazily, so this never returns null even before open.
        this.currentController.create();
        return this.currentController.get();
    }

    /**
     * Returns the current playlist containing all currently loaded items. The returned
     * list is unmodifiable.
     *
     * @return the unmodifiable list of the current playlist.
     */
    @Override
    public List<PlayerConfig> getPlaylist() {
        if (playerConfigs == null) {
            return Collections.emptyList();
        }
        // A copy is wrapped, so later playlist changes do not show through the returned list.
        return Collections.unmodifiableList(new ArrayList<>(playerConfigs));
    }

    /**
     * @return the size of the current playlist. A size of 0 means that
     * no playlist has been set yet.
     */
    @Override
    public int getSize() {
        return playerConfigs == null ? 0 : playerConfigs.size();
    }

    /**
     * If no playlist has been configured, this method returns null.
     *
     * @return The currently loaded playlist item.
     */
    @Override
    public PlayerConfig getCurrentItem() {
        if (playerConfigs != null && currentConfigIndex >= 0) {
            return playerConfigs.get(currentConfigIndex);
        } else {
            return null;
        }
    }

    /**
     * Adds the given item to the end of the playlist.
     *
     * @param item
     */
    @Override
    public void addItem(@NonNull PlayerConfig item) {
        // Appending uses the current size as the position.
        addItem(getSize(), item);
    }

    /**
     * Inserts the given item at the given position in the playlist.
     *
     * @param position
     * @param item
     */
    @Override
    public void addItem(int position, @NonNull PlayerConfig item) {
        if (playerConfigs == null) {
            return;
        }
        // The next item is remembered before inserting so a change of the next item can be
        // detected afterwards.
        PlayerConfig old = getConfig(getNextIndex());
        PlayerConfig currentConfig = null;
        if (currentConfigIndex != -1) {
            currentConfig = playerConfigs.get(currentConfigIndex);
        }
        if (position < 0 || position > this.playerConfigs.size()) {
            throw new IndexOutOfBoundsException("The indicated position (" + position + ") is greater than the playlist size (" + this.playerConfigs.size() + ")");
        }
        // Actually add it to the playlist
        playerConfigs.add(position, item);
        // The current index is recomputed with indexOf because an insert at or before it shifts it
        // by one.
        if (currentConfig != null) {
            currentConfigIndex = playerConfigs.indexOf(currentConfig);
        }
        // Only when the next item changed and the previous next item had a pooled controller is
        // the new next item prepared.
        if (getConfig(getNextIndex()) != old) {
            // Exisiting player found, prepare
            if (pool.getControllerForConfig(old) != null) {
                prepareController(getNextIndex());
            }
        }

    }

    /**
     * Removes the given item from the playlist. The item does not necessarily
     * be in the playlist (i.e. not loaded yet) or it can be the currently playing
     * item.
     * The removal of an item that isn't currently playing doesn't have any impact on the player. If the
     * item is currently playing it will load the next item and start the playback.
     *
     * @param item
     */
    @Override
    public void removeItem(@NonNull PlayerConfig item) {
        if (playerConfigs == null) {
            return;
        }
        // The next item is captured first; if the current item is removed, playback moves to it.
        PlayerConfig old = getConfig(getNextIndex());
        PlayerConfig currentItem = getCurrentItem();
        if (currentConfigIndex != -1) {
            // Remove it from our list
            playerConfigs.remove(item);
            // Reference comparison: only the exact current instance triggers a switch.
            if (currentItem == item) {
                // If there was no next item, indexOf(null) gives -1 and startPlayback does
                // nothing.
                currentConfigIndex = playerConfigs.indexOf(old);
                // We wanted to remove the current one.. so start the item
                // that was the next one
                startPlayback(currentConfigIndex);
            } else {
                // Update the current index
                currentConfigIndex = playerConfigs.indexOf(currentItem);
            }
            prepareControllers();
        }
    }

    /**
     * Builds the set of playlist indices whose controllers the pool should keep; all others may be
     * dropped by the pool.
     */
    private void prepareControllers() {
        // We decide which players to keep in the pool
        Collection<Integer> set = new HashSet<>();
        // Only the default layout of no back players and one forward player uses the threshold
        // rule; any other layout keeps the whole window around the current item.
        if (backPlayers > 0 || forwardPlayers > 1) {
            for (int i = 1; i <= backPlayers; i++) {
                int index = getConfigIndex(-i);
                if (index >= 0) {
                    set.add(index);
                }
            }
            // Add the current config index
            set.add(currentConfigIndex);
            for (int i = 1; i <= forwardPlayers; i++) {
                int index = getConfigIndex(i);
                if (index >= 0) {
                    set.add(index);
                }
            }
        }
        // Means only the current and the next are kept
        else {
            set.add(currentConfigIndex);
            int nextIndex = getNextIndex();
            if (nextIndex != -1) {
                // Milliseconds to whole seconds, for example 95500 ms gives 95.
                int currentPlaybackPosition = (int) (currentController.get().getPosition() / 1000);
                // check for threshold
                if (nextItemThresholdMs != ITEM_THRESHOLD_FULLY_BUFFERED
                        && currentController.get() != null
                        && (currentController.get().getDuration() / 1000) - currentPlaybackPosition < nextItemThresholdMs
                        && playerConfigs != null
                        && !pool.isLoaded(playerConfigs.get(nextIndex))) {
                    // preparing next
                    set.add(nextIndex);
                }
            }
        }
        // The pool compares this index set against its holders and keeps the current holder.
        pool.prepareControllers(playerConfigs, set, currentController);
    }

    /**
     * Swaps the two occurrences of the given items in the playlist.
     *
     * @param item1
     * @param item2
     */
    @Override
    public void swap(@NonNull PlayerConfig item1, @NonNull PlayerConfig item2) {
        // Swapping an item with itself is a no-op.
        if (playerConfigs == null || item1 == item2) {
            return;
        }
        PlayerConfig currentConfig = null;
        if (currentConfigIndex != -1) {
            currentConfig = playerConfigs.get(currentConfigIndex);
        }
        int index1 = playerConfigs.indexOf(item1);
        int index2 = playerConfigs.indexOf(item2);
        // Both items must be in the list; indexOf uses equals, so the first equal entry is the one
        // moved.
        if (index1 < 0 || index2 < 0) {
            throw new IllegalArgumentException("PlayerConfigs don't exist in current playlist!");
        } else {
            // Both positions are written before the current index is looked up again, since the
            // current item may be one of the two.
            playerConfigs.set(index2, item1);
            playerConfigs.set(index1, item2);
            if (currentConfig != null) {
                currentConfigIndex = playerConfigs.indexOf(currentConfig);
            }
            // Move the players in the map
            prepareControllers();
        }
    }

    /**
     * Swaps the next item with the currently playing item (e.g. for slide interactions).
     * If there is no next item then nothing happens.
     */
    public void slideNext() {
        maybeSwap(getNextIndex());
    }

    /**
     * Swaps the previous item with the currently playing item (e.g. for slide interactions).
     * If there is no previous item then nothing happens.
     */
    public void slidePrevious() {
        maybeSwap(getPreviousIndex());
    }

    private void maybeSwap(int index) {
        // Needs a selected item, at least two items and a valid other index; otherwise slideNext
        // and slidePrevious do nothing.
        if (currentConfigIndex == -1 || playerConfigs == null || playerConfigs.size() <= 1 || index < 0) {
            return;
        }
        PlayerConfig currentItem = playerConfigs.get(currentConfigIndex);
        PlayerConfig otherItem = playerConfigs.get(index);
        swap(currentItem, otherItem);
    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {
        // Finishing an item advances the playlist automatically.
        if (state == PlayerController.State.Finished) {
            nextItem();
        }
    }

    /**
     * Will start buffering and playback of the next item. If there is a next item currently being loaded then this
     * method will use it from the memory, otherwise it will restart the loading of that item and start playback when
     * in buffered state.
     *
     * @return the next item or null
     */
    @Override
    @Nullable
    public PlayerConfig nextItem() {
        // Check if we have reached the end of the playlist
        if (playerConfigs != null && currentConfigIndex == playerConfigs.size() - 1) {
            Log.v(TAG, "Reached playlist end");
            notifyPlaylistEnd();
        }
        return startPlayback(getNextIndex());
    }

    /**
     * Will start buffering and playback of the previous item. If there is a previous item currently being loaded then this
     * method will use it from the memory, otherwise it will restart the loading of that item and start playback when
     * in buffered state.
     *
     * @return the previous item or null
     */
    @Override
    @Nullable
    public PlayerConfig previousItem() {
        return startPlayback(getPreviousIndex());
    }

    ControllerHolder createHolder(@NonNull Context ctx, @Nullable PlaylistListener listener, boolean background) {
        return new ControllerHolder(ctx, listener, background);
    }

    private void maybeNotifyItemChange(@NonNull PlayerConfig playerConfig, @Nullable PlayerController oldPc, @Nullable PlayerController newPc) {
        if (listener != null) {
            listener.onItemChange(playerConfig, oldPc, newPc);
        }
    }

    private void notifyPlaylistEnd() {
        if (listener != null) {
            listener.onPlaylistEndReached(loop);
        }
    }

    @Override
    public void onPlaybackPositionChanged(long positionInMilliSeconds) {
        PlayerController pc = currentController.get();
        if (pc != null) {

            int nextIndex = getNextIndex();
            // Start preparing the next item
            if (nextItemThresholdMs != ITEM_THRESHOLD_FULLY_BUFFERED) {
                if (nextIndex != -1) {
                    // Duration is converted to seconds and compared together with the position
                    // value against the threshold.
                    if (pc.getDuration() / 1000 - positionInMilliSeconds < nextItemThresholdMs) {
                        // Prepare only when the next item is not already loaded, so repeated
                        // position updates don't reload it.
                        if (playerConfigs != null && !pool.isLoaded(playerConfigs.get(nextIndex))) {
                            // preparing next
                            prepareControllers();
                        }
                    }
                }
            }

            // This is a case where we slide backwards in the current item
            if (pc.getSpeed() < 0 && positionInMilliSeconds <= 0) {
                previousItem();
            }
        }
    }

    private int getNextIndex() {
        return getConfigIndex(1);
    }

    private int getPreviousIndex() {
        return getConfigIndex(-1);
    }

    /**
     * Returns -1 for no item; with looping any offset wraps into range.
     */
    private int getConfigIndex(int offset) {
        if (playerConfigs == null) {
            return -1;
        }
        int index = currentConfigIndex + offset;
        if (loop) {
            // Wrap around in both directions
            return ((index % playerConfigs.size()) + playerConfigs.size()) % playerConfigs.size();
        } else {
            if (index < 0 || index >= playerConfigs.size()) {
                return -1;
            } else {
                return index;
            }
        }
    }

    @Nullable
    private PlayerConfig getConfig(int index) {
        // Out of range or missing list yields null instead of throwing.
        if (index < 0 || playerConfigs == null || index >= playerConfigs.size()) {
            return null;
        } else {
            return playerConfigs.get(index);
        }
    }

    /**
     * -1 means no next or previous item, so nothing is prepared.
     */
    private void prepareController(int index) {
        if (index == -1 || playerConfigs == null) {
            return;
        }
        PlayerConfig playerConfig = playerConfigs.get(index);
        pool.prepareController(playerConfig, currentController);
    }

    @Override
    public void onFullyBuffered() {
        // Used only in the fully buffered mode; time based thresholds are handled in
        // onPlaybackPositionChanged.
        if (nextItemThresholdMs == ITEM_THRESHOLD_FULLY_BUFFERED) {
            prepareController(getNextIndex());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    @Override
    public void onSeekRangeChanged(long startMs, long endMs) {

    }

    @Override
    public void onSeekTo(long positionInMilliSeconds) {

    }

    @Override
    public void onPostStart() {

    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean initial) {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onDurationChanged(long durationInMilliSeconds) {

    }


    @Override
    public void onError(@NonNull BranovexPlayerException error) {

    }

    public static final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private final PlayerView playerView;
        @Nullable
        private PlaylistListener listener;
        /**
         * Same default as DEFAULT_ITEM_CHANGE_FLAGS.
         */
        private int itemChangeFlags = KEEP_BANDWIDTH_ESTIMATE;
        private int nextItemThresholdMs = ITEM_THRESHOLD_FULLY_BUFFERED;
        private int backPlayers = DEFAULT_BACK_PLAYERS;
        private int forwardPlayers = DEFAULT_FORWARD_PLAYERS;
        private boolean loop = DEFAULT_LOOP;
        private boolean playBackground = DEFAULT_PLAY_BACKGROUND;

        public Builder(@NonNull Context context) {
            this.context = context;
            this.playerView = null;
        }

        /**
         * The context is taken from the view, so this view must not be null.
         */
        public Builder(@NonNull PlayerView playerView) {
            this.playerView = playerView;
            this.context = playerView.getContext();
        }

        /**
         * What state should be kept when switching items in the playlist
         *
         * @param itemChangeFlags one or several of the KEEP_ flags
         * @return this builder
         */
        public Builder itemChangeFlags(@ItemChangeFlags int itemChangeFlags) {
            this.itemChangeFlags = itemChangeFlags;
            return this;
        }

        /**
         * @param listener a listener for playlist callbacks
         * @return this builder
         */
        public Builder listener(@Nullable PlaylistListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @param loop true means the playlist loops, default is false
         * @return this builder
         */
        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        /**
         * Set a custom threshold for the {@link PlayerController} to pre-cache the next item.
         * The value to pass here is defined in seconds before end of the item. Means, if you
         * set the value to 60, then it cache the next item 60 seconds before current item is played to the end.
         *
         * @param thresholdInSecondsBeforeEnd The default value is -1 and this will trigger preparing the next item after the current item
         *                                    is fully buffered.
         * @return this builder
         */
        public Builder nextItemThresholdMs(int thresholdInSecondsBeforeEnd) {
            // The stored value is compared against remaining whole seconds, despite the method
            // name.
            this.nextItemThresholdMs = thresholdInSecondsBeforeEnd;
            return this;
        }

        /**
         * Backplayers are inactive players that are in the cache for fast-back switching
         *
         * @param backPlayers the maximum number of back players (default is 0)
         * @return this builder
         */
        public Builder backPlayers(int backPlayers) {
            this.backPlayers = backPlayers;
            return this;
        }

        /**
         * Forward player are prepared players to play the next item. The first forward player is always the current
         * next item
         *
         * @param forwardPlayers the maximum number of forward players (default is 1)
         * @return this builder
         */
        public Builder forwardPlayers(int forwardPlayers) {
            this.forwardPlayers = forwardPlayers;
            return this;
        }

        /**
         * If set to true the playlist will play in the background (without PlayerView controlled lifecycle)
         *
         * @param playBackground true if we should host the {@link PlayerController} in a background fragment.
         * @return this builder
         */
        public Builder playBackground(boolean playBackground) {
            this.playBackground = playBackground;
            return this;
        }

        /**
         * Returns the configured playlist.
         *
         * @return the playlist
         */
        public MultiControllerPlaylist get() {
            return new MultiControllerPlaylist(this);
        }
    }
}
