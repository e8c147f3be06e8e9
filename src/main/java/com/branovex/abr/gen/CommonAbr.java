/*
 * Drives the bitrate choice. The constructor allocates the native object, and create configures
 * it. evaluate and abortDownload pass the State and DefaultBandwidthMeter along by their handles
 * and return the native answer unchanged.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class CommonAbr {
    protected final long swigCPtr;

    public CommonAbr() {
        swigCPtr = newCommonAbr();
    }

    private static native long newCommonAbr();

    /** Sets up the named algorithm with its configuration; false when it is unknown. */
    public boolean create(String algorithm, Configuration config) { return create(swigCPtr, algorithm, config.swigCPtr); }
    /** The index of the bitrate to play next. */
    public long evaluate(State state, DefaultBandwidthMeter meter) { return evaluate(swigCPtr, state.swigCPtr, meter.swigCPtr); }
    /** The index to switch to when the running download is aborted, or the current one to keep it. */
    public long abortDownload(State state, DefaultBandwidthMeter meter, long positionUs, long requestBytes, long requestStartTime) {
        // Reads state.swigCPtr and meter.swigCPtr first, so a null State or meter throws
        // NullPointerException before the native call; the three longs pass through unchanged.
        return abortDownload(swigCPtr, state.swigCPtr, meter.swigCPtr, positionUs, requestBytes, requestStartTime);
    }

    private static native boolean create(long ptr, String algorithm, long config);
    private static native long evaluate(long ptr, long state, long meter);
    private static native long abortDownload(long ptr, long state, long meter, long positionUs, long requestBytes, long requestStartTime);
}
