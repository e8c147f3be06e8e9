/*
 * Builds the audio track dialog. newInstance sets onlySupported before anything calls getAll, so
 * the labels and the later tap both see the same filtered list of the controller's tracks. The
 * choice is passed to setAudioTrack, and the disable row passes null.
 */
package com.branovex.sdk.playerui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.utils.Converter;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/** Dialog listing the audio tracks (optionally only those the device can decode); the choice goes to the controller. */
public class AudioTrackSelectionDialogFragment extends AbstractSelectionDialog<AudioTrack> {
    /**
     * This must be set before getAll is first called; newInstance sets it first.
     */
    private boolean onlySupported;

    public static AudioTrackSelectionDialogFragment newInstance(IPlayerView view, String title, boolean allowDisable,
                                                                boolean onlySupported, Converter<AudioTrack, String> converter)
            throws MediaCodecUtil.DecoderQueryException {
        AudioTrackSelectionDialogFragment selectionDialog = new AudioTrackSelectionDialogFragment();
        selectionDialog.onlySupported = onlySupported;
        List<AudioTrack> all = selectionDialog.getAll(view);
        if (onlySupported) {
            // checked here, where a failing codec query reaches the caller
            for (AudioTrack track : all) track.isSupportedCodec();
        }
        // The bundle keys below are the ones onCreateDialog reads. selectedItem is -1 when the
        // current track is not in the filtered list, unless it is null and the disable row is
        // present.
        Items items = selectionDialog.collectItems(selectionDialog.getCurrent(view), all, converter, allowDisable);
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
    protected AudioTrack getCurrent(@NonNull IPlayerView view) {
        return view.getPlayerController().getAudioTrack();
    }

    /**
     * Without onlySupported, the controller's list is returned as it is. Otherwise a new list
     * keeps, in their order, the tracks whose codec check returns true, and a failing check drops
     * the track instead of failing the dialog.
     */
    @Override
    protected List<AudioTrack> getAll(@NonNull IPlayerView view) {
        List<AudioTrack> all = view.getPlayerController().getAudioTracks();
        if (!onlySupported) {
            return all;
        }
        List<AudioTrack> supported = new ArrayList<>();
        for (AudioTrack track : all) {
            try {
                if (track.isSupportedCodec()) supported.add(track);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                // a codec the device cannot be asked about is left out
            }
        }
        return supported;
    }

    @Override
    protected void applySelection(@NonNull IPlayerView view, AudioTrack data) {
        view.getPlayerController().setAudioTrack(data);
    }
}
