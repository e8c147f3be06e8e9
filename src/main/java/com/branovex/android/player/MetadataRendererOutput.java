/*
 * Forwards metadata decoded by the renderer to the player controller's listeners as a list of
 * entries, holding the controller only weakly.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MetadataRendererOutput implements MetadataOutput {

    /**
     * Weak so that this output does not keep the controller alive; once the controller is
     * collected, incoming metadata is dropped.
     */
    private WeakReference<PlayerController> playerControllerRef;

    MetadataRendererOutput(@NonNull PlayerController playerController) {
        this.playerControllerRef = new WeakReference<>(playerController);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        PlayerController pc = playerControllerRef.get();
        if (pc != null) {
            if (metadata != null) {
                List<Metadata.Entry> metadataList = new ArrayList<>();
                for(int i=0;i<metadata.length();i++) {
                    Metadata.Entry entry = metadata.get(i);
                    metadataList.add(entry);
                }
                // Null or entry-less metadata fires no event.
                if (!metadataList.isEmpty()) {
                    pc.getPlayerListeners().fireMetadata(metadataList);
                }
            }
        }
    }
}
