/*
 * Stand-in for RelaxedTtmlDecoder of the vendor's ExoPlayer 2.9.6 fork (not served; 2.14.2 has no
 * such type), written from the SDK's caller: ExoSubtitlesRendererPlugin loads it by name for TTML
 * and builds it with no arguments. It decodes each TTML sample with 2.14.2's TtmlDecoder.
 */
package com.google.android.exoplayer2.text.ttml;

import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoderException;

public final class RelaxedTtmlDecoder extends SimpleSubtitleDecoder {
    private final TtmlDecoder ttml = new TtmlDecoder();

    public RelaxedTtmlDecoder() {
        super("RelaxedTtmlDecoder");
    }

    @Override
    protected Subtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        return ttml.decode(bytes, length, reset);
    }

    @Override
    public void release() {
        super.release();
        ttml.release();
    }
}
