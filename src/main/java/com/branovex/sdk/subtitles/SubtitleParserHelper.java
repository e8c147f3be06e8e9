/*
 * Bridges a native subtitle parser and renderer to an ExoPlayer input pipeline and passes style
 * and render settings through to the native side. setFormat, enqueueInputBuffer,
 * updatePlayerPosition, flush and disposeWhenReady only post messages. The work behind them
 * therefore runs in order on the looper given to the constructor, while dequeueInputBuffer answers
 * at once. The format chooses a flavour: CEA-608 samples wait in a time-ordered queue until
 * playback reaches them, and other formats are parsed as they arrive. Native state is created in
 * the constructor and released on dispose or finalization.
 */
package com.branovex.sdk.subtitles;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.util.MimeTypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * A Java - Native bridge for the JNI TimedText Renderer and Parser
 */
class SubtitleParserHelper implements Handler.Callback {

    private static final String TAG = "SubtitleParserHelper";

    /**
     * Message codes that handleMessage handles on the parser looper.
     */
    private static final int MSG_FORMAT = 0;
    private static final int MSG_SAMPLE = 1;
    private static final int MSG_DISPOSE = 2;
    private static final int MSG_POSITION = 3;
    private static final int MSG_FLUSH = 4;

    /*
     * Subtitle types, passed to the native side through setType
     */
    static final int TYPE_UNKNOWN       = -1;
    static final int TYPE_SRT           = 1;
    static final int TYPE_TTML          = 2;
    static final int TYPE_CEA608        = 3;
    /**
     * TYPE_WEBVTT is 0, not next after CEA608; each value is passed to setType unchanged.
     */
    static final int TYPE_WEBVTT        = 0;

    /*
     *  Edge types, passed to the native side through setRenderEdgeType
     */
    static final int EDGE_TYPE_NONE     = 0;
    static final int EDGE_TYPE_OUTLINE  = 1;
    static final int EDGE_TYPE_DROP_SHADOW = 2;
    static final int EDGE_TYPE_RAISED   = 3;
    static final int EDGE_TYPE_DEPRESSED= 4;

    /*
     *  Image scaling modes, passed to the native side through setImageScalingMode
     */
    static final int IMAGE_SCALE_FILL       = 0;
    static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;
    static final int IMAGE_SCALE_WIDTH_TOP  = 2;
    static final int IMAGE_SCALE_FIT        = 3;

    static {
        // Runs once when the class loads, before any instance can call createInstance.
        nativeInit();
    }

    /**
     * Each helper creates its own pool, which imagePool() returns.
     */
    private final ImagePool imagePool;
    @Nullable
    private HelperFlavour helperFlavour;
    private final Handler rendererHandler;
    private final Handler parserHandler;

    /**
     * Written by enqueueInputBuffer on the caller's thread; CommonFlavour reads it when it parses
     * the sample on the parser looper.
     */
    private String baseUrl;

    private long handle;

    /**
     * The looper sets which thread runs handleMessage, and so every parse call posted here;
     * rendererHandler is only stored.
     */
    public SubtitleParserHelper(@NonNull Looper looper, Handler rendererHandler) {
        this.rendererHandler = rendererHandler;
        parserHandler = new Handler(looper, this);
        imagePool = new ImagePool();
        createInstance();
    }

    ImagePool imagePool() {
        return imagePool;
    }

    /**
     * Disposal is queued behind any earlier messages, so samples already posted are handled before
     * native state is released.
     */
    synchronized void disposeWhenReady() {
        parserHandler.obtainMessage(MSG_DISPOSE).sendToTarget();
    }

    void flush() {
        parserHandler.obtainMessage(MSG_FLUSH).sendToTarget();
    }

    @Nullable
    SubtitleInputBuffer dequeueInputBuffer() {
        // Reads the field once, so a flavour swap in handleFormat cannot turn it null between the
        // check and the call.
        HelperFlavour helperFlavour = this.helperFlavour;
        return helperFlavour != null ? helperFlavour.dequeueInputBuffer() : null;
    }

    void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, @NonNull String baseUrl, boolean preciseTiming) {
        this.baseUrl = baseUrl;
        // preciseTiming travels as arg1, 1 or 0, and handleMessage turns it back into a boolean.
        parserHandler.obtainMessage(MSG_SAMPLE, preciseTiming ? 1 : 0, 0, inputBuffer).sendToTarget();
    }

    void setFormat(Format format) {
        parserHandler.obtainMessage(MSG_FORMAT, format).sendToTarget();
    }

    void updatePlayerPosition(long positionUs) {
        // positionUs is boxed into obj and unboxed as a Long in handleMessage.
        parserHandler.obtainMessage(MSG_POSITION, positionUs).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_FORMAT: {
                handleFormat((Format) message.obj);
                break;
            }
            case MSG_SAMPLE: {
                handleSample((SubtitleInputBuffer) message.obj, message.arg1 == 1);
                break;
            }
            case MSG_POSITION: {
                handlePosition((Long) message.obj);
                break;
            }
            case MSG_FLUSH: {
                handleFlush();
                break;
            }
            case MSG_DISPOSE: {
                disposeInstance();
                break;
            }
        }

        // Every message is reported as handled, including codes that match no case.
        return true;
    }

    private void handleFormat(Format format) {
        // A new format always drops the previous flavour and its buffers. For example, a text/vtt
        // track gives TYPE_WEBVTT and a CommonFlavour. An unrecognised mime type leaves
        // helperFlavour null and skips setType.
        helperFlavour = null;
        int type = TYPE_UNKNOWN;
        if (format != null) {
            if (MimeTypes.TEXT_VTT.equals(format.sampleMimeType)) {
                type = TYPE_WEBVTT;
            } else if (MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType)) {
                type = TYPE_TTML;
            } else if ("text/plain".equals(format.sampleMimeType)) {
                type = TYPE_SRT;
            } else if (MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)) {
                type = TYPE_CEA608;
            } else {
                Log.e(TAG, "Unknown mime type for subtitle track: " + format.sampleMimeType);
            }
        }
        if (type != TYPE_UNKNOWN) {
            if (type == TYPE_CEA608) {
                helperFlavour = new Cea608Flavour();
            } else {
                helperFlavour = new CommonFlavour(type);
            }
            setType(type);
        }
    }

    private void handleSample(SubtitleInputBuffer inputBuffer, boolean preciseTiming) {
        if (helperFlavour != null) {
            helperFlavour.enqueueInputBuffer(inputBuffer, preciseTiming);
        }
    }

    private void handlePosition(long positionUs) {
        if (helperFlavour != null) {
            helperFlavour.onPlayerPositionUpdated(positionUs);
        }
    }

    private void handleFlush() {
        if (helperFlavour != null) {
            helperFlavour.flush();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Native release also runs when the object is collected, in addition to any MSG_DISPOSE.
        disposeInstance();
    }

    /*
     *  Native Methods
     */

    private native void createInstance();

    private native void disposeInstance();

    private static native void nativeInit();

    native void parseString(String input, String baseURL, long startTimeUs) throws Exception;

    native void parseByteArray(byte[] bytes, long startTimeUs) throws Exception;

    native void clearPool();

    native void render(SubtitlesRenderContext renderContext, ImagePool imgPool);

    native void setType(int type);

    native boolean updateRenderModel(long nowUs);

    native void setRenderWindowColor(int bgColor, boolean apply);

    native void setRenderBackgroundColor(int bgColor, boolean apply);

    native void setRenderForegroundColor(int fgColor, boolean apply);

    native void setRenderEdgeColor(int edgeColor, boolean apply);

    native void setRenderEdgeType(int edgeType);

    native void setRenderEdgeBlurRadius(int blurRadius, boolean apply);

    native void setRenderEdgeThickness(int edgeThickness, boolean apply);

    native void setRenderFontSize(int fontSize, boolean apply);

    native void setRenderFontScale(float fontScale);

    native void enableRenderAutoFlowText(boolean enable);

    native void setRenderLeftMargin(int leftMargin);

    native void setRenderRightMargin(int rightMargin);

    native void setRenderTopMargin(int topMargin);

    native void setRenderBottomMargin(int bottomMargin);

    native void setRenderRegionColor(int regionColor, boolean apply);

    native void setImageScalingMode(int scalingMode);

    native void enableRenderDrawOnCanvasArea(boolean enable);

    native void enableDebugRendering(boolean enable);

    /**
     * Input buffer ordered by time and then by queue order; end-of-stream buffers sort last.
     */
    private static final class CeaInputBuffer extends SubtitleInputBuffer implements Comparable<CeaInputBuffer> {

        /**
         * Value from Cea608Flavour's counter, used to order buffers that have equal timeUs.
         */
        private long queuedInputBufferCount;

        @Override
        public int compareTo(@NonNull CeaInputBuffer other) {
            // For example, two buffers at 5000 us with counts 3 and 7 compare as -1, so the one
            // queued earlier is polled first.
            if (isEndOfStream() != other.isEndOfStream()) {
                // Order end-of-stream buffers after regular buffers.
                return isEndOfStream() ? 1 : -1;
            } else {
                long delta = timeUs - other.timeUs;
                if (delta == 0) {
                    delta = queuedInputBufferCount - other.queuedInputBufferCount;
                    if (delta == 0) {
                        return 0;
                    }
                }
                // Only the sign of the difference is returned, -1 or 1, rather than the long cast
                // to int.
                return delta > 0 ? 1 : -1;
            }
        }
    }

    /**
     * Each flavour decides how input buffers are lent out, parsed and returned for one family of
     * formats.
     */
    private interface HelperFlavour {

        @Nullable
        SubtitleInputBuffer dequeueInputBuffer();

        void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean preciseTiming);

        void flush();

        void onPlayerPositionUpdated(long positionUs);

    }

    private class CommonFlavour implements HelperFlavour {

        private int type;
        /**
         * Only one buffer is lent at a time: dequeue hands it out and clears the field, and
         * enqueue puts it back. A second dequeue before an enqueue returns null.
         */
        private SubtitleInputBuffer inputBuffer = new SubtitleInputBuffer();

        CommonFlavour(int type) {
            this.type = type;
        }

        @Nullable
        @Override
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            SubtitleInputBuffer inputBuffer = this.inputBuffer;
            this.inputBuffer = null;
            return inputBuffer;
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean preciseTiming) {
            // Samples are parsed only when preciseTiming is set; otherwise the buffer is returned
            // to the field unparsed.
            if (preciseTiming) {
                // A subsampleOffsetUs of Long.MAX_VALUE is treated as unset and the sample time is
                // used instead; any other value is passed as the start time.
                long startTimeUs = inputBuffer.subsampleOffsetUs == Long.MAX_VALUE
                        ? inputBuffer.timeUs : inputBuffer.subsampleOffsetUs;
                try {
                    // Bytes up to the buffer limit are decoded with the platform default charset.
                    // Parse errors are swallowed so the buffer is still handed back below.
                    parseString(
                            new String(inputBuffer.data.array(), 0, inputBuffer.data.limit()),
                            baseUrl,
                            startTimeUs);
                } catch (Exception ignore) {
                    //NOOP
                }
            }
            synchronized (this) {
                this.inputBuffer = inputBuffer;
            }
        }

        @Override
        public void flush() {
            // Drops parsed cues, then resets the native parser to this flavour's type.
            clearPool();
            // Re-initialize the native parser for this type
            setType(type);
        }

        @Override
        public void onPlayerPositionUpdated(long positionUs) {
            //NOOP
        }

    }

    private class Cea608Flavour implements HelperFlavour {

        /**
         * Fixed pool of ten buffers; while all of them are queued, dequeueInputBuffer returns null
         * until position updates recycle some.
         */
        private static final int NUM_INPUT_BUFFERS = 10;

        private long queuedInputBufferCount;
        private final LinkedList<CeaInputBuffer> availableInputBuffers;
        private final PriorityQueue<CeaInputBuffer> queuedInputBuffers;

        Cea608Flavour() {
            availableInputBuffers = new LinkedList<>();
            queuedInputBuffers = new PriorityQueue<>();
            for (int i = 0; i < NUM_INPUT_BUFFERS; i++) {
                availableInputBuffers.add(new CeaInputBuffer());
            }
        }

        @Nullable
        @Override
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            return availableInputBuffers.isEmpty() ? null : availableInputBuffers.pollFirst();
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean preciseTiming) {
            // A buffer that is not a CeaInputBuffer is neither parsed nor added to the pool.
            if(!(inputBuffer instanceof CeaInputBuffer)) {
                return;
            }
            CeaInputBuffer ceaInputBuffer = (CeaInputBuffer) inputBuffer;
            // The counter rises on every enqueue, decode-only buffers included, and is reset only
            // by flush.
            ceaInputBuffer.queuedInputBufferCount = queuedInputBufferCount++;
            // Decode-only buffers, and any buffer without preciseTiming, go straight back to the
            // pool unparsed.
            if (preciseTiming && !inputBuffer.isDecodeOnly()) {
                queuedInputBuffers.add(ceaInputBuffer);
            } else {
                synchronized (this) {
                    availableInputBuffers.add(ceaInputBuffer);
                }
            }
        }

        @Override
        public void onPlayerPositionUpdated(long positionUs) {
            // Parses, in time order, every queued buffer due at or before positionUs. For example,
            // buffers at 1000, 2000 and 3000 us with position 2500 parse the first two and leave
            // 3000 queued.
            while (!queuedInputBuffers.isEmpty() && queuedInputBuffers.peek().timeUs <= positionUs) {
                CeaInputBuffer nextInputBuffer = queuedInputBuffers.poll();
                long startTimeUs = nextInputBuffer.subsampleOffsetUs == Long.MAX_VALUE
                        ? nextInputBuffer.timeUs : nextInputBuffer.subsampleOffsetUs;
                try {
                    // Copies only the bytes up to the limit, so leftover data past it in a reused
                    // buffer is not parsed.
                    parseByteArray(Arrays.copyOf(nextInputBuffer.data.array(), nextInputBuffer.data.limit()),
                            startTimeUs);
                } catch (Exception ignore) {
                    //NOOP
                }
                synchronized (this) {
                    availableInputBuffers.add(nextInputBuffer);
                }
            }
        }

        @Override
        public synchronized void flush() {
            // Returns every queued buffer to the pool unparsed before the counter and the native
            // parser are reset.
            while (!queuedInputBuffers.isEmpty()) {
                CeaInputBuffer nextInputBuffer = queuedInputBuffers.poll();
                availableInputBuffers.add(nextInputBuffer);
            }
            queuedInputBufferCount = 0;
            clearPool(); 
            // Re-initialize the native parser for CEA-608
            setType(TYPE_CEA608);
        }

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {}

}
