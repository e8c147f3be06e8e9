/*
 * Compares Bundles by content, recursing into nested Bundles.
 */
package com.branovex.utils;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Objects;

/** Comparison helpers of the SDK. */
public final class Validate {
    private Validate() {}

    /** Bundles are equal when they hold the same keys with equal values (arrays by content). */
    public static boolean areEqual(Bundle a, Bundle b) {
        if (a == b) return true;
        // The key sets must match exactly, so a key holding null differs from a missing key.
        if (a == null || b == null || !a.keySet().equals(b.keySet())) return false;
        for (String key : a.keySet()) {
            Object va = a.get(key), vb = b.get(key);
            if (va instanceof Bundle && vb instanceof Bundle) { if (!areEqual((Bundle) va, (Bundle) vb)) return false; }
            else if (!Objects.deepEquals(va, vb)) return false;
        }
        return true;
    }
}
