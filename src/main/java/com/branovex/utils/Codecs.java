/*
 * Static tables and lookups: a DASH codecs string maps to its mime type, and the mime type gives a
 * display name or an audio encoding constant. The tables are built once when the class loads and
 * are unmodifiable, so callers cannot change them.
 */
package com.branovex.utils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Codec tables of the SDK: DASH codec strings, their ExoPlayer mime types and readable names. */
public final class Codecs {
    private Codecs() {}

    /** DASH "codecs" attribute values and the mime type ExoPlayer decodes them with. */
    public static final Map<String, String> DASH_CODEC_TO_EXOPLAYER_MIMETYPE;
    /** Audio codecs the SDK does not play. */
    public static final Set<String> UNSUPPORTED_AUDIO_CODECS = Collections.unmodifiableSet(new HashSet<>(
            java.util.Arrays.asList("dtsx", "mha1", "mhm1")));
    /** Mime types a decoder plug-in of the SDK can decode (none is bundled). */
    public static final Set<String> PLUGIN_DECODER_SUPPORT = Collections.emptySet();

    static {
        // Keys are exact, case-sensitive codec strings. The three mp4a profiles all map to AAC,
        // and the four DTS strings map to DTS or DTS-HD.
        Map<String, String> m = new HashMap<>();
        m.put("mp4a.40.2", MimeTypes.AUDIO_AAC);
        m.put("mp4a.40.5", MimeTypes.AUDIO_AAC);
        m.put("mp4a.40.29", MimeTypes.AUDIO_AAC);
        m.put("ac-3", MimeTypes.AUDIO_AC3);
        m.put("ec-3", MimeTypes.AUDIO_E_AC3);
        m.put("dtsc", MimeTypes.AUDIO_DTS);
        m.put("dtse", MimeTypes.AUDIO_DTS);
        m.put("dtsh", MimeTypes.AUDIO_DTS_HD);
        m.put("dtsl", MimeTypes.AUDIO_DTS_HD);
        m.put("opus", MimeTypes.AUDIO_OPUS);
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE = Collections.unmodifiableMap(m);
    }

    /** A readable name for a codecs string: "AAC", "AC-3", ...; the string itself when unknown, null for null. */
    public static String getCodecName(String codecs) {
        if (codecs == null) return null;
        // Example: "ec-3" gives AUDIO_E_AC3 and so "E-AC-3". "avc1.64001f" is not in the table and
        // comes back unchanged.
        String mime = DASH_CODEC_TO_EXOPLAYER_MIMETYPE.get(codecs);
        if (mime == null) return codecs;
        switch (mime) {
            case MimeTypes.AUDIO_AAC: return "AAC";
            case MimeTypes.AUDIO_AC3: return "AC-3";
            case MimeTypes.AUDIO_E_AC3: return "E-AC-3";
            case MimeTypes.AUDIO_DTS: return "DTS";
            case MimeTypes.AUDIO_DTS_HD: return "DTS-HD";
            case MimeTypes.AUDIO_OPUS: return "Opus";
            default: return codecs;
        }
    }

    /** The C.ENCODING_* constant of an audio mime type, C.ENCODING_INVALID when it has none. */
    public static int getEncodingForMimeType(String mimeType) {
        // No codecs string is passed, so the encoding is chosen from the mime type alone.
        return mimeType == null ? C.ENCODING_INVALID : MimeTypes.getEncoding(mimeType, null);
    }
}
