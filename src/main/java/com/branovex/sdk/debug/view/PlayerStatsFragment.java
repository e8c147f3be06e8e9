/*
 * Shows a live list of playback statistics and quality-of-experience scores for the player
 * supplied by the hosting activity. Three listeners feed the stats: the renderer listener turns
 * video format changes into QoESample entries and switch counts, the player listener times
 * buffering and seeking from state changes, and the track listener counts quality selections. Each
 * listener writes into named Metric rows through setValue, and most events end in updateQoEScore,
 * which recomputes every score from the sample list. onStart builds the rows before registering
 * the listeners and starting a 500 ms buffer poll on the main looper; onStop undoes both, and
 * clearData resets all counters for a new session.
 */
package com.branovex.sdk.debug.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.AbstractVideoRendererListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.TrackSelectionListener;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.debug.R;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Clock;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each row is a Metric name/value pair; the rows are built by createMetrics and looked up by name.
 */
public class PlayerStatsFragment extends AbstractSingleListFragment<PlayerStatsFragment.Metric> {

    /**
     * These labels are both the displayed row names and the keys of the metrics map, so each must
     * be unique.
     */
    public static final String QOE_SCORE = "QoE Score";
    public static final String ABR_SWITCHES = "Rendition Switches";
    public static final String REBUFFER_PERCENTAGE = "Rebuffer Percentage";
    public static final String UNDERRUNS = "Rebuffer Events";
    public static final String VIDEO_CODEC = "Video Codec";
    public static final String VIDEO_CODEC_INIT = "Codec Init Time";
    public static final String BUFFER_TIME = "Current Buffer (Time)";
    public static final String BUFFER_SIZE = "Current Buffer (Size)";
    public static final String START_TIME = "Start Time";
    public static final String STATE = "State";
    public static final String BUFFERING_TIME = "Buffering Time";
    public static final String SEEKING_TIME = "Seeking Time";
    public static final String AVG_BITRATE = "Avg Bitrate";
    public static final String AVG_BITRATE_SWITCH_MAGNITUDE = "Avg Switch Magnitude";
    public static final String LAST_BUFFER_TIME = "Last Buffering Time";

    private final Clock clock = Clock.DEFAULT;

    private TrackSelectionListener trackSelectionListener = new TrackSelectionListener() {
        @Override
        public void onVideoQualitySelectionChanged(@NonNull VideoTrackQuality videoTrackQuality, int type, @Nullable String groupName, long effectiveBitrate, long overallBitrate) {
            // Counts every video quality selection callback; updateQoEScore divides the observed
            // switches by this count to get the switch score.
            selectionCounter++;
        }
    };


    public static final String SCORE_BITRATE = "Bitrate Score";
    public static final String SCORE_REBUFFER = "Rebuffer Score";
    public static final String SCORE_MAGNITUDE = "Magnitude Score";
    public static final String SCORE_SWITCH = "Switch Score";
    private IPlayerView playerView;
    private boolean started;
    private Handler handler;
    /**
     * Last video format seen by the renderer listener; null until the first format arrives or
     * after clearData.
     */
    private Format currentSelection;
    private int abrSelections;
    private int upSwitches;
    private int downSwitches;

    @Override
    @NonNull
    DataViewHolder<Metric> createHolder(ViewGroup parent, int viewType) {
        // Each row inflates the shared stats item layout, whose two text views MetricViewHolder
        // fills.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl_stats_list_item, parent, false);
        return new MetricViewHolder(view);
    }

    private AbstractVideoRendererListener abrSelectionListener = new AbstractVideoRendererListener() {
        @Override
        public void onVideoInputFormatChanged(Format format) {
            // Only a format that differs from the current one counts as a selection, so repeated
            // notifications for the same format add nothing.
            if (!format.equals(currentSelection)) {
                abrSelections++;
                if (currentSelection != null) {
                    // A switch between two formats with equal bitrate still counts in
                    // abrSelections but is neither up nor down.
                    if (format.bitrate > currentSelection.bitrate) {
                        upSwitches++;
                    } else if (format.bitrate < currentSelection.bitrate) {
                        downSwitches++;
                    }
                }
                currentSelection = format;
                // The first format is the initial choice, not a switch, so one is subtracted:
                // formats A, B, A give abrSelections 3 and show "2 (x up / y down)".
                setValue(ABR_SWITCHES, String.format(Locale.ENGLISH, "%d (%d up / %d down)", abrSelections - 1, upSwitches, downSwitches));
                // The time of the first video format is kept as the common start for every
                // sample's playback and rebuffer ratios.
                if (videStartTimeMs == 0) {
                    videStartTimeMs = clock.elapsedRealtime();
                }
                // Each distinct format opens a new sample at its bitrate; addQoESample closes out
                // the previous sample first.
                addQoESample(new QoESample(format.bitrate, videStartTimeMs));
            }
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            setValue(VIDEO_CODEC, decoderName);
            // The decoder name and its setup time are shown as reported, with no further
            // processing.
            setValue(VIDEO_CODEC_INIT, StringUtils.stringForTimeMs(initializationDurationMs, false, true));
        }
    };

    /**
     * Keeps track of how well we are performing
     */
    private final List<QoESample> qoESamples = new CopyOnWriteArrayList<>();
    /**
     * Total time spent in Buffering or Preparing, seeks included; BUFFERING_TIME shows this minus
     * seekTimeMs.
     */
    private long bufferTimeMs;
    private long seekTimeMs;
    /**
     * Length of the most recently completed buffering period; 0 until the first period ends.
     */
    private long lastBufferingTimeMs = 0;
    private long startTimeMs = 0;
    private long sampleBufferingTime = 0;


    private long bufferingStartMs = 0;
    private long playbackStartMs = 0;


    /**
     * Zero means no video format has arrived yet in this session.
     */
    private long videStartTimeMs = 0;
    /**
     * Set by the first state change; updateQoEScore measures total session time from here.
     */
    private long sessionStartTimeMs = 0;


    private PlayerListener playerListener = new AbstractPlayerListener() {
        // Start of the open buffering period, or -1 when no Buffering or Preparing state is in
        // progress.
        long bufferStart = -1;

        boolean isSeeking = false;

        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            if (sessionStartTimeMs == 0) {
                sessionStartTimeMs = clock.elapsedRealtime();
            }
            setValue(STATE, state.toString());
            // The seeking flag as it was before this state change
            final boolean wasSeeking = isSeeking;
            // The seek flag survives only while the player stays in Buffering, so a seek's
            // buffering period is recognised when it ends and any other state clears the flag.
            isSeeking = (state == PlayerController.State.Buffering) & wasSeeking;


            // Preparing is timed like Buffering, so start-up loading counts toward buffering time
            // and the current sample switches to its buffering phase.
            if (state == PlayerController.State.Buffering || state == PlayerController.State.Preparing) {
                bufferStart = SystemClock.elapsedRealtime();
                bufferingStartMs = clock.elapsedRealtime();
                if (qoESamples.size() >= 1) {
                    qoESamples.get(qoESamples.size() - 1).buffering();
                }
            } else {
                if (bufferStart >= 0) {
                    // YES we are getting some events outside of play, pause, buffering states...
                    final long duration = SystemClock.elapsedRealtime() - bufferStart;
                    bufferTimeMs += duration;

                    // A period that began after onSeekTo counts as seek time; any other period
                    // counts as an underrun.
                    if (wasSeeking) {
                        seekTimeMs += duration;
                    } else {
                        // underruns starts at -1, so the first non-seek period, normally start-up,
                        // raises it to 0 and only later stalls show as rebuffer events.
                        underruns++;
                    }

                    if (lastBufferingTimeMs != 0) {
                        sampleBufferingTime = duration;
                    }

                    // The first completed buffering period becomes the start time; a zero-length
                    // first period leaves it 0, so the next period is taken instead.
                    if (startTimeMs == 0) {
                        startTimeMs = duration;
                        setValue(START_TIME, StringUtils.stringForTimeMs(startTimeMs, false, true));
                    }
                    setValue(UNDERRUNS, Integer.toString(underruns));
                    lastBufferingTimeMs = duration;
                    setValue(LAST_BUFFER_TIME, StringUtils.stringForTimeMs(duration, false, true));
                    setValue(SEEKING_TIME, StringUtils.stringForTimeMs(seekTimeMs, false, true));
                    setValue(BUFFERING_TIME, StringUtils.stringForTimeMs(bufferTimeMs - seekTimeMs, false, true));
                    // Closing the period here makes later non-buffering states take the regular
                    // update path below.
                    bufferStart = -1;

                    // We have a new Playback sample
                    if (qoESamples.size() >= 1) {
                        qoESamples.get(qoESamples.size() - 1).playing();
                    }
                } else { // Regular timestep update
                    // No buffering period is open, so time is added to the current sample's active
                    // phase without changing that phase.
                    if (qoESamples.size() >= 1) {
                        qoESamples.get(qoESamples.size() - 1).update();
                    }
                }
            }
            updateQoEScore();
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            isSeeking = true;
        }

        @Override
        public void onPlaybackPositionChanged(long newPositionMs) {
            // Perform a regular update
            if (qoESamples.size() >= 1) {
                // Position changes act as a clock tick that keeps the current sample's durations
                // and the scores current between state changes.
                qoESamples.get(qoESamples.size() - 1).update();
            }
            updateQoEScore();
        }
    };
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (playerView != null) {
                final PlayerController playerController = playerView.getPlayerController();
                // The buffer size in time is in microseconds and is converted to milliseconds for
                // display.
                final long bufferSizeTimeUs = playerController.getBufferSizeTime();
                final long bufferSizeBytes = playerController.getBufferSizeBytes();
                setValue(BUFFER_TIME, StringUtils.stringForTimeMs(TimeUtils.us2ms(bufferSizeTimeUs), false, true));
                setValue(BUFFER_SIZE, StringUtils.stringForComputerSize(bufferSizeBytes));
            }
            // The poll reschedules itself every 500 ms only while started is true; onStop clears
            // the flag and removes any pending run.
            if (started) {
                handler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Starts at -1 so the first completed non-seek buffering period brings it to 0.
     */
    private int underruns = -1;
    private long selectionCounter = 0;

    @Override
    public void onStart() {
        super.onStart();

        // The rows must exist before any listener is added, because setValue throws for a name
        // missing from the metrics map.
        createMetrics();
        // Set listeners
        FragmentActivity activity = getActivity();
        if (activity instanceof ExtendedPlayerViewProvider) {
            playerView = ((ExtendedPlayerViewProvider) activity).getPlayerView();
        } else {
            // The hosting activity must implement ExtendedPlayerViewProvider; any other host fails
            // here in onStart.
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }
        playerView.getPlayerController().addVideoRendererListener(abrSelectionListener);
        playerView.getPlayerController().addPlayerListener(playerListener);
        playerView.getPlayerController().addTrackSelectionListener(trackSelectionListener);

        started = true;
        // A new handler on the main looper is made on every start, and onStop relies on it being
        // set here.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(updater, 500);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove listeners
        playerView.getPlayerController().removeVideoRendererListener(abrSelectionListener);
        playerView.getPlayerController().removePlayerListener(playerListener);
        playerView.getPlayerController().removeTrackSelectionListener(trackSelectionListener);

        started = false;
        handler.removeCallbacks(updater);
    }


    @Override
    protected void clearData() {
        super.clearData();

        currentSelection = null;
        abrSelections = 0;
        upSwitches = 0;
        downSwitches = 0;
        // Goes back to -1 so the next session again leaves its start-up buffering out of the
        // rebuffer count.
        underruns = -1;
        seekTimeMs = 0;
        bufferTimeMs = 0;
        qoESamples.clear();
        lastBufferingTimeMs = 0;
        sampleBufferingTime = 0;
        videStartTimeMs = 0;
        sessionStartTimeMs = 0;
        selectionCounter = 0;

        startTimeMs = 0;
        bufferTimeMs = 0;
        // Rebuilding the rows puts every value back to "-".
        createMetrics();
    }

    private void createMetrics() {
        // The order in which rows are added is their display order.
        data.clear();
        data.add(new Metric(ABR_SWITCHES, "-"));
        data.add(new Metric(QOE_SCORE, "-"));
        data.add(new Metric(UNDERRUNS, "-"));
        data.add(new Metric(REBUFFER_PERCENTAGE, "-"));
        data.add(new Metric(AVG_BITRATE, "-"));
        data.add(new Metric(AVG_BITRATE_SWITCH_MAGNITUDE, "-"));
        data.add(new Metric(SCORE_BITRATE, "-"));
        data.add(new Metric(SCORE_REBUFFER, "-"));
        data.add(new Metric(SCORE_SWITCH, "-"));
        data.add(new Metric(SCORE_MAGNITUDE, "-"));
        data.add(new Metric(START_TIME, "-"));
        data.add(new Metric(BUFFER_TIME, "-"));
        data.add(new Metric(BUFFER_SIZE, "-"));
        data.add(new Metric(BUFFERING_TIME, "-"));
        data.add(new Metric(SEEKING_TIME, "-"));
        data.add(new Metric(LAST_BUFFER_TIME, "-"));
        data.add(new Metric(STATE, "-"));
        data.add(new Metric(VIDEO_CODEC, "-"));
        data.add(new Metric(VIDEO_CODEC_INIT, "-"));

        metrics.clear();
        for (Metric metric : data) {
            // Each row's index is its position in data, because the map grows by one on each put;
            // this holds only while the names are unique.
            metric.index = metrics.size();
            metrics.put(metric.name, metric);
        }
        // The whole list is redrawn since every row was replaced.
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Utility map of all metrics by their name
     */
    private final Map<String, Metric> metrics = new HashMap<>();

    /**
     * An unknown name throws rather than returning null, so a mistyped label shows up at once.
     */
    private Metric get(String metric) {
        final Metric m = metrics.get(metric);
        if (m == null) {
            throw new NullPointerException("Metric " + metric + " not found!");
        }
        return m;
    }

    private void setValue(String metric, String value) {
        final Metric metricObj = get(metric);
        metricObj.value = value;
        // Only the changed row is redrawn, using the index stored by createMetrics.
        recyclerViewAdapter.notifyItemChanged(metricObj.index);
    }

    private void addQoESample(QoESample qoESample) {
        if (qoESamples.size() > 0) {
            // Time since the last update goes to the previous sample's current phase before a new
            // sample takes over.
            qoESamples.get(qoESamples.size() - 1).update();
        }
        qoESamples.add(qoESample);
        // A second or later sample starts in the player's current phase; the first sample starts
        // in its default playing phase until a Buffering or Preparing state marks it.
        if (qoESamples.size() > 1) {
            if (playerView.getPlayerController().getPlayerState() == PlayerController.State.Buffering) {
                qoESample.buffering();
            } else {
                qoESample.playing();
            }
        }
        updateQoEScore();
    }

    private void updateQoEScore() {
        // Time since the session started (including buffering etc.)
        long totalTime = clock.elapsedRealtime() - sessionStartTimeMs;
        long bufferingTime = 0;
        long totalPlaybackTime = 0;
        long sumBitRate = 0;
        long sumSwitchMagnitude = 0;

        int index = 0;
        for (QoESample qoESample : qoESamples) {
            bufferingTime += qoESample.bufferingDuration;
            // Each bitrate is weighted by its playback time, so the average favours the qualities
            // played longest.
            sumBitRate += qoESample.bitrate * qoESample.playbackDuration;
            totalPlaybackTime += qoESample.playbackDuration;
            if (index >= 1) {
                // Switch magnitude is the absolute bitrate step between consecutive samples.
                sumSwitchMagnitude += Math.abs(qoESample.bitrate - qoESamples.get(index - 1).bitrate);
            }
            index++;
        }

        // Buffering time over total session time: 3000 ms buffering in a 60000 ms session shows
        // "5.00%".
        setValue(REBUFFER_PERCENTAGE, String.format(Locale.ENGLISH, "%.2f%%", (((double) bufferingTime) / (double) totalTime) * 100));

        // With 2,000,000 bps played 10000 ms and 4,000,000 bps played 30000 ms this gives 1.4e11 /
        // 40000 = 3,500,000 bps.
        long avgBitRate = (long) (((double) sumBitRate) / totalPlaybackTime);
        setValue(AVG_BITRATE, String.format(Locale.ENGLISH, "%s", StringUtils.stringForBitrate(avgBitRate)));

        long avgSwitchMagnitude = 0;
        // The average magnitude needs at least two samples; with fewer it stays 0 and the row
        // keeps its previous value.
        if (qoESamples.size() >= 2) {
            avgSwitchMagnitude = sumSwitchMagnitude / (qoESamples.size() - 1);

            setValue(AVG_BITRATE_SWITCH_MAGNITUDE, String.format(Locale.ENGLISH, "%s", StringUtils.stringForBitrate(avgSwitchMagnitude)));
        }


        // Buffering for half the session scores 0: 3000 ms of buffering in 60000 ms gives 1 - 3000
        // / 30000 = 0.9.
        double rebufferScore = 1.0 - (((double) bufferingTime) / ((double) totalTime / 2.0));

        long maxBitRate = Long.MIN_VALUE;
        long minBitRate = Long.MAX_VALUE;
        // The lowest and highest bitrates come from all available video qualities, not just the
        // ones played.
        for (VideoTrackQuality videoTrackQuality : playerView.getPlayerController().getVideoQualities()) {
            maxBitRate = Math.max(videoTrackQuality.getBitrate(), maxBitRate);
            minBitRate = Math.min(videoTrackQuality.getBitrate(), minBitRate);
        }

        // The time-weighted average bitrate as a share of the highest available bitrate.
        double bitRateScore = ((double) avgBitRate) / maxBitRate;
        // Samples minus one is the number of format changes the renderer saw, compared with the
        // number of selection callbacks.
        double switchScore = 1.0 - (((double) (qoESamples.size() - 1)) / selectionCounter);

        // The average step as a share of the full bitrate range, so larger jumps lower the score.
        double magnitudeScore = 1 - ((double) avgSwitchMagnitude) / (maxBitRate - minBitRate);

        setValue(SCORE_BITRATE, String.format(Locale.ENGLISH, "%.3f", bitRateScore));
        setValue(SCORE_REBUFFER, String.format(Locale.ENGLISH, "%.3f", rebufferScore));
        setValue(SCORE_SWITCH, String.format(Locale.ENGLISH, "%.3f", switchScore));
        setValue(SCORE_MAGNITUDE, String.format(Locale.ENGLISH, "%.3f", magnitudeScore));

        // The overall score is the plain mean of the four part scores.
        setValue(QOE_SCORE, String.format(Locale.ENGLISH, "%.2f", (bitRateScore + rebufferScore + switchScore + magnitudeScore) / 4));
    }

    /**
     * Sums each sample's bitrate in Mbps weighted by its share of playback time.
     */
    static double videoQualityScore(List<QoESample> qoESamples) {
        double R = 0.0;
        for (QoESample qoESample : qoESamples) {
            R += qoESample.videoQualityScore();
        }
        return R;
    }

    static double qualityVariation(double lambda, List<QoESample> qoESamples) {
        double sum = 0.0;
        // Adds the quality difference between each sample and the next for i up to size minus 3,
        // so four samples add |s0-s1| and |s1-s2|.
        for (int i = 0; i < qoESamples.size() - 2; ++i) {
            sum += Math.abs(qoESamples.get(i).videoQualityScore() - qoESamples.get(i + 1).videoQualityScore());
        }
        // The variation is returned negated and scaled by lambda, so it lowers the total.
        return -lambda * sum;
    }

    static double rebufferingScore(double mi, List<QoESample> qoESamples) {
        double sum = 0.0;
        for (QoESample qoESample : qoESamples) {
            sum += qoESample.rebufferScore();
        }
        // Each sample's rebuffer score is zero or negative, so a positive mi makes buffering lower
        // the total.
        return mi * sum;
    }

    /**
     * The total adds the quality sum, the weighted variation penalty and the weighted rebuffering
     * penalty.
     */
    static double qoeScore(List<QoESample> qoESamples, double lambda, double mi) {
        double q = videoQualityScore(qoESamples);
        q += qualityVariation(lambda, qoESamples);
        q += rebufferingScore(mi, qoESamples);
        return q;
    }

    @Override
    String getTitle() {
        return "Stats";
    }


    /**
     * A QoE sample representing one quality for a given time
     */
    class QoESample {
        /**
         * Durations and timestamps are in milliseconds from the same clock; the bitrate comes from
         * the Format.
         */
        long playbackDuration;
        long bufferingDuration;
        /**
         * Time of the last accrual; each phase call adds the time since then and moves it forward.
         */
        long timestampMs;
        long bitrate;
        private boolean buffering = false;
        /**
         * Set from the time of the first video format, so every sample's ratios share one start.
         */
        private final long sessionStartTimeMs;

        QoESample(long bitrate, long startTimestamp) {
            this.bitrate = bitrate;
            this.sessionStartTimeMs = startTimestamp;
            this.timestampMs = clock.elapsedRealtime();
        }

        void buffering() {
            // BUFFERING
            long timestamp = clock.elapsedRealtime();
            // Created at 1000 and called at 4000 in the playing phase, this adds 3000 to playback
            // and switches to buffering.
            if (!buffering) { // Did we switch to buffering? -> transition from playback state to rebuffer state
                playbackDuration += (timestamp - timestampMs);
                buffering = true;
            } else { // Were we already buffering -> we need to add to the buffer duration
                bufferingDuration += (timestamp - timestampMs);
            }
            timestampMs = timestamp;
        }

        void playing() {
            long timestamp = clock.elapsedRealtime();
            // Called at 6000 after buffering began at 4000, this adds 2000 to buffering and
            // switches back to playing.
            if (buffering) { // We have switched from buffering to playback
                bufferingDuration += (timestamp - timestampMs);
                buffering = false;
            } else { // We are still playing
                playbackDuration += (timestamp - timestampMs);
            }
            timestampMs = timestamp;
        }

        /**
         * Adds the elapsed time to whichever phase is active without switching phase.
         */
        void update() {
            if (buffering) {
                buffering();
            } else {
                playing();
            }
        }

        double videoQualityScore() {
            // A 3,000,000 bps sample played 20000 ms of the 40000 ms since start scores 3.0 × 0.5
            // = 1.5.
            double bitrateMbps = bitrate / 1000000.0;
            double totalTimeMs = clock.elapsedRealtime() - sessionStartTimeMs;
            double ratio = playbackDuration / totalTimeMs;
            return bitrateMbps * ratio;
        }

        double rebufferScore() {
            // A sample that never buffered contributes nothing rather than a zero ratio computed
            // against the session time.
            if (bufferingDuration == 0) {
                return 0;
            } else {
                double totalTimeMs = clock.elapsedRealtime() - sessionStartTimeMs;
                double ratio = bufferingDuration / totalTimeMs;
                return -ratio;
            }
        }
    }

    class MetricViewHolder extends DataViewHolder<Metric> {
        private final TextView name;
        private final TextView value;

        MetricViewHolder(@NonNull View itemView) {
            super(itemView);
            // The layout's views with ids format and time hold the metric name and value.
            this.name = itemView.findViewById(R.id.format);
            this.value = itemView.findViewById(R.id.time);
        }

        @Override
        void bind(Metric data) {
            this.name.setText(data.name);
            this.value.setText(data.value);
        }
    }

    class Metric {
        final String name;
        String value;
        /**
         * Position of this row in the adapter's data, used to redraw only this row.
         */
        int index;

        Metric(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
