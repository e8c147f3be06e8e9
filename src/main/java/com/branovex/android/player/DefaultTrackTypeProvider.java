/*
 * Classifies video formats into SD, HD and UHD bit flags by resolution and gives each class a
 * weight. Because the classes are single bits, a group of types is their bitwise OR and two groups
 * overlap when they share a bit.
 */
package com.branovex.android.player;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

public class DefaultTrackTypeProvider extends TrackTypeProvider {

    /**
     * Each pair holds a bit flag and a weight: SD is 1 with 0.2, HD is 2 with 0.5, UHD is 4 with
     * 1.0.
     */
    @NonNull
    private final static Pair<Integer, Float> TYPE_SD = new Pair<>(1 << 0, 0.2F);
    @NonNull
    private final static Pair<Integer, Float> TYPE_HD = new Pair<>(1 << 1, 0.5F);
    @NonNull
    private final static Pair<Integer, Float> TYPE_UHD = new Pair<>(1 << 2, 1.0F);

    @Override
    public int getTrackType(@NonNull Format format) {
        // Non-video formats have no track type
        int trackType = 0;
        int format_type = MimeTypes.getTrackType(format.sampleMimeType);
        if (format_type == C.TRACK_TYPE_VIDEO) {
            // Going past 1920 wide or 1080 high makes UHD, so 1920x1200 is UHD; SD needs both
            // sides below 1280x720, so 1024x768 is HD; unset dimensions (-1) count as SD.
            if (format.width <= 1920 && format.height <= 1080) {
                if (format.width < 1280 && format.height < 720) {
                    trackType = TYPE_SD.first;
                } else {
                    trackType = TYPE_HD.first;
                }
            } else {
                trackType = TYPE_UHD.first;
            }
        }
        return trackType;
    }

    @Override
    public float getTrackTypeWeight(int trackType) {
        // Unknown types and combined groups such as SD|HD (3) match no single flag and keep the
        // weight 1.0.
        float weight = 1.0F;
        if (trackType == TYPE_SD.first) {
            weight = TYPE_SD.second;
        }
        if (trackType == TYPE_HD.first) {
            weight = TYPE_HD.second;
        }
        if (trackType == TYPE_UHD.first) {
            weight = TYPE_UHD.second;
        }
        return weight;
    }

    @Override
    public int getGroupType(int type1, int type2) {
        // For example, grouping SD (1) and UHD (4) gives 5.
        return type1 | type2;
    }

    @Override
    public boolean typesOverlap(int type1, int type2) {
        // For example, group 3 (SD|HD) overlaps HD (2), since 3 & 2 is 2.
        return (type1 & type2) != 0;
    }
}
