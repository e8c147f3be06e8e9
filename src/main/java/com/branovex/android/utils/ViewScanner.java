package com.branovex.android.utils;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.branovex.utils.Log;

import java.util.Collection;
import java.util.Collections;

/**
 * This scanner is a utility that scans the provided view hierarchy and looks for a known
 * view or view group.
 * If found, the known view is returned so that the component can register itself against the view.
 */
public class ViewScanner {

    private static final String TAG = "ViewScanner";

    private ViewScanner() {
        // Helper class
    }

    /**
     * Scans a known view hierarchy for an expected view component.
     * If the view is present it is checked for being an instance of the expected class - if so the view
     * is returned in the Pair, if not an exception is thrown.
     *
     * @param rootView  The root view hierarchy
     * @param viewId    The expected view id
     * @param viewClass The expected view class
     * @return Returns a collection describing the result of the scan.
     * @throws java.lang.IllegalArgumentException If the view exists with the provided id but is not an instance
     *                                            of the provided class.
     */
    public static Collection<Pair<Integer, View>> scanComponentView(@NonNull ViewGroup rootView, @IdRes int viewId, @NonNull Class viewClass) {
        final View view = rootView.findViewById(viewId);
        if (view == null) {
            Log.i(TAG, viewClass.getSimpleName() + " not found");
            return Collections.emptyList();
        }

        if (!viewClass.isInstance(view)) {
            throw new IllegalArgumentException("ViewScanner: Expected View with id " + viewId + " to be a " + viewClass.getSimpleName());
        }

        Log.i(TAG, "Found " + view.getClass().getSimpleName() + ": " + view);
        return Collections.singletonList(new Pair<>(viewId, view));
    }

}
