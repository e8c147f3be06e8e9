/*
 * Keeps at most one reference to a non-cancelable progress dialog fragment. startProgress creates
 * it and finishProgress dismisses it, and isProgressVisible reports whether that field is
 * non-null.
 */
package com.solrivan.mobile.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides a modal progress dialog with a message over a screen's fragment manager.
 */
public class ProgressDialogController {

    /**
     * Serves both as the fragment's tag and as the argument key the message is stored under.
     */
    private static final String TAG = "progress";
    private final FragmentManager fragmentManager;
    private final String message;
    private ProgressFragment fragment;

    public ProgressDialogController(FragmentManager fragmentManager, String message) {
        this.fragmentManager = fragmentManager;
        this.message = message;
    }

    public boolean isProgressVisible() {
        return fragment != null;
    }

    public void startProgress() {
        // Showing a dialog fragment after the state is saved would throw, so the call is skipped
        // and nothing is shown.
        if (fragmentManager.isStateSaved()) return;
        fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString(TAG, message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.show(fragmentManager, TAG);
    }

    public void finishProgress() {
        if (fragment == null) return;
        // dismissAllowingStateLoss lets this run even after the state is saved.
        fragment.dismissAllowingStateLoss();
        fragment = null;
    }

    /**
     * Public and static so the framework can recreate it. It reads the message back from its
     * arguments, not from the controller.
     */
    public static class ProgressFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setMessage(requireArguments().getString(TAG));
            return dialog;
        }
    }
}
