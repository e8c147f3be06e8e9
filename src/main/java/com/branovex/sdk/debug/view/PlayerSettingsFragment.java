/*
 * Builds a debug screen of playback, adaptive-bitrate, buffer and bandwidth-estimator settings in
 * code, with each control bound to one or two keys in a private SharedPreferences store opened in
 * onAttach. onCreateView creates each control through a small builder (Title,
 * SpinnerConfiguration, SwitchConfiguration, SliderConfiguration). The final placement call of
 * each builder loads the stored value or its default into the widget, registers a listener that
 * writes every change straight back, and adds the control to settingsViewList. That call also
 * constrains the control under or beside the view id of the control before it. Sliders hold
 * integer positions and convert through per-control Loader and Persister pairs, such as seconds to
 * stored milliseconds or percent to a stored float, while Labeler and Formatter turn positions
 * into label text. reset() clears the whole store and asks each registered control to reload, so
 * every control falls back to its default.
 */
package com.branovex.sdk.debug.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.branovex.sdk.debug.R;
import com.branovex.utils.StringUtils;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Needs onAttach to run before onCreateView, because every control reads the store as soon as it
 * is placed.
 */
public class PlayerSettingsFragment extends Fragment {

    /**
     * Name of the private preference file opened in onAttach; the public keys below are entries
     * inside it.
     */
    public static final String PREFS_STORE_NAME = "CL-ABR-SETTINGS";
    public static final String PREFS_KEY_RATELIMIT = "RATELIMIT";
    /**
     * Holds the selected algorithm name itself as a string, one of the four names passed to the
     * spinner in onCreateView.
     */
    public static final String PREFS_KEY_ALGO = "PREFS_KEY_ALGO";
    /**
     * Holds a long equal to the slider position times 1000, so the default 800000 maps to position
     * 800.
     */
    public static final String PREFS_KEY_INITIAL_BANDWIDTH = "INITIAL_BANDWIDTH";
    public static final String PREFS_MIN_START_BUFFER = "PREFS_MIN_START_BUFFER";
    public static final String PREFS_MIN_RESTART_BUFFER = "PREFS_MIN_RESTART_BUFFER";
    public static final String PREFS_KEY_MIN_INCREASE = "PREFS_KEY_MIN_INCREASE";
    public static final String PREFS_KEY_MAX_DECREASE = "PREFS_KEY_MAX_DECREASE";
    public static final String PREFS_KEY_RETAIN = "PREFS_KEY_RETAIN";
    public static final String PREFS_KEY_SAFE_BUFFER = "PREFS_KEY_SAFE_BUFFER";
    /**
     * This key and the next three hold floats derived from integer slider positions, each with its
     * own scale (100 or 2000).
     */
    public static final String PREFS_KEY_BANDWIDTH_FRACTION = "PREFS_KEY_BANDWIDTH_FRACTION";
    public static final String PREFS_KEY_DOWNLOAD_TIME_FACTOR = "PREFS_KEY_DOWNLOAD_TIME_FACTOR";
    public static final String PREFS_DEGRADATION_PENALTY = "PREFS_DEGRADATION_PENALTY";
    public static final String PREFS_DEGRADATION_RECOVERY = "PREFS_DEGRADATION_RECOVERY";
    public static final String PREFS_DEGRADATION_SAMPLES = "PREFS_DEGRADATION_SAMPLES";
    /**
     * Both buffer-time keys hold longs in milliseconds, while their slider works in whole seconds.
     */
    public static final String PREFS_KEY_BUFFER_SIZE_MAX_TIME = "PREFS_KEY_BUFFER_SIZE_MAX_TIME";
    public static final String PREFS_KEY_BUFFER_SIZE_MIN_TIME = "PREFS_KEY_BUFFER_SIZE_MIN_TIME";
    public static final String PREFS_BACK_BUFFER_DURATION = "PREFS_BACK_BUFFER_DURATION";
    public static final String PREFS_KEY_BUFFER_SIZE_BYTES = "PREFS_KEY_BUFFER_SIZE_BYTES";
    /**
     * Clip start and end are stored as milliseconds in longs, while the two-thumb slider moves in
     * seconds.
     */
    public static final String PREFS_CLIP_START = "PREFS_CLIP_START";
    public static final String PREFS_CLIP_END = "PREFS_CLIP_END";
    public static final String PREFS_DRAIN_WHILE_CHARGING = "PREFS_DRAIN_WHILE_CHARGING";
    public static final String PREFS_TIME_OVER_MEMORY = "PREFS_TIME_OVER_MEMORY";
    public static final String PREFS_PERCENTILE_WEIGHT = "PREFS_PERCENTILE_WEIGHT";
    public static final long MIN_RATE_LIMIT_BPS = 512000;
    public static final long MAX_RATE_LIMIT_BPS = 25000000;
    /**
     * Puts the first value, formatted as a computer size, into the single %s of key; the second
     * argument is ignored.
     */
    static Formatter BYTES_FORMATTER = new Formatter() {
        @Override
        public String format(String key, int a, int b) {
            return String.format(Locale.ENGLISH, key, StringUtils.stringForComputerSize(a));
        }
    };
    /**
     * Treats the first value as milliseconds and fills the single %s of key; b is ignored.
     */
    static Formatter MILLISECONDS_FORMATTER = new Formatter() {
        @Override
        public String format(String key, int a, int b) {
            return String.format(Locale.ENGLISH, key, StringUtils.stringForTimeMs(a, false, true));
        }
    };
    /**
     * Treats the first value as a count of seconds for the single %s in key.
     */
    static Formatter SECONDS_FORMATTER = new Formatter() {
        @Override
        public String format(String key, int a, int unused) {
            return String.format(Locale.ENGLISH, key, StringUtils.stringForTime(a, TimeUnit.SECONDS));
        }
    };
    /**
     * Expects bits per second in a; the initial-bandwidth label passes position × 1000, so
     * position 800 is formatted as 800000.
     */
    static Formatter BITRATE_FORMATTER = new Formatter() {
        @Override
        public String format(String key, int a, int unused) {
            return String.format(Locale.ENGLISH, key, StringUtils.stringForBitrate(a));
        }
    };
    /**
     * Needs a key with two %s placeholders: the first is filled from a and the second from b, both
     * read as seconds.
     */
    static Formatter SECONDS_RANGE_FORMATTER = new Formatter() {
        @Override
        public String format(String key, int a, int b) {
            return String.format(Locale.ENGLISH, key, StringUtils.stringForTime(a, TimeUnit.SECONDS), StringUtils.stringForTime(b, TimeUnit.SECONDS));
        }
    };
    /**
     * Each value control appends itself here during placement, and reset() walks this list. Titles
     * never join it because they hold no value.
     */
    private final List<SettingsView> settingsViewList = new ArrayList<>();
    /**
     * Null until onAttach runs; every configuration built in onCreateView keeps its own reference
     * to it.
     */
    private SharedPreferences store;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // MODE_PRIVATE limits the file to this app; onAttach runs again on each attach, so the
        // handle is refreshed each time.
        store = context.getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_player_settings, container, false);
        // Clears the store and reloads every registered control, so all widgets show their
        // defaults again.
        view.findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        // Every control is added to this ConstraintLayout as a chain from top to bottom. Each
        // placement call takes the view id of the view above it, so moving a block means changing
        // the id passed to the block that follows.
        ConstraintLayout layout = view.findViewById(R.id.config_host);
        // playback configuration
        Title title = new Title(getContext(), "Playback Configuration")
                .top(layout, ConstraintSet.PARENT_ID);
        // clip controller
        SliderConfiguration clip = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double b) {
                        // Start shows "-" at 0, and end shows "-" outside 1..598, so the end thumb
                        // at its 600 maximum reads as no end; a=30, b=600 gives a formatted 30 s
                        // for Start and "-" for End.
                        return String.format(Locale.ENGLISH, "Clip Content Start: %s End: %s",
                                (a > 0) ? StringUtils.stringForTime((long) a, TimeUnit.SECONDS) : "-", valueToString(b)
                        );
                    }

                    // Casting to long drops any fraction, though positions are already whole
                    // seconds in steps of 10.
                    private String valueToString(double v) {
                        return (v > 0 && v < 599) ? StringUtils.stringForTime((long) v, TimeUnit.SECONDS) : "-";
                    }
                }).values(0, 600, 10, true)
                .firstKey(PREFS_CLIP_START, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // The slider value is in seconds and is saved as milliseconds, so 45 is
                        // stored as 45000.
                        store.putLong(key, value * 1000L);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The cast binds to the long before the integer division, so a stored
                        // 90000 reads back as 90. A missing key gives 0 for both thumbs.
                        return (int) store.getLong(key, 0) / 1000;
                    }
                })
                .secondKey(PREFS_CLIP_END, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putLong(key, value * 1000L);
                    }
                }).secondLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        return (int) store.getLong(key, 0) / 1000;
                    }
                }).below(layout, title.label.getId());

        // ABR Configuration
        Title title1 = new Title(getContext(), "ABR Configuration")
                .bottom(layout, clip.slider.getId());
        // The spinner saves the chosen name under PREFS_KEY_ALGO and starts on "Exo" when nothing
        // is stored.
        SpinnerConfiguration spinner = new SpinnerConfiguration(getContext(), store,
                "ABR Algorithm",
                PREFS_KEY_ALGO, "Exo", Arrays.asList("Exo", "NBA", "Iterate", "Flip"))
                .bottom(layout, title1.label.getId());
        // initial bandwidth
        SliderConfiguration slider = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // Positions are in thousands, so each value is multiplied by 1000 before
                        // formatting; the second thumb value is passed but not used.
                        return BITRATE_FORMATTER.format("Initial Bandwidth: %s", (int) (a * 1000), (int) (unused * 1000));
                    }
                }).values(100, 15000, 100, false)
                .firstKey(PREFS_KEY_INITIAL_BANDWIDTH, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // With a range of 100..15000 in steps of 100, the stored longs run from
                        // 100000 to 15000000.
                        store.putLong(key, value * 1000L);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 800000 default divides back to position 800.
                        return (int) store.getLong(key, 800_000) / 1000;
                    }
                })
                .below(layout, spinner.label.getId());
        // min start buffer
        SliderConfiguration start = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double v, double unused) {
                        // The slider value is already in milliseconds and is passed to the
                        // formatter unchanged.
                        return MILLISECONDS_FORMATTER.format("Min Start Buffer: %s", (int) v, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_MIN_START_BUFFER, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Stored as an int, unlike the long-typed buffer keys further down, so
                        // this key has to be read with getInt, as the loader below does.
                        store.putInt(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Gives 2500 ms when the key is absent, which is on the 500 ms step grid
                        // of the 0..60000 slider.
                        return store.getInt(key, 2500);
                    }
                })
                .below(layout, slider.slider.getId());
        // min restart buffer
        SliderConfiguration restart = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double v, double unused) {
                        return MILLISECONDS_FORMATTER.format("Min Restart Buffer: %s", (int) v, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_MIN_RESTART_BUFFER, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Also an int key; the restart buffer uses the same millisecond units as
                        // the start buffer.
                        store.putInt(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Defaults to 5000 ms.
                        return store.getInt(key, 5000);
                    }
                })
                .below(layout, start.slider.getId());
        // Min increase buffer
        SliderConfiguration increase = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        return MILLISECONDS_FORMATTER.format("Min Buffer Before Increase: %s", (int) a, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_KEY_MIN_INCREASE, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Written as a long, while the slider and loader use int milliseconds; the
                        // 60000 maximum fits either type.
                        store.putLong(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Reads the long back and casts it to an int position, defaulting to 10000
                        // ms.
                        return (int) store.getLong(key, 10_000L);
                    }
                })
                .below(layout, restart.slider.getId());
        // Max Decrease
        SliderConfiguration decrease = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        return MILLISECONDS_FORMATTER.format("Max Buffer Before Decrease: %s", (int) a, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_KEY_MAX_DECREASE, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putLong(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Defaults to 25000 ms.
                        return (int) store.getLong(key, 25_000L);
                    }
                })
                .below(layout, increase.slider.getId());
        // Retain Buffer
        SliderConfiguration retain = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        return MILLISECONDS_FORMATTER.format("Retain Buffer: %s", (int) a, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_KEY_RETAIN, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putLong(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Defaults to 25000 ms, the same as the max-decrease default.
                        return (int) store.getLong(key, 25_000L);
                    }
                })
                .below(layout, decrease.slider.getId());
        // Safe Buffer
        SliderConfiguration safe = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        return MILLISECONDS_FORMATTER.format("Safe Buffer Size: %s", (int) a, (int) unused);
                    }
                }).values(0, 60_000, 500, false)
                .firstKey(PREFS_KEY_SAFE_BUFFER, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putLong(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Defaults to 1000 ms.
                        return (int) store.getLong(key, 1000L);
                    }
                })
                .below(layout, retain.slider.getId());
        // Bandwidth Fraction
        SliderConfiguration fraction = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // Divides position 0..100 by 100 for display, so position 75 reads 0.75.
                        return String.format(Locale.ENGLISH, "Bandwidth Fraction: %.2f", a / 100);
                    }
                }).values(0, 100, 1, false)
                .firstKey(PREFS_KEY_BANDWIDTH_FRACTION, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Stores position / 100 as a float; 75 is saved as 0.75f.
                        store.putFloat(key, value / 100f);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Reverses the scale: the 0.75f default times 100 is truncated to int 75.
                        return (int) (store.getFloat(key, 0.75f) * 100f);
                    }
                })
                .below(layout, safe.slider.getId());
        // Download Time Factor
        SliderConfiguration download = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // The 100..200 range shows as 1.00..2.00.
                        return String.format(Locale.ENGLISH, "Download Time Factor: %.2f", a / 100);
                    }
                }).values(100, 200, 1, false)
                .firstKey(PREFS_KEY_DOWNLOAD_TIME_FACTOR, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putFloat(key, value / 100f);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 1.25f default maps back to position 125.
                        return (int) (store.getFloat(key, 1.25f) * 100f);
                    }
                })
                .below(layout, fraction.slider.getId());
        // Degradation penalty
        SliderConfiguration penalty = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // Uses the same percent scale as the bandwidth fraction.
                        return String.format(Locale.ENGLISH, "Degradation Penalty: %.2f", a / 100);
                    }
                }).values(0, 100, 1, false)
                .firstKey(PREFS_DEGRADATION_PENALTY, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putFloat(key, value / 100f);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 0.2f default maps to position 20.
                        return (int) (store.getFloat(key, 0.2f) * 100f);
                    }
                })
                .below(layout, download.slider.getId());
        // Degradation Recovery
        SliderConfiguration recovery = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // The scale is 2000, so each step is 0.0005 and the range 0..2000 covers
                        // 0.000..1.000; position 50 reads 0.025.
                        return String.format(Locale.ENGLISH, "Degradation Recovery: %.3f", a / 2000);
                    }
                }).values(0, 2000, 1, false)
                .firstKey(PREFS_DEGRADATION_RECOVERY, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Must use the same 2000 divisor as the labeler and the loader, or the
                        // saved value and the label would disagree.
                        store.putFloat(key, value / 2000f);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 0.025f default times 2000 gives position 50.
                        return (int) (store.getFloat(key, 0.025f) * 2000f);
                    }
                })
                .below(layout, penalty.slider.getId());
        // # Degradation Samples
        SliderConfiguration samples = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // %.0f prints the whole number held in the double, for example 8.
                        return String.format(Locale.ENGLISH, "Degradation Samples: %.0f", a);
                    }
                }).values(0, 20, 1, false)
                .firstKey(PREFS_DEGRADATION_SAMPLES, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putInt(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // Int key with a default of 8 samples.
                        return store.getInt(key, 8);
                    }
                })
                .below(layout, recovery.slider.getId());
        // Buffer Configuration
        Title buffer = new Title(getContext(), "Buffer Configuration")
                .bottom(layout, samples.slider.getId());
        // Covers 1 MiB..256 MiB in 1 MiB steps; 256 << 20 is 268435456, which still fits in the
        // int that the slider, Loader and Persister all use.
        SliderConfiguration bsize = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        return BYTES_FORMATTER.format("Buffer-Size Bytes: %s", (int) a, (int) unused);
                    }
                }).values(1 << 20, 256 << 20, 1 << 20, false)
                .firstKey(PREFS_KEY_BUFFER_SIZE_BYTES, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Stored as a long, although every position fits in an int.
                        store.putLong(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The default of 16 << 20 is 16777216 bytes, which is position 16 MiB.
                        return (int) store.getLong(key, 16 << 20);
                    }
                })
                .below(layout, buffer.label.getId());


        // A two-thumb slider over 0..120 s: the first thumb is the minimum buffer time and the
        // second is the maximum.
        SliderConfiguration btime = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double b) {
                        // The only labeler here that uses both thumb values.
                        return SECONDS_RANGE_FORMATTER.format("Buffer Size Time Min: %s Max: %s", (int) a, (int) b);
                    }
                }).values(0, 120, 1, true)
                .firstKey(PREFS_KEY_BUFFER_SIZE_MIN_TIME, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Seconds become milliseconds, so 15 is stored as 15000.
                        store.putLong(key, value * 1000L);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 15000 default reads back as 15 s.
                        return (int) store.getLong(key, 15_000) / 1000;
                    }
                })
                .secondKey(PREFS_KEY_BUFFER_SIZE_MAX_TIME, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        store.putLong(key, value * 1000L);
                    }
                }).secondLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 60000 default reads back as 60 s for the second thumb.
                        return (int) store.getLong(key, 60_000) / 1000;
                    }
                })
                .below(layout, bsize.slider.getId());
        // Back Buffer Duration
        SliderConfiguration back = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double a, double unused) {
                        // The range is 0..30 s in 1 s steps.
                        return SECONDS_FORMATTER.format("Back-Buffer duration: %s", (int) a, (int) unused);
                    }
                }).values(0, 30, 1, false)
                .firstKey(PREFS_BACK_BUFFER_DURATION, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // Stored in milliseconds, so 30 is saved as 30000.
                        store.putLong(key, value * 1000L);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // A missing key gives 0.
                        return (int) store.getLong(key, 0L) / 1000;
                    }
                })
                .below(layout, btime.slider.getId());
        // drain while charging
        SwitchConfiguration drain = new SwitchConfiguration(getContext(), store,
                "Drain while charging", PREFS_DRAIN_WHILE_CHARGING, false)
                .below(layout, back.slider.getId());
        // Time over memory
        new SwitchConfiguration(getContext(), store, "Time over Memory", PREFS_TIME_OVER_MEMORY, false)
                .rightOf(layout, drain.switchView.getId());
        // Bandwidth Estimator
        Title title2 = new Title(getContext(), "Bandwidth Estimator")
                .bottom(layout, drain.label.getId());
        // Percentile Weight
        SliderConfiguration slidingWeight = new SliderConfiguration(getContext(), store)
                .labeler(new Labeler() {
                    @Override
                    public String label(double v, double unused) {
                        // Shows the raw integer weight without any scaling.
                        return String.format(Locale.ENGLISH, "Sliding Percentile Weight: %d", (int) v);
                    }
                }).values(0, 20_000, 500, false)
                .firstKey(PREFS_PERCENTILE_WEIGHT, new Persister() {
                    @Override
                    public void store(SharedPreferences.Editor store, String key, int value) {
                        // The weight is stored as an int exactly as the slider reports it.
                        store.putInt(key, value);
                    }
                }).firstLoader(new Loader() {
                    @Override
                    public int load(SharedPreferences store, String key) {
                        // The 2000 default lies on the 500-step grid of the 0..20000 range.
                        return store.getInt(key, 2000);
                    }
                })
                .below(layout, title2.label.getId());
        // By this point every value control is registered in settingsViewList and already shows
        // its stored value.
        return view;
    }

    /**
     * Clears every key in the store, including keys that no control shows, then reloads each
     * registered control. apply() updates the in-memory preferences at once, so the loads that
     * follow see no keys and use their defaults.
     */
    public void reset() {
        store.edit().clear().apply();
        for (SettingsView settingsView : settingsViewList) {
            settingsView.reset();
        }
    }

    /**
     * key is a format string, and a and b are integer values; each implementation decides which
     * placeholders and values it uses.
     */
    interface Formatter {
        String format(String key, int a, int b);
    }

    /**
     * Receives the current first and second thumb positions widened to doubles. Single-thumb
     * sliders still pass secondValue, which stays 0 when no second loader is set.
     */
    interface Labeler {
        String label(double first, double second);
    }

    /**
     * Turns the stored preference into an integer slider position and supplies the default when
     * the key is absent.
     */
    interface Loader {
        int load(SharedPreferences store, String key);
    }

    /**
     * Writes one slider position into an editor that the caller opened; the caller applies it, so
     * both thumbs go into one write.
     */
    interface Persister {
        void store(SharedPreferences.Editor store, String key, int value);
    }

    /**
     * Reloads the control's value from the store into its widget.
     */
    public interface SettingsView {
        void reset();
    }

    /**
     * A heading TextView with a generated id, which the ConstraintSet calls need; it is never
     * registered for reset.
     */
    class Title {
        @NonNull
        private final TextView label;
        /**
         * The top gap used by top() and bottom(); margin() has to be called before either one for
         * the new gap to apply.
         */
        private int margin = 16;

        Title(@NonNull Context context, String title) {
            label = new TextView(context);
            label.setId(ViewCompat.generateViewId());
            label.setText(title);
            // The size is set in sp, so the heading scales with the user's font setting.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        Title margin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Aligns the label's top with the top of the given view, PARENT_ID at its single use.
         * addView must come before clone so that the cloned set contains the new child.
         */
        Title top(ConstraintLayout layout, int top) {
            layout.addView(label);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(label.getId(), ConstraintSet.TOP, top, ConstraintSet.TOP, margin);
            set.applyTo(layout);
            return this;
        }

        /**
         * Places the label's top below the bottom of the given view, offset by margin; the start
         * edge is 8 px from the parent start.
         */
        Title bottom(ConstraintLayout layout, int bottom) {
            layout.addView(label);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(label.getId(), ConstraintSet.TOP, bottom, ConstraintSet.BOTTOM, margin);
            set.applyTo(layout);
            return this;
        }
    }

    /**
     * A labelled drop-down that stores the chosen list entry as a string under key.
     */
    class SpinnerConfiguration implements SettingsView {
        @NonNull
        private final SharedPreferences store;
        @NonNull
        private final TextView label;
        @NonNull
        private final Spinner spinner;
        private String key;
        private final String defaultValue;
        private List<String> values;
        private String value;

        SpinnerConfiguration(@NonNull Context context, @NonNull SharedPreferences store,
                             String title, String key,
                             String defaultValue,
                             List<String> values) {
            this.store = store;
            spinner = new Spinner(context);
            this.key = key;
            this.defaultValue = defaultValue;
            this.values = values;
            spinner.setId(ViewCompat.generateViewId());
            // The adapter shows the same list that onItemSelected indexes, so positions and values
            // line up.
            spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, values));
            // The first selection is the default; bottom() replaces it with the stored value
            // through setup() and reset().
            spinner.setSelection(values.indexOf(defaultValue));
            label = new TextView(context);
            label.setId(ViewCompat.generateViewId());
            label.setText(title);
        }

        /**
         * Writes the current value and applies it, which updates memory at once and writes to disk
         * in the background.
         */
        private void store() {
            SharedPreferences.Editor editor = store.edit();
            editor.putString(key, value);
            editor.apply();
        }

        /**
         * Loads and registers the control first, then adds the views. A width of 0 lets the
         * spinner stretch from the label's end to the parent's end, and its top and bottom are
         * tied to the label to center it vertically.
         */
        SpinnerConfiguration bottom(ConstraintLayout layout, int prev) {
            setup();
            layout.addView(label);
            layout.addView(spinner, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(label.getId(), ConstraintSet.TOP, prev, ConstraintSet.BOTTOM, 16);
            set.connect(spinner.getId(), ConstraintSet.START, label.getId(), ConstraintSet.END, 8);
            set.connect(spinner.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 8);
            set.connect(spinner.getId(), ConstraintSet.TOP, label.getId(), ConstraintSet.TOP, 0);
            set.connect(spinner.getId(), ConstraintSet.BOTTOM, label.getId(), ConstraintSet.BOTTOM, 0);
            set.applyTo(layout);
            return this;
        }

        /**
         * Loads the stored value into the widget before the listener is attached, then registers
         * the control for fragment-wide reset.
         */
        private void setup() {
            reset();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes the list given to the adapter, and each selection is
                    // saved immediately.
                    value = values.get(i);
                    store();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            settingsViewList.add(this);
        }

        /**
         * indexOf gives -1 for a stored string that is not in values, so values must contain every
         * string that can be written under key.
         */
        @Override
        public void reset() {
            value = store.getString(key, defaultValue);
            spinner.setSelection(values.indexOf(value));
        }

    }

    /**
     * A labelled on/off switch whose state is stored as a boolean under key.
     */
    class SwitchConfiguration implements SettingsView {
        @NonNull
        private final SharedPreferences store;
        @NonNull
        private final TextView label;
        @NonNull
        private final Switch switchView;
        private String key;
        private final boolean defaultValue;
        private boolean value;

        /**
         * The switch starts unchecked until reset() loads the stored state during placement.
         */
        SwitchConfiguration(@NonNull Context context, @NonNull SharedPreferences store,
                            String title, String key,
                            boolean defaultValue) {
            this.store = store;
            switchView = new Switch(context);
            this.key = key;
            this.defaultValue = defaultValue;
            switchView.setId(ViewCompat.generateViewId());
            label = new TextView(context);
            label.setId(ViewCompat.generateViewId());
            label.setText(title);
        }

        private void store() {
            SharedPreferences.Editor editor = store.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        /**
         * Stacks the label under prev at a 16 px gap and keeps the switch on the label's row.
         */
        SwitchConfiguration below(ConstraintLayout layout, int prev) {
            setup();
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each toggle is written to the store right away.
                    value = b;
                    store();
                }
            });
            layout.addView(label);
            layout.addView(switchView, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(label.getId(), ConstraintSet.TOP, prev, ConstraintSet.BOTTOM, 16);
            set.connect(switchView.getId(), ConstraintSet.START, label.getId(), ConstraintSet.END, 8);
            set.connect(switchView.getId(), ConstraintSet.TOP, label.getId(), ConstraintSet.TOP, 0);
            set.connect(switchView.getId(), ConstraintSet.BOTTOM, label.getId(), ConstraintSet.BOTTOM, 0);
            set.applyTo(layout);
            return this;
        }

        /**
         * Loads the stored state, attaches the write-back listener and adds the control to the
         * reset list.
         */
        private void setup() {
            reset();
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    value = b;
                    store();
                }
            });
            settingsViewList.add(this);
        }

        /**
         * Puts the label 16 px to the right of prev and centers it vertically on prev. With no
         * constraint to the parent, this pair is positioned entirely by prev, which is the drain
         * switch here.
         */
        SwitchConfiguration rightOf(ConstraintLayout layout, int prev) {
            setup();
            layout.addView(label);
            layout.addView(switchView, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, prev, ConstraintSet.END, 16);
            set.connect(label.getId(), ConstraintSet.TOP, prev, ConstraintSet.TOP, 0);
            set.connect(label.getId(), ConstraintSet.BOTTOM, prev, ConstraintSet.BOTTOM, 0);

            set.connect(switchView.getId(), ConstraintSet.START, label.getId(), ConstraintSet.END, 8);
            set.connect(switchView.getId(), ConstraintSet.TOP, label.getId(), ConstraintSet.TOP, 0);
            set.connect(switchView.getId(), ConstraintSet.BOTTOM, label.getId(), ConstraintSet.BOTTOM, 0);
            set.applyTo(layout);
            return this;
        }

        /**
         * A missing key falls back to defaultValue, which both switches set to false.
         */
        @Override
        public void reset() {
            value = store.getBoolean(key, defaultValue);
            switchView.setChecked(value);
        }

    }

    /**
     * A one- or two-thumb slider with a label; units and storage type come from the Loader,
     * Persister and Labeler given to it.
     */
    class SliderConfiguration implements SettingsView {
        @NonNull
        final MultiSlider slider;
        @NonNull
        final TextView label;
        @NonNull
        private final SharedPreferences store;
        private String firstKey;
        private String secondKey;
        private Persister firstPersist;
        private Persister secondPersist;
        private Labeler labeler;
        /**
         * Thumb positions in slider units, not stored units; the loaders and persisters convert
         * between them.
         */
        private int firstValue;
        private Loader firstLoader;
        private int secondValue;
        private Loader secondLoader;
        /**
         * True for two-thumb sliders; when it is false, the second key is never written and thumb
         * 1 is never set.
         */
        private boolean range;

        SliderConfiguration(@NonNull Context context, @NonNull SharedPreferences store) {
            this.store = store;
            slider = new MultiSlider(context);
            slider.setId(ViewCompat.generateViewId());
            label = new TextView(context);
            label.setId(ViewCompat.generateViewId());
        }

        /**
         * Must run before below(), because reset() reads range and needs the thumb count already
         * set so that thumb 1 exists for range sliders.
         */
        SliderConfiguration values(int min, int max, int step, boolean range) {
            slider.setNumberOfThumbs(range ? 2 : 1);
            slider.setMin(min);
            slider.setMax(max);
            slider.setStep(step);
            this.range = range;
            return this;
        }

        /**
         * The key and the converter used for the thumb at index 0.
         */
        SliderConfiguration firstKey(@NonNull String key, @NonNull Persister persister) {
            this.firstKey = key;
            this.firstPersist = persister;
            return this;
        }

        /**
         * Must be set before below(); otherwise reset() leaves firstValue at 0.
         */
        SliderConfiguration firstLoader(@NonNull Loader loader) {
            this.firstLoader = loader;
            return this;
        }

        /**
         * Used when saving only if range is true, while reset() loads it whenever both the key and
         * the loader are set.
         */
        SliderConfiguration secondKey(@NonNull String key, @NonNull Persister persister) {
            this.secondKey = key;
            this.secondPersist = persister;
            return this;
        }

        SliderConfiguration secondLoader(@NonNull Loader loader) {
            this.secondLoader = loader;
            return this;
        }

        SliderConfiguration labeler(@NonNull Labeler labeler) {
            this.labeler = labeler;
            return this;
        }

        /**
         * Returns an empty string when no labeler was supplied.
         */
        private String getLabel() {
            if (labeler != null) {
                return labeler.label(firstValue, secondValue);
            } else {
                return "";
            }
        }

        /**
         * Opens one editor per change and writes the first value, plus the second when range is
         * true, even if only one thumb moved; both go into a single apply.
         */
        private void store() {
            SharedPreferences.Editor storeEditor = store.edit();
            if (firstPersist != null) {
                firstPersist.store(storeEditor, firstKey, firstValue);
            }
            if (range && secondPersist != null) {
                secondPersist.store(storeEditor, secondKey, secondValue);
            }
            storeEditor.apply();
        }

        /**
         * Finish call of the builder: it loads values and registers the control before adding the
         * views. The label sits 16 px under prev, and the slider spans the parent's width 8 px in
         * from each side, just under the label.
         */
        SliderConfiguration below(ConstraintLayout layout, int prev) {
            setup();
            layout.addView(label);
            layout.addView(slider, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(label.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(label.getId(), ConstraintSet.TOP, prev, ConstraintSet.BOTTOM, 16);
            set.connect(slider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 8);
            set.connect(slider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 8);
            set.connect(slider.getId(), ConstraintSet.TOP, label.getId(), ConstraintSet.BOTTOM, 8);
            set.applyTo(layout);
            return this;
        }

        /**
         * Loads values before the listener is attached and then registers this control for
         * fragment-wide reset.
         */
        private void setup() {
            reset();
            slider.setOnThumbValueChangeListener(new MultiSlider.SimpleChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    // Index 0 is the first thumb, and any other index is treated as the second.
                    if (thumbIndex == 0) {
                        firstValue = value;
                    } else {
                        secondValue = value;
                    }
                    // The label is rebuilt from both cached values, then both are saved.
                    label.setText(getLabel());
                    store();
                }
            });
            settingsViewList.add(this);
        }

        /**
         * When a loader or key is missing, the field keeps its previous value, which is 0 for a
         * new instance.
         */
        @Override
        public void reset() {
            if (firstLoader != null && firstKey != null) {
                firstValue = firstLoader.load(store, firstKey);
            }
            if (secondLoader != null && secondKey != null) {
                secondValue = secondLoader.load(store, secondKey);
            }
            // Thumb 0 always exists, so it is always set; thumb 1 exists only when values() was
            // called with range set to true.
            slider.getThumb(0).setValue(firstValue);
            if (range) {
                slider.getThumb(1).setValue(secondValue);
            }
            // The label is set explicitly so it matches the loaded values before any thumb moves.
            label.setText(getLabel());
        }

    }
}
