/*
 * Shows three player metric charts (quality, buffer and download), styled alike, and ties them to
 * the player only while the fragment is started. onCreateView inflates the layout, finds each
 * chart, calls enableMetrics with a per-chart argument and applies the shared styling. onStart
 * gets the player view from the hosting activity and hands its controller to every chart. onStop
 * unsets that controller again. The charts are assigned in onCreateView, so onStart and onStop
 * rely on it having run first.
 */
package com.branovex.sdk.debug.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.IPlayerView;
import com.branovex.sdk.debug.R;

public class AbrPlotsFragment extends Fragment {
    private PlayerMetricChart abrMetrics;
    private PlayerMetricChart downloadMetrics;
    private PlayerMetricChart bufferMetrics;

    private IPlayerView playerView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public AbrPlotsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_player_abr_plots, container, false);

        abrMetrics = view.findViewById(R.id.abrMetrics);
        abrMetrics.enableMetrics(96);
        // Only the quality chart gets showQualities.
        abrMetrics.showQualities();

        bufferMetrics = view.findViewById(R.id.bufferMetrics);
        bufferMetrics.enableMetrics(3);
        downloadMetrics = view.findViewById(R.id.downloadMetrics);
        downloadMetrics.enableMetrics(144);

        setupMetricPlot(downloadMetrics);
        setupMetricPlot(bufferMetrics);
        setupMetricPlot(abrMetrics);

        // Runs after setupMetricPlot and applies to the quality chart only, which hides its
        // left-axis grid and zero line while the other two charts keep theirs.
        abrMetrics.getAxisLeft().setDrawGridLines(false);
        abrMetrics.getAxisLeft().setDrawZeroLine(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // The hosting activity is the only source of the player view, so a host that is not an
        // ExtendedPlayerViewProvider fails fast here instead of failing later on a null view.
        if (!(activity instanceof ExtendedPlayerViewProvider)) {
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }
        this.playerView = ((ExtendedPlayerViewProvider) activity).getPlayerView();
        abrMetrics.setPlayerController(playerView.getPlayerController());
        bufferMetrics.setPlayerController(playerView.getPlayerController());
        downloadMetrics.setPlayerController(playerView.getPlayerController());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes what onStart set, so the charts are not bound to the controller while the
        // fragment is stopped; a later onStart binds them again.
        abrMetrics.unsetPlayerController();
        bufferMetrics.unsetPlayerController();
        downloadMetrics.unsetPlayerController();
    }


    /**
     * Gives a chart white text on a black background, clears its description, hides the x-axis
     * labels and the right axis's labels, grid and zero line, and pins the left axis minimum to 0.
     */
    private void setupMetricPlot(PlayerMetricChart plot) {
        plot.setBackgroundColor(Color.BLACK);
        plot.getAxisLeft().setTextColor(Color.WHITE);
        plot.getAxisRight().setTextColor(Color.WHITE);
        plot.getXAxis().setTextColor(Color.WHITE);
        plot.getLegend().setTextColor(Color.WHITE);
        plot.setDescription(null);
        plot.getXAxis().setDrawLabels(false);
        plot.getAxisLeft().setAxisMinimum(0);
        plot.getAxisRight().setDrawLabels(false);
        plot.getAxisRight().setDrawGridLines(false);
        plot.getAxisRight().setDrawZeroLine(false);
    }

}
