/*
 * Describes one rendition by bitrate, width and height. The setters write straight to the native
 * object, and there are no getters, so the values cannot be read back in Java; State.addFormat
 * takes it by handle.
 */
package com.branovex.abr.gen;

/** Java side of the SDK's native ABR library (its JNI library is not present: the native methods link at call time). */
public class Format {
    protected final long swigCPtr;

    public Format() {
        swigCPtr = newFormat();
    }

    private static native long newFormat();

    public void setBitrate(int bitrate) { setBitrate(swigCPtr, bitrate); }
    public void setWidth(int width) { setWidth(swigCPtr, width); }
    public void setHeight(int height) { setHeight(swigCPtr, height); }

    private static native void setBitrate(long ptr, int bitrate);
    private static native void setWidth(long ptr, int width);
    private static native void setHeight(long ptr, int height);
}
