/*
 * Stand-in for MultiSlider (io.apptik.widget; the served 1.2 lacks SimpleChangeListener), written
 * from the player SDK debug settings' calls: a slider of one or more thumbs between min and max
 * in steps, telling its listener when a thumb's value changes.
 */
package io.apptik.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no track or thumbs and handles no dragging in this stub, unlike the real MultiSlider.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    /** A listener that only cares about value changes. */
    public static class SimpleChangeListener implements OnThumbValueChangeListener {
        @Override
        public void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value) {
        }
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        /** Clamps to the slider's range and steps, and tells the listener. */
        public Thumb setValue(int value) {
            int v = Math.max(min, Math.min(max, value));
            if (step > 1) v = min + Math.round((v - min) / (float) step) * step;
            if (v != this.value) {
                this.value = v;
                if (listener != null) listener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), v);
                invalidate();
            }
            return this;
        }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private OnThumbValueChangeListener listener;

    public MultiSlider(Context context) {
        super(context);
        setNumberOfThumbs(2);
    }

    public void setMin(int min) { this.min = min; }
    public void setMax(int max) { this.max = max; }
    public void setStep(int step) { this.step = Math.max(1, step); }

    public void setNumberOfThumbs(int count) {
        thumbs.clear();
        for (int i = 0; i < count; i++) thumbs.add(new Thumb());
    }

    public Thumb getThumb(int index) { return thumbs.get(index); }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) { this.listener = listener; }
}
