/*
 * Replays a bandwidth trace as a looping schedule of bitrate limits pushed into a RateLimiter.
 * create parses the traces from text, they are kept sorted by end time, and they are shifted by
 * the first trace's start so the schedule begins at zero when start is called. While running, a
 * Handler re-posts updater every UPDATE_INTERVAL_MS; each run asks getRate for the bitrate at the
 * current position and hands it to setLimit. startTime also acts as the running flag: stop sets it
 * to -1, which ends the re-posting.
 */
package com.branovex.sdk.debug;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.util.Clock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements bandwidth tracing for the provided traces.
 */
public class RateLimitTracer {

    private final static String TAG = "RateLimitTracer";
    // How often we refresh the limit. this does not affect how smooth the trace is
    // as throttling is provided by rate limiter.
    // Is only an optimization to avoid too often re-sets of bandwidth limits
    private static final int UPDATE_INTERVAL_MS = 100;

    /**
     * One trace interval, in the trace file's own time base before offsetMs is subtracted; getRate
     * applies its bitrate from the previous trace's end up to this endTimeMs.
     */
    public static class Trace {

        public final long startTimeMs;
        public final long endTimeMs;
        public final long bitrate;

        Trace(long startTimeMs, long endTimeMs, long bitrate) {
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.bitrate = bitrate;
        }
    }

    /**
     * Compares end times only; read sorts with it and getRate binary-searches with it, so both
     * depend on the list being ordered this way.
     */
    private static final Comparator<Trace> traceComparator = new Comparator<Trace>() {
        @Override
        public int compare(Trace lhs, Trace rhs) {
            return Long.compare(lhs.endTimeMs, rhs.endTimeMs);
        }
    };

    private final RateLimiter rateLimiter;
    private final List<Trace> traces;

    /**
     * Elapsed-realtime captured by start, or -1 after stop; updater only reschedules itself while
     * this is non-negative.
     */
    private long startTime;
    private long offsetMs;
    private Clock clock;

    private final Handler handler;

    /**
     * Runs on the handler's thread: it pushes the current rate first, then re-posts itself only
     * while the tracer is started.
     */
    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            long rate = RateLimitTracer.this.getRate();
            Log.d(TAG, "Setting tracer rate limit " + StringUtils.stringForBitrate(rate));
            rateLimiter.setLimit(rate);
            if (startTime >= 0) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public RateLimitTracer(@NonNull RateLimiter rateLimiter, @NonNull List<Trace> traces) {
        this(rateLimiter, traces, Clock.DEFAULT);
    }

    /**
     * traces must be non-empty, because the first entry is read for offsetMs, and sorted by end
     * time for getRate. new Handler() binds to the calling thread's Looper, so that thread needs
     * one.
     */
    public RateLimitTracer(@NonNull RateLimiter rateLimiter, @NonNull List<Trace> traces, Clock clock) {
        this.rateLimiter = rateLimiter;
        this.traces = traces;
        this.clock = clock;
        handler = new Handler();
        // traces can start from non-0 point in time, so this will make sure that we start limiting right now.
        offsetMs = traces.get(0).startTimeMs;
    }

    /**
     * Calls stop first so a restart never leaves two updater posts queued; the first limit is set
     * one interval after start, not at once.
     */
    public void start() {
        stop();
        startTime = clock.elapsedRealtime();
        handler.postDelayed(updater, UPDATE_INTERVAL_MS);
    }

    public void stop() {
        startTime = -1;
        handler.removeCallbacks(updater);
    }

    public long getTraceEndTime(@NonNull Trace trace) {
        return trace.endTimeMs - offsetMs;
    }

    public long getTraceStartTime(@NonNull Trace trace) {
        return trace.startTimeMs - offsetMs;
    }

    /**
     * Returns the position inside the current trace in milliseconds.
     */
    public long getTimeInTrace() {
        // Takes the elapsed time modulo the trace length through the fractional part: with a
        // duration of 3000 and 7500 elapsed, that is 2.5 passes, and 0.5 × 3000 gives 1500.
        long timeElapsed = clock.elapsedRealtime() - startTime;
        double traceLength = getTraceDurationMs();
        double noOfTimesIn = timeElapsed / traceLength;
        return (long) (traceLength * (noOfTimesIn - (long) noOfTimesIn));
    }

    public long getRate() {
        long position = clock.elapsedRealtime() - startTime;
        // Folds the elapsed time into one pass of the shifted trace by repeated subtraction, so
        // the schedule loops: with an end of 3000, position 7500 becomes 1500.
        long endZero = getTraceEndTime(traces.get(traces.size() - 1));
        while (position > endZero) {
            position -= endZero;
        }
        // The probe only needs the position as its end time, since the comparator reads nothing
        // else.
        Trace dummyTrace = new Trace(position + offsetMs, position + offsetMs, -1);
        int index = Collections.binarySearch(traces, dummyTrace, traceComparator);
        // Selects the first trace whose end lies after the position. With shifted ends 1000, 2000
        // and 3000, position 1500 is not found, binarySearch returns -2, and the index becomes 1;
        // position exactly 1000 matches index 0 and moves on to 1.
        if (index < 0) {
            // the ~(index) will give us the point in the array where the value is larger
            index = Math.abs(index) - 1;
        } else {
            // exact match on the end time, use the following trace
            index += 1;
        }
        // Reached when the position equals the last end, for example 3000 above, which wraps back
        // to the first trace's bitrate.
        if (index >= traces.size() || index < 0) {
            return traces.get(0).bitrate;
        }
        return traces.get(index).bitrate;
    }

    /**
     * Each line holds a start time, a duration and a bitrate, split on single whitespace
     * characters, and the end is start plus duration. Short lines or non-numeric tokens throw, and
     * the result is sorted by end time for getRate.
     */
    private static List<Trace> read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        ArrayList<Trace> traces = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            String[] tokens = line.split("\\s");
            long startTimeMs = Long.parseLong(tokens[0]);
            long offsetTimeMs = Long.parseLong(tokens[1]);
            long bitrate = Long.parseLong(tokens[2]);
            traces.add(new Trace(startTimeMs, startTimeMs + offsetTimeMs, bitrate));
        }
        Collections.sort(traces, traceComparator);
        return traces;
    }

    public static RateLimitTracer create(@NonNull RateLimiter rateLimiter, @NonNull InputStream inputStream) throws IOException {
        List<Trace> traces = read(inputStream);
        return new RateLimitTracer(rateLimiter, traces);
    }

    public List<Trace> getTraces() {
        return Collections.unmodifiableList(traces);
    }

    /**
     * Unshifted end time of the last trace, which is the largest one after sorting; 0 for an empty
     * list.
     */
    public long getTraceDurationMs() {
        if (traces == null || traces.size() == 0) {
            return 0;
        }
        return traces.get(traces.size() - 1).endTimeMs;
    }

    public long getMinBitrate() {
        if (traces == null || traces.size() == 0) {
            return 0;
        }
        long min = Long.MAX_VALUE;
        for (Trace t : traces) {
            min = Math.min(min, t.bitrate);
        }
        return min;
    }

    public long getMaxBitrate() {
        if (traces == null || traces.size() == 0) {
            return 0;
        }
        long max = Long.MIN_VALUE;
        for (Trace t : traces) {
            max = Math.max(max, t.bitrate);
        }
        return max;
    }

    public long getAvgBitrate() {
        if (traces == null || traces.size() == 0) {
            return 0;
        }
        long avg = 0;
        for (Trace t : traces) {
            avg += t.bitrate;
        }
        // Integer mean, so the remainder of the division is dropped.
        return avg / traces.size();
    }
}
