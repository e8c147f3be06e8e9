/*
 * Warning-level exception for a track rejected by filtering. The create factory maps the track
 * kind to an unsupported audio, video or text type, and the fixed explicit cause text makes
 * getCauseMessage return "FilterException" regardless of any cause.
 */
package com.branovex.android.player.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FilterException extends BranovexPlayerException {

    /**
     * Caller-supplied reason code, stored as given and not interpreted here.
     */
    public final int reason;

    private FilterException(int reason, @Type int type, @Nullable String message) {
        super(BranovexPlayerException.SEVERITY_WARNING, type, message, null, "FilterException");
        this.reason = reason;
    }

    public static @NonNull FilterException create(int track, int reason, @Nullable String message) {
        int type;
        // Track kinds: 0 = video, 1 = audio, 2 = subtitle
        switch (track) {
            case 1:
                type = TYPE_AUDIO_UNSUPPORTED;
                break;
            case 0:
                type = TYPE_VIDEO_UNSUPPORTED;
                break;
            case 2:
                type = TYPE_TEXT_UNSUPPORTED;
                break;
            // Any other track kind falls back to TYPE_UNKNOWN.
            default:
                type = TYPE_UNKNOWN;
        }
        return new FilterException(reason, type, message);
    }
}
