/*
 * Draws the player's recent state history as one horizontal stacked bar covering the last 30
 * seconds. onStateChanged records each state with its wall-clock time and prunes entries that fell
 * out of the window. A Handler-posted runnable rebuilds the bar from that list every
 * updateIntervalMs until the controller is replaced or unset. setPlayerController must run before
 * any state arrives, since it creates the states list and registers the listener; the other
 * listener callbacks do nothing.
 */
package com.branovex.sdk.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple horizontal chart to display the internal {@link PlayerController.State} state of the player.
 */
public class PlayerStateChart extends HorizontalBarChart implements PlayerListener, PlayerChart {
    /**
     * Width of the visible window, used both to prune old state changes and to cap the oldest bar
     * segment.
     */
    private static final long MAX_LENGTH_MS = 30 * 1000;

    private static final int COLOR_IDLE = Color.parseColor("#bae1ff");
    private static final int COLOR_PREPARING = Color.parseColor("#ffb3ba");
    private static final int COLOR_BUFFERING = Color.parseColor("#ffdfba");
    private static final int COLOR_PAUSING = Color.parseColor("#ffffba");
    private static final int COLOR_PLAYING = Color.parseColor("#baffc9");
    private static final int COLOR_FINISHED = Color.parseColor("#dbe0c9");

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the refresh runnable and
     * its reposts all run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Refresh period; a value of -1 keeps setPlayerController from starting the periodic refresh.
     */
    private long updateIntervalMs = 33;

    private PlayerController playerController;
    /**
     * Oldest-first list of state changes; null until a controller is set.
     */
    private List<StateChange> states;

    /**
     * The single stacked bar; its values are replaced on every refresh while the entry object
     * itself is reused.
     */
    private BarEntry barEntry;
    private BarData barData;
    /**
     * Scratch lists refilled by updateData, filled newest segment first and then reversed.
     */
    private ArrayList<Float> timeList;
    private ArrayList<Integer> colorList;

    /**
     * Reposts itself after each run, so it keeps going until removeCallbacks runs in
     * setPlayerController or unsetPlayerController.
     */
    private final Runnable periodicUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateData();
            notifyDataSetChanged();
            invalidate();
            handler.postDelayed(this, updateIntervalMs);
        }
    };

    public PlayerStateChart(Context context) {
        super(context);
        setup();
    }

    public PlayerStateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PlayerStateChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setBackgroundColor(Color.parseColor("#88000000"));

        List<LegendEntry> legendEntries = new ArrayList<>();
        legendEntries.add(new LegendEntry("Idle", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_IDLE));
        legendEntries.add(new LegendEntry("Preparing", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_PREPARING));
        legendEntries.add(new LegendEntry("Buffering", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_BUFFERING));
        legendEntries.add(new LegendEntry("Playing", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_PLAYING));
        legendEntries.add(new LegendEntry("Pausing", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_PAUSING));
        legendEntries.add(new LegendEntry("Finished", Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, COLOR_FINISHED));
        // Custom legend entries pair each state name with the color updateData gives that state's
        // segment.
        getLegend().setCustom(legendEntries);
        getLegend().setTextColor(Color.WHITE);

        setDrawGridBackground(false);
        setDrawValueAboveBar(true);
        setDescription(null);

        setDrawBorders(false);

        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);

        getAxisLeft().setTextColor(Color.WHITE);
        getAxisLeft().setDrawGridLines(true);
        getAxisLeft().setDrawLabels(true);
        getAxisLeft().setDrawAxisLine(false);

        getXAxis().setDrawGridLines(false);
        getXAxis().setDrawLabels(false);
        getXAxis().setDrawAxisLine(false);

        setTouchEnabled(false);

        // Starts with an empty stacked bar so the chart has data before the first refresh.
        barEntry = new BarEntry(0, new float[0]);
        BarDataSet dataSet = new BarDataSet(Collections.singletonList(barEntry), null);
        dataSet.setDrawValues(false);

        this.barData = new BarData(dataSet);
        setData(barData);

        timeList = new ArrayList<>();
        colorList = new ArrayList<>();
    }


    @Override
    public void setPlayerController(@NonNull PlayerController playerController) {
        // Detaching the previous controller first keeps a second call from registering the
        // listener twice or running two refresh loops.
        if (this.playerController != null) {
            this.playerController.removePlayerListener(this);
            handler.removeCallbacks(periodicUpdateRunnable);
        }
        this.playerController = playerController;
        // Each new controller starts with an empty history.
        this.states = new ArrayList<>();
        this.playerController.addPlayerListener(this);
        if (updateIntervalMs != -1) {
            handler.postDelayed(periodicUpdateRunnable, updateIntervalMs);
        }
        invalidate();
    }

    @Override
    public void unsetPlayerController() {
        // The listener and the periodic update are removed here.
        if (this.playerController != null) {
            this.playerController.removePlayerListener(this);
        }
        handler.removeCallbacks(periodicUpdateRunnable);
        // The recorded history is kept here; only the next setPlayerController replaces it.
        this.playerController = null;
    }

    private void updateData() {
        if (states == null) {
            return;
        }
        final long now = System.currentTimeMillis();

        timeList.clear();
        colorList.clear();
        long offset = 0;

        // Walks newest to oldest, so each segment's length is its age minus the time already
        // covered by newer segments. Example: now 100000, Idle at 80000, Playing at 95000: Playing
        // gives 5000 ms, Idle gives 20000 - 5000 = 15000 ms, and offset ends at 20000.
        for (int i = states.size() - 1; i >= 0; i--) {
            final StateChange sc = states.get(i);

            // A state outside these six keeps -1, which as an ARGB int is opaque white.
            int color = -1;
            if (sc.state == PlayerController.State.Idle) {
                color = COLOR_IDLE;
            } else if (sc.state == PlayerController.State.Preparing) {
                color = COLOR_PREPARING;
            } else if (sc.state == PlayerController.State.Buffering) {
                color = COLOR_BUFFERING;
            } else if (sc.state == PlayerController.State.Pausing) {
                color = COLOR_PAUSING;
            } else if (sc.state == PlayerController.State.Playing) {
                color = COLOR_PLAYING;
            } else if (sc.state == PlayerController.State.Finished) {
                color = COLOR_FINISHED;
            }

            colorList.add(color);
            final long start = now - sc.timestamp;
            // Capping the age at MAX_LENGTH_MS trims the oldest kept change, active since before
            // the window began, to the window's edge.
            final long duration = Math.min(MAX_LENGTH_MS, start) - offset;
            offset += duration;
            // Stored as negative seconds so the bar grows leftward from zero, which stands for the
            // present.
            timeList.add(-(duration / 1000f));
            // Once one change reaches past the window, older changes would add nothing, so the
            // walk stops.
            if (start > MAX_LENGTH_MS) {
                break;
            }
        }

        // Pads with a transparent segment so the bar always spans the full window; in the example
        // above, 30000 - 20000 gives -10 seconds.
        if (offset < MAX_LENGTH_MS) {
            timeList.add(-((MAX_LENGTH_MS - offset) / 1000f));
            colorList.add(Color.TRANSPARENT);
        }

        // Both lists end up oldest first, so colors line up with the reversed values: in the
        // example, [-10, -15, -5] with transparent, Idle, Playing.
        Collections.reverse(colorList);

        float[] values = new float[timeList.size()];
        int index = 0;
        for (int i = timeList.size() - 1; i >= 0; i--) {
            values[index++] = timeList.get(i);
        }
        barEntry.setVals(values);

        // A new data set is swapped in so its per-segment colors match the new values; index 0 is
        // the only data set.
        BarDataSet dataSet = new BarDataSet(Collections.singletonList(barEntry), null);
        dataSet.setColors(colorList);
        dataSet.setDrawValues(false);

        barData.removeDataSet(0);
        barData.addDataSet(dataSet);
    }


    private static class StateChange {
        @NonNull
        final PlayerController.State state;
        final long timestamp;

        StateChange(@NonNull PlayerController.State state, long timestamp) {
            this.state = state;
            this.timestamp = timestamp;
        }
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean snappedBack) {

    }

    @Override
    public void onDurationChanged(long newDurationMs) {

    }

    @Override
    public void onError(@NonNull BranovexPlayerException ex) {

    }

    @Override
    public void onFullyBuffered() {

    }

    @Override
    public void onPlaybackPositionChanged(long newPositionMs) {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onSeekRangeChanged(long seekStartPositionMs, long seekEndPositionMs) {

    }

    @Override
    public void onSeekTo(long positionMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {

    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State playerState) {
        // Wall-clock time, the same clock updateData measures ages against.
        final long timestamp = System.currentTimeMillis();
        states.add(new StateChange(playerState, timestamp));

        // Cutoff time: changes recorded before it started outside the window.
        final long dur = timestamp - MAX_LENGTH_MS;

        // Drop old state changes, but keep the one still active at the start of the window
        int index = 0;
        List<StateChange> toRemove = null;
        // A change older than the cutoff is removed only when the next change is also older,
        // because then it ended before the window began. Example: cutoff 70000 with changes at
        // 50000, 60000 and 80000 removes only 50000; 60000 stays as the state active at 70000.
        while (index < states.size()) {
            final StateChange sc = states.get(index);
            if (sc.timestamp >= dur) {
                break;
            }
            index++;

            if (index >= states.size()) {
                break;
            }
            final StateChange sc2 = states.get(index);
            if (sc2.timestamp >= dur) {
                break;
            }

            if (toRemove == null) {
                toRemove = new LinkedList<>();
            }
            toRemove.add(sc);
        }

        if (toRemove != null) {
            // Removal waits until the scan ends so indexes stay valid while walking the list.
            states.removeAll(toRemove);
        }

        invalidate();
    }
}
