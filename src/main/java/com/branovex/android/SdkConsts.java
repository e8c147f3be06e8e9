/*
 * Holds shared constants and turns player codes into readable text for log messages; it cannot be
 * instantiated, and every member is static.
 */
package com.branovex.android;

import android.graphics.Point;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;
import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Constants of the SDK: DRM system ids, default configurations and names for log messages. */
public final class SdkConsts {
    private SdkConsts() {}

    /**
     * Aliases of ExoPlayer's C constants, holding the same UUID objects.
     */
    public static final UUID WIDEVINE_UUID = C.WIDEVINE_UUID;
    public static final UUID PLAYREADY_UUID = C.PLAYREADY_UUID;

    /** The video size filter that stands for "the physical size of the display". */
    public static final Point VIDEO_SIZE_FILTER_AUTO = new Point(-1, -1);

    /**
     * Each default is one instance created at class load and shared by every caller that takes it.
     */
    public static final NetworkConfiguration DEFAULT_PLAYER_NETWORK_CONFIGURATION = new NetworkConfiguration();
    public static final BufferConfiguration DEFAULT_BUFFER_CONFIGURATION = new BufferConfiguration();
    public static final LiveConfiguration DEFAULT_LIVE_CONFIGURATION = new LiveConfiguration();

    /** ExoPlayer's C.SELECTION_REASON_* as text. */
    public static String selectionReasonToString(int reason) {
        // Java switch cases need compile-time constants, which ExoPlayer's C.SELECTION_REASON_*
        // values are.
        switch (reason) {
            case C.SELECTION_REASON_UNKNOWN: return "Unknown";
            case C.SELECTION_REASON_INITIAL: return "Initial";
            case C.SELECTION_REASON_MANUAL: return "Manual";
            case C.SELECTION_REASON_ADAPTIVE: return "Adaptive";
            case C.SELECTION_REASON_TRICK_PLAY: return "Trickplay";
            // Any other value, such as 10001, prints as "Custom(10001)".
            default: return "Custom(" + reason + ")";
        }
    }

    /** The track kinds of the track selector: 0 video, 1 audio, 2 text. */
    public static String mediaTypeToString(int mediaType) {
        switch (mediaType) {
            case 0: return "video";
            case 1: return "audio";
            case 2: return "text";
            default: return "unknown(" + mediaType + ")";
        }
    }

    /** The filter flags of the track selector as text. */
    public static String filterReasonToString(int filterReason) {
        List<String> parts = new ArrayList<>();
        // Each set bit adds its label in this fixed order, so 6 gives "blacklisted, HD not
        // permitted" and 0x12 gives "blacklisted, no codec support". Bit 1 and bits above 0x10 are
        // not checked, so 0 and 1 both give "none".
        if ((filterReason & 2) != 0) parts.add("blacklisted");
        if ((filterReason & 4) != 0) parts.add("HD not permitted");
        if ((filterReason & 8) != 0) parts.add("larger than screen");
        if ((filterReason & 0x10) != 0) parts.add("no codec support");
        return parts.isEmpty() ? "none" : String.join(", ", parts);
    }
}
