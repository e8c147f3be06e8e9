/*
 * A read-only wrapper for a native bitrate record. Its package-private constructor takes a handle,
 * so only package code such as DefaultBandwidthMeter.getEstimateBitrateInfo creates one.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class BitrateInfo {
    protected final long swigCPtr;

    BitrateInfo(long ptr) {
        swigCPtr = ptr;
    }

    public long getBitrate() { return getBitrate(swigCPtr); }
    public boolean getIsDefault() { return getIsDefault(swigCPtr); }

    private static native long getBitrate(long ptr);
    private static native boolean getIsDefault(long ptr);
}
