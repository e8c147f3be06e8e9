/*
 * Inflates the player ABR data layout and returns it without touching any of its views or holding
 * any state.
 */
package com.branovex.sdk.debug.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branovex.sdk.debug.R;

public class PlayerDataFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public PlayerDataFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_player_abr_data, container, false);


        return view;
    }
}
