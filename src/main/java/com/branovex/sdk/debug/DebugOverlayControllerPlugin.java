/*
 * Drives the debug overlay on the controller side by wiring its charts to a player controller and
 * keeping the overlay in one quadrant of its parent. Each controller gets a component that finds
 * the overlay RelativeLayout under DEBUG_OVERLAY_ID and binds the state chart and both metric
 * charts to that controller. The component also listens for the overlay being attached to a
 * window, and only then registers a layout listener on the overlay's parent. On every parent
 * layout pass, that listener pads the overlay from the parent's new size, so its content fills the
 * chosen quadrant.
 */
package com.branovex.sdk.debug;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.utils.ViewScanner;
import com.branovex.sdk.debug.view.PlayerMetricChart;
import com.branovex.sdk.debug.view.PlayerStateChart;

import java.util.Collection;

/**
 * A player controller plugin that manages the debugging overlay and charts.
 */
class DebugOverlayControllerPlugin implements PlayerControllerPlugin {

    /**
     * Quadrant setting passed unchanged to every component this plugin creates.
     */
    private DebugPlugin.DebugOverlayPosition debugOverlayPosition;

    /* package */ DebugOverlayControllerPlugin(DebugPlugin.DebugOverlayPosition debugOverlayPosition) {
        this.debugOverlayPosition = debugOverlayPosition;
    }

    @Override
    @Nullable
    public Component create(PlayerController playerController) {
        // A new component for each call, all sharing this plugin's position setting.
        return new OverlayControllerComponent(debugOverlayPosition);
    }

    private static final class OverlayControllerComponent implements VisualComponent {

        /**
         * Kept so it can be removed from the old overlay view when setView switches to another
         * view.
         */
        private View.OnAttachStateChangeListener onAttachStateChangeListener;
        private PlayerMetricChart metricPlot;
        private PlayerMetricChart metricPlotABR;
        private PlayerStateChart statePlot;
        private RelativeLayout chartsView;
        private DebugPlugin.DebugOverlayPosition debugOverlayPosition;
        /**
         * Created on each window attach and registered on the overlay's parent; reset to null on
         * detach.
         */
        private LayoutChangeListener layoutChangeListener;

        public OverlayControllerComponent(DebugPlugin.DebugOverlayPosition debugOverlayPosition) {
            this.debugOverlayPosition = debugOverlayPosition;
        }


        @Override
        public void onComponentViewsChanged(@NonNull PlayerController playerController) {
            // The cast relies on scanComponentViews accepting only a RelativeLayout under this id.
            final RelativeLayout chartsView = (RelativeLayout) playerController.getComponentView(DebugPlugin.DEBUG_OVERLAY_ID);
            setView(chartsView, playerController);
        }

        @Nullable
        @Override
        public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup playerView) {
            // Gives an empty collection when no view has this id, and throws
            // IllegalArgumentException when the view with this id is not a RelativeLayout.
            return ViewScanner.scanComponentView(playerView, DebugPlugin.DEBUG_OVERLAY_ID, RelativeLayout.class);
        }

        private void setView(RelativeLayout chartsView, PlayerController playerController) {
            // Same view as before, including null twice, means the charts are already wired, so
            // repeat calls change nothing.
            if (chartsView == this.chartsView) {
                return;
            }

            // Unhook the old view first, so its attach and detach events cannot register or remove
            // layout listeners on behalf of the new view.
            if (this.chartsView != null) {
                // Detach
                this.chartsView.removeOnAttachStateChangeListener(onAttachStateChangeListener);
                onAttachStateChangeListener = null;
                statePlot = null;
                metricPlot = null;
                metricPlotABR = null;
            }
            this.chartsView = chartsView;

            if (this.chartsView != null) {
                // Attach
                onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        layoutChangeListener = new LayoutChangeListener();
                        // The parent is read at attach time because its size is what the padding
                        // is computed from.
                        if (OverlayControllerComponent.this.chartsView.getParent() instanceof View) {
                            ((View) OverlayControllerComponent.this.chartsView.getParent()).addOnLayoutChangeListener(layoutChangeListener);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The listener comes off the parent while the view is still attached, then
                        // is dropped so the next attach builds a fresh one.
                        if (OverlayControllerComponent.this.chartsView.getParent() instanceof View) {
                            ((View) OverlayControllerComponent.this.chartsView.getParent()).removeOnLayoutChangeListener(layoutChangeListener);
                        }
                        layoutChangeListener = null;
                    }
                };
                // Android does not call onViewAttachedToWindow for a view that is already
                // attached, so in that case no layout listener exists until the view attaches
                // again.
                this.chartsView.addOnAttachStateChangeListener(onAttachStateChangeListener);
                statePlot = (PlayerStateChart) this.chartsView.findViewById(R.id.statePlot);

                // Metric flags: 19 for the main plot, 96 for the ABR plot
                metricPlot = (PlayerMetricChart) this.chartsView.findViewById(R.id.metricPlot);
                metricPlot.enableMetrics(19);

                metricPlotABR = (PlayerMetricChart) this.chartsView.findViewById(R.id.metricPlotABR);
                metricPlotABR.enableMetrics(96);
                metricPlotABR.showQualities();
                metricPlotABR.getAxisLeft().setDrawGridLines(false);
                metricPlotABR.getAxisRight().setDrawGridLines(false);

                statePlot.setPlayerController(playerController);
                metricPlot.setPlayerController(playerController);
                metricPlotABR.setPlayerController(playerController);
            }
        }

        @NonNull
        @Override
        public Class id() {
            // Every instance reports the same id, its own class.
            return OverlayControllerComponent.class;
        }

        /**
         * Nothing is released here; the attach listener stays on the overlay view until setView is
         * given a different view.
         */
        @Override
        public void onDestroy(@NonNull PlayerController playerController) {

        }

        @Override
        public void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle bundle) {

        }

        /**
         * Nothing to do per opened media; the charts keep the controller given in setView.
         */
        @Override
        public void onOpenState(PlayerController playerController, PlayerConfig playerConfig) {

        }

        private class LayoutChangeListener implements View.OnLayoutChangeListener {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // find out how big it is and setup the padding for correct positioning
                applyDebugOverlayPosition(right - left, bottom - top);
            }


            private void applyDebugOverlayPosition(int width, int height) {
                // Guards a layout pass arriving after setView was given null, since the layout
                // listener can still sit on the old parent.
                if (OverlayControllerComponent.this.chartsView != null) {
                    switch (debugOverlayPosition) {
                        case LeftTop:
                            OverlayControllerComponent.this.chartsView.setPadding(0, 0, width / 2, height / 2);
                            break;
                        case RightTop:
                            OverlayControllerComponent.this.chartsView.setPadding(width / 2, 0, 0, height / 2);
                            break;
                        case LeftBottom:
                            OverlayControllerComponent.this.chartsView.setPadding(0, height / 2, width / 2, 0);
                            break;
                        // For a 1920x1080 parent this pads left 960 and top 540, so the charts
                        // draw in the bottom-right quarter.
                        case RightBottom:
                            OverlayControllerComponent.this.chartsView.setPadding(width / 2, height / 2, 0, 0);
                            break;
                        default:
                            // Any other position clears the padding, so the charts use the
                            // overlay's full area.
                            OverlayControllerComponent.this.chartsView.setPadding(0, 0, 0, 0);
                            break;
                    }
                }
            }
        }
    }
}
