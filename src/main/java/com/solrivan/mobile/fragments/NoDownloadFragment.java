/*
 * Inflates the empty-downloads layout and binds its find-download button into a field.
 */
package com.solrivan.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrivan.mobile.R;

/**
 * The downloads screen shown while nothing is downloaded yet.
 */
public class NoDownloadFragment extends Fragment {

    @BindView(R.id.find_download_button)
    Button findDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_no_download, container, false);
        // findDownload stays null until this bind runs.
        ButterKnife.bind(this, rootView);
        return rootView;
    }
}
