/*
 * A metadata entry attached to a subtitle track's format so the track can later be matched to the
 * url and name it was added with. Parcelling writes url first, then name.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

/** Marks the format of a sideloaded subtitle track with the url and name it was added with. */
public final class TextTrackMetadata implements Metadata.Entry {
    public final String url;
    public final String name;

    public TextTrackMetadata(String url, String name) {
        this.url = url;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
    }
}
