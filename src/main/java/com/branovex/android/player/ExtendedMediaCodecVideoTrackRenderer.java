/*
 * Extends the MediaCodec video renderer. It watches which output the renderer is given and, when
 * the renderer is disabled, draws one black frame into that output. handleMessage records the
 * output before the superclass acts on it, and onDisabled reads it back, so the two methods share
 * only the surface field. Decoding and everything else are left to the superclass.
 */
package com.branovex.android.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * The SDK's video renderer: ExoPlayer's MediaCodec renderer that, with pushBlackScreenOnDispose,
 * paints its surface black when it is disabled, so no last frame stays on screen. The DRM
 * arguments are kept for the callers; with ExoPlayer 2.14 the DRM sessions come with the media.
 */
public class ExtendedMediaCodecVideoTrackRenderer extends MediaCodecVideoRenderer {
    private final boolean pushBlackScreenOnDispose;
    @Nullable
    private Surface surface;

    public ExtendedMediaCodecVideoTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                                @Nullable DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                                @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener,
                                                int maxDroppedFramesToNotify, boolean pushBlackScreenOnDispose) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFramesToNotify);
        this.pushBlackScreenOnDispose = pushBlackScreenOnDispose;
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
        if (messageType == Renderer.MSG_SET_VIDEO_OUTPUT) {
            // Any output that is not a Surface, including null, clears the field, so no black
            // frame is drawn for it.
            surface = message instanceof Surface ? (Surface) message : null;
        }
        super.handleMessage(messageType, message);
    }

    @Override
    protected void onDisabled() {
        // The superclass runs first, so the black frame is drawn after the renderer has been
        // disabled.
        super.onDisabled();
        Surface s = surface;
        // isValid skips a surface that has already been released, since locking it would fail.
        if (pushBlackScreenOnDispose && s != null && s.isValid()) {
            try {
                Canvas canvas = s.lockCanvas(null);
                canvas.drawColor(Color.BLACK);
                s.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                com.branovex.utils.Log.w("VideoRenderer", "Unable to clear the surface: " + e.getMessage());
            }
        }
    }
}
