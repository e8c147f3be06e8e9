/*
 * Built from a Configuration, which it reads by handle. It collects download samples through push
 * and reports its estimate from getEstimateBps or as a BitrateInfo; CommonAbr also reads it by
 * handle.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class DefaultBandwidthMeter {
    protected final long swigCPtr;

    public DefaultBandwidthMeter(Configuration config) {
        swigCPtr = newDefaultBandwidthMeter(config.swigCPtr);
    }

    private static native long newDefaultBandwidthMeter(long config);

    /** Adds a sample of bytes loaded in durationMs. */
    public void push(long bytes, long durationMs, boolean flush) { push(swigCPtr, bytes, durationMs, flush); }
    public long getEstimateBps() { return getEstimateBps(swigCPtr); }
    /**
     * Each call wraps the returned handle in a new BitrateInfo, so two calls give two distinct
     * Java objects.
     */
    public BitrateInfo getEstimateBitrateInfo() { return new BitrateInfo(getEstimateBitrateInfo(swigCPtr)); }

    private static native void push(long ptr, long bytes, long durationMs, boolean flush);
    private static native long getEstimateBps(long ptr);
    private static native long getEstimateBitrateInfo(long ptr);
}
