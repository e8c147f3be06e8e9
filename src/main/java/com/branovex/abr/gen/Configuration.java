/*
 * A string key-value store kept on the native side. put forwards each pair, and
 * DefaultBandwidthMeter and CommonAbr.create receive it only through its handle.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class Configuration {
    protected final long swigCPtr;

    public Configuration() {
        swigCPtr = newConfiguration();
    }

    private static native long newConfiguration();

    public void put(String key, String value) {
        put(swigCPtr, key, value);
    }

    private static native void put(long ptr, String key, String value);
}
