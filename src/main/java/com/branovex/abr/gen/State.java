/*
 * The player status that the native ABR decides from, held in one native object filled field by
 * field. Each setter writes one value straight through, and the getters read the current native
 * values. Formats are attached with addFormat, and the object is passed by handle to
 * CommonAbr.evaluate and abortDownload. Nothing is cached or checked in Java, so every value is
 * sent as given, a negative setNowMs included.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class State {
    /**
     * Being protected also gives package access, which lets CommonAbr read this handle directly.
     */
    protected final long swigCPtr;

    public State() {
        swigCPtr = newState();
    }

    private static native long newState();

    /**
     * Passes only the Format's handle; a null format throws NullPointerException in Java before
     * the native call.
     */
    public void addFormat(Format format) { addFormat(swigCPtr, format.swigCPtr); }
    private static native void addFormat(long ptr, long format);
    /**
     * Reads the native field, not a Java copy, so it reflects any change made on the native side
     * after setCurrentBitrateIdx.
     */
    public int getCurrentBitrateIdx() { return getCurrentBitrateIdx(swigCPtr); }
    private static native int getCurrentBitrateIdx(long ptr);
    public long getCurrentBufferSizeMs() { return getCurrentBufferSizeMs(swigCPtr); }
    private static native long getCurrentBufferSizeMs(long ptr);
    public int getQualitySwitchCount() { return getQualitySwitchCount(swigCPtr); }
    private static native int getQualitySwitchCount(long ptr);
    /**
     * The only value here without a setter, so its text can come only from the native side.
     */
    public String getTriggerReason() { return getTriggerReason(swigCPtr); }
    private static native String getTriggerReason(long ptr);
    public void setAbortedDownloadCount(int value) { setAbortedDownloadCount(swigCPtr, value); }
    private static native void setAbortedDownloadCount(long ptr, int value);
    public void setChunkLengthMs(long value) { setChunkLengthMs(swigCPtr, value); }
    private static native void setChunkLengthMs(long ptr, long value);
    public void setCurrentBitrateIdx(int value) { setCurrentBitrateIdx(swigCPtr, value); }
    private static native void setCurrentBitrateIdx(long ptr, int value);
    public void setCurrentBufferSizeMs(long value) { setCurrentBufferSizeMs(swigCPtr, value); }
    private static native void setCurrentBufferSizeMs(long ptr, long value);
    /**
     * Takes a float, like setPlaybackSpeed; every other setter takes an int, a long or a boolean.
     */
    public void setDownloadTimeFactor(float value) { setDownloadTimeFactor(swigCPtr, value); }
    private static native void setDownloadTimeFactor(long ptr, float value);
    public void setEvaluationCounter(int value) { setEvaluationCounter(swigCPtr, value); }
    private static native void setEvaluationCounter(long ptr, int value);
    public void setIsPlaying(boolean value) { setIsPlaying(swigCPtr, value); }
    private static native void setIsPlaying(long ptr, boolean value);
    public void setIsSeeking(boolean value) { setIsSeeking(swigCPtr, value); }
    private static native void setIsSeeking(long ptr, boolean value);
    public void setLastSegmentDownloadMs(long value) { setLastSegmentDownloadMs(swigCPtr, value); }
    private static native void setLastSegmentDownloadMs(long ptr, long value);
    public void setMaxBufferSizeMs(long value) { setMaxBufferSizeMs(swigCPtr, value); }
    private static native void setMaxBufferSizeMs(long ptr, long value);
    public void setNowMs(long value) { setNowMs(swigCPtr, value); }
    private static native void setNowMs(long ptr, long value);
    public void setPlaybackSpeed(float value) { setPlaybackSpeed(swigCPtr, value); }
    private static native void setPlaybackSpeed(long ptr, float value);
    public void setPlayheadMs(long value) { setPlayheadMs(swigCPtr, value); }
    private static native void setPlayheadMs(long ptr, long value);
    public void setSafeBufferSizeMs(long value) { setSafeBufferSizeMs(swigCPtr, value); }
    private static native void setSafeBufferSizeMs(long ptr, long value);
    public void setSeekRangeEndMs(long value) { setSeekRangeEndMs(swigCPtr, value); }
    private static native void setSeekRangeEndMs(long ptr, long value);
    /**
     * Paired with getQualitySwitchCount. Along with the current bitrate index and the current
     * buffer size, it is one of three values that have both a getter and a setter.
     */
    public void setQualitySwitchCount(int value) { setQualitySwitchCount(swigCPtr, value); }
    private static native void setQualitySwitchCount(long ptr, int value);
    public void setPreviousBitrateIdx(int value) { setPreviousBitrateIdx(swigCPtr, value); }
    private static native void setPreviousBitrateIdx(long ptr, int value);
    public void setLastBufferSizeMs(long value) { setLastBufferSizeMs(swigCPtr, value); }
    private static native void setLastBufferSizeMs(long ptr, long value);
}
