/*
 * Declares which subtitle sample formats SubtitlesTrackRenderer accepts and what kind of track it
 * handles. Plain text, TTML, CEA-608 and WebVTT are handled, and any other sample MIME type is
 * reported as an unsupported type.
 */
package com.branovex.sdk.subtitles;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * A {@link RendererCapabilities} for {@link SubtitlesTrackRenderer}.
 */
final class SubtitlesRendererCapabilities implements RendererCapabilities {

    @Override
    public int supportsFormat(Format format) throws ExoPlaybackException {
        // The constant is the receiver of each equals call, so a null sampleMimeType falls through
        // to FORMAT_UNSUPPORTED_TYPE rather than throwing.
        return "text/plain".equals(format.sampleMimeType)
                || MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType)
                || MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)
                || MimeTypes.TEXT_VTT.equals(format.sampleMimeType)
                ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public String getName() {
        return "SubtitlesTrackRenderer";
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        // Switching between MIME types within one track is not offered.
        return ADAPTIVE_NOT_SUPPORTED;
    }

}
