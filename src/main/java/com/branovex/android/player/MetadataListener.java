/*
 * One callback delivers a batch of metadata entries as a list.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

/** Told of the timed metadata entries the player meets. */
public interface MetadataListener {
    void onMetadata(List<Metadata.Entry> metadata);
}
