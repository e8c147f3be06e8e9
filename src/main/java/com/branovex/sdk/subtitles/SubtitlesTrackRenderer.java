/*
 * Feeds subtitle samples into a SubtitleParserHelper that runs on its own HandlerThread, and asks
 * the SubtitlesView to draw for the current playback position. onEnabled creates the thread and
 * helper and attaches the helper and its image pool to the view. onDisabled detaches them,
 * disposes the helper and stops the thread, so parserHelper is non-null only between those two
 * calls. While started, each render call reads at most one sample into a free buffer and tags it
 * with the directory part of the current subtitle track URL. The view can be replaced at any time
 * through the component-view listener, and setView moves the helper from the old view to the new
 * one.
 */
package com.branovex.sdk.subtitles;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;

import java.util.Collection;

/**
 * A custom BranoVex TextRenderer.
 *
 * It implements SubtitlesStyleObserver so updated SubtitlesStyle can be reported to it.
 */
class SubtitlesTrackRenderer extends BaseRenderer implements Handler.Callback,
        SubtitlesStyleObserver, PlayerControllerPlugin.ComponentViewListener {

    private static final String TAG = "SubtitlesTrackRenderer";

    @NonNull
    public static RendererCapabilities RENDERER_CAPABILITIES = new SubtitlesRendererCapabilities();

    @NonNull
    private final PlayerController playerController;

    @NonNull
    private final Handler textRendererHandler;
    private HandlerThread parserThread;

    private SubtitleParserHelper parserHelper;

    private final FormatHolder formatHolder;

    /**
     * Cleared by onPositionReset; once true, render neither reads samples nor updates the helper's
     * position.
     */
    private boolean inputStreamEnded;

    @Nullable
    private SubtitlesView view;

    /**
     * True only between onEnabled and onDisabled; setView uses it to decide whether to attach the
     * helper to a new view.
     */
    private boolean enabled;

    public SubtitlesTrackRenderer(
            @NonNull SubtitlesView view,
            @NonNull Looper looper,
            @NonNull PlayerController playerController) {
        super(C.TRACK_TYPE_TEXT);
        this.view = view;
        this.textRendererHandler = new Handler(looper, this);
        this.playerController = playerController;
        formatHolder = new FormatHolder();
        enabled = false;
    }

    @Override
    public final int supportsFormat(Format format) throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsFormat(format);
    }

    @Override
    public String getName() {
        return "SubtitlesTrackRenderer";
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsMixedMimeTypeAdaptation();
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) throws ExoPlaybackException {
        if (parserHelper != null) {
            // Only the first format is used, and a call made while parserHelper is null is not
            // passed on.
            parserHelper.setFormat(formats[0]);
        }
    }

    @Override
    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {
        super.onEnabled(joining, mayRenderStartOfStream);
        // A new parser thread is started on every enable and stopped on disable.
        parserThread = new HandlerThread("textParser");
        parserThread.start();
        parserHelper = new SubtitleParserHelper(parserThread.getLooper(), textRendererHandler);
        enabled = true;
        if (view != null) {
            view.setJNIHelper(parserHelper);
            view.setImagePool(parserHelper.imagePool());
        }
    }

    private void setView(@Nullable SubtitlesView view) {
        // The same reference means nothing to do, which avoids detaching and reattaching the
        // helper.
        if (this.view == view) {
            return;
        }

        if (enabled) {
            // The outgoing view loses the helper and image pool, then postInvalidate schedules a
            // redraw from any thread.
            if (this.view != null) {
                this.view.setJNIHelper(null);
                this.view.setImagePool(null);
                this.view.postInvalidate();
            }
            this.view = view;
            if (this.view != null) {
                this.view.setJNIHelper(parserHelper);
                this.view.setImagePool(parserHelper.imagePool());
            }
        } else {
            // While disabled, only the reference is stored; onEnabled attaches the helper later.
            this.view = view;
        }
    }

    @Override
    protected void onDisabled() {
        if (view != null) {
            view.setJNIHelper(null);
            view.setImagePool(null);
            view.postInvalidate();
        }

        enabled = false;

        // The helper is disposed before its thread quits; quitSafely (API 18+) still delivers
        // messages already due, while quit drops all pending ones.
        parserHelper.disposeWhenReady();
        parserHelper = null;
        if (Build.VERSION.SDK_INT >= 18) {
            parserThread.quitSafely();
        } else {
            parserThread.quit();
        }
        parserThread = null;
        super.onDisabled();
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
        inputStreamEnded = false;
        if (parserHelper != null) {
            parserHelper.flush();
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (getState() != STATE_STARTED) {
            // Only render while started
            return;
        }

        if (view != null) {
            view.update(positionUs);
        } else {
            Log.w(TAG, "No SubtitlesView set to render");
        }

        if (!inputStreamEnded) {
            // A null buffer means none is free; nothing is read this time, but the player position
            // is still updated.
            SubtitleInputBuffer buffer = parserHelper.dequeueInputBuffer();
            if (buffer != null) {
                buffer.clear();

                int r = readSource(formatHolder, buffer, 0);
                String url = "";

                if (r == C.RESULT_BUFFER_READ) {
                    if (buffer.isEndOfStream()) {
                        inputStreamEnded = true;
                    } else {
                        buffer.subsampleOffsetUs = formatHolder.format.subsampleOffsetUs;
                        buffer.flip();
                    }

                    // Directory part of the current subtitle track URL
                    SubtitleTrack currSubtitleTrack = this.playerController.getSubtitleTrack();
                    if (currSubtitleTrack != null) {
                        url = currSubtitleTrack.getUrl();
                        if (url != null) {
                            // Keeps text before the last slash, e.g. "a/b/track.vtt" gives "a/b";
                            // with no slash, lastIndexOf returns -1, clamped to 0, giving "".
                            url = url.substring(0, Math.max(0, url.lastIndexOf("/")));
                        }
                    }
                    if (url == null) {
                        url = "";
                    }
                }

                // The buffer is handed back even when nothing was read, with an empty URL and a
                // false flag in that case.
                parserHelper.enqueueInputBuffer(buffer, url, r == C.RESULT_BUFFER_READ);
            }

            parserHelper.updatePlayerPosition(positionUs);
        }
    }

    @Override
    public boolean isEnded() {
        // Reporting ended and ready at all times means the player never waits on this renderer.
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {
        if (view != null) {
            view.onStyleChange(style);
        }
    }

    @Override
    public void onComponentViewsChanged(@NonNull PlayerController playerController) {
        // Looks the view up again by id; setView ignores the call when the same view comes back.
        setView((SubtitlesView) playerController.getComponentView(R.id.presto_branovex_subtitles_view));
    }

    @Override
    public Collection<Pair<Integer,View>> scanComponentViews(@NonNull ViewGroup rootView) {
        // Finds SubtitlesView instances carrying the subtitles view id under the given root.
        return ViewScanner.scanComponentView(rootView,
                R.id.presto_branovex_subtitles_view,
                SubtitlesView.class);
    }
}
