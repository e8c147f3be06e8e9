/*
 * Shows and hides a player control view, optionally sliding it past its top or bottom edge, and
 * hides it again after a period without interaction. show and hide keep the isVisible flag and the
 * view's visibility in step. A private Handler holds a delayed hide message: hide and
 * interactionStarted clear it, while show, interactionStopped and the constructor (if the view
 * starts visible) post it again. The hide animator is built on the first animated hide and then
 * reused, so show can slide the view back in by reversing that same animation.
 */
package com.branovex.sdk.playerui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class DefaultVisibilityController implements VisibilityController {
    /**
     * Extra pixels past the view's height that the hide animation moves it, so the view ends fully
     * beyond the parent edge.
     */
    static final int ANIMATION_TRANSLATION_OFFSET = 100;
    private final View view;
    private final UiHandler uiHandler;
    /**
     * Delay before the automatic hide; zero or a negative value means postHideControls queues
     * nothing.
     */
    private int autoHideDelayMs = 5000;
    private boolean autoHideEnabled = true;
    private boolean animationEnabled = true;

    private int animationDurationMs = 200;

    /**
     * Edge the view slides towards when hidden; setViewPosition limits it to Gravity.TOP or
     * Gravity.BOTTOM.
     */
    private int viewPosition = Gravity.BOTTOM;

    /**
     * Null until it is set or the first animated hide creates it; once present, later shows and
     * hides reuse it.
     */
    private ObjectAnimator hideAnimator;


    /**
     * Whether the view is visible (visual-state determined by the Android view).
     */
    private boolean isVisible;

    /**
     * Starts the auto-hide timer at once when the view is already visible, because no show call
     * would start it.
     */
    public DefaultVisibilityController(View view) {
        this.view = view;
        this.uiHandler = new UiHandler(view.getContext(), this);
        this.isVisible = view.getVisibility() == View.VISIBLE;
        if (autoHideEnabled && isVisible()) {
            uiHandler.postHideControls(autoHideDelayMs);
        }
    }

    /**
     * An animator set here replaces the one hide would otherwise build, and show plays it in
     * reverse.
     */
    public void setHideAnimator(ObjectAnimator hideAnimator) {
        this.hideAnimator = hideAnimator;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAnimationDurationMs(int animationDurationMs) {
        this.animationDurationMs = animationDurationMs;
    }

    public int getAutoHideDelayMs() {
        return autoHideDelayMs;
    }

    public void setAutoHideDelayMs(int autoHideDelayMs) {
        this.autoHideDelayMs = autoHideDelayMs;
    }

    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
    }

    public void setViewPosition(int position) {
        if (position == Gravity.TOP || position == Gravity.BOTTOM) {
            this.viewPosition = position;
        } else {
            throw new IllegalArgumentException("Currently only Gravity.TOP and Gravity.BOTTOM are supported!");
        }
    }


    /**
     * Returns null for a negative duration, and hide then just sets the view GONE. For a bottom
     * view 300 px high the target translationY is 300 + 100 = 400, and for a top view it is -400.
     * The height is read only when the animator is built.
     */
    @Nullable
    protected ObjectAnimator createHideAnimator() {
        if (animationDurationMs < 0) {
            return null;
        }
        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY",
                viewPosition == Gravity.BOTTOM ? view.getHeight() + ANIMATION_TRANSLATION_OFFSET
                        : -view.getHeight() - ANIMATION_TRANSLATION_OFFSET)
                .setDuration(animationDurationMs);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // We only hide the view when it has fully been moved out of the parent
                if (viewPosition == Gravity.BOTTOM) {
                    // A reversed run started by show ends at translation 0, so this check keeps
                    // that run from hiding the view.
                    if (view.getTranslationY() > 0) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (view.getTranslationY() < 0) {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animation;
    }

    @Override
    public void show(boolean animate) {
        // Does nothing when the view is already visible, so repeated calls restart neither the
        // animation nor the timer.
        if (!isVisible) {
            isVisible = true;

            if (animationEnabled && hideAnimator != null) {
                // We always set the visibility so we can reverse the animation
                view.setVisibility(View.VISIBLE);
                hideAnimator.reverse();
            } else {
                view.setVisibility(View.VISIBLE);
            }

            if (autoHideEnabled) {
                uiHandler.postHideControls(autoHideDelayMs);
            }
        }
    }

    @Override
    public void hide(boolean animate) {
        if (isVisible) {
            isVisible = false;
            if (animate) {
                if (hideAnimator == null) {
                    // Built on first use, when the view has a height, then stored for later hides
                    // and for show's reverse.
                    hideAnimator = createHideAnimator();
                }
                // Animate out

                if (animationEnabled && hideAnimator != null) {
                    hideAnimator.start();
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
            // Drops any pending auto-hide, since the view is already hidden.
            uiHandler.clear();
        }
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void interactionStarted() {
        // Stops the pending auto-hide while the user interacts; interactionStopped posts it again.
        uiHandler.clear();
    }

    @Override
    public void interactionStopped() {
        if (autoHideEnabled && isVisible()) {
            uiHandler.postHideControls(autoHideDelayMs);
        }
    }

    /**
     * Holds the controller weakly so a queued delayed message does not keep it alive; once the
     * controller is collected, handleMessage does nothing.
     */
    private static class UiHandler extends Handler {
        private static final int MSG_HIDE = 0;
        private final WeakReference<DefaultVisibilityController> controllerRef;
        private final AccessibilityManager accessibilityManager;

        UiHandler(Context context, DefaultVisibilityController controller) {
            controllerRef = new WeakReference<>(controller);
            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        @Override
        public void handleMessage(Message msg) {
            DefaultVisibilityController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE:
                    // A timed hide is never animated.
                    controller.hide(false);
                    break;
                default:
                    break;
            }
        }

        void clear() {
            removeMessages(MSG_HIDE);
        }

        void postHideControls(int delayMs) {
            if (delayMs <= 0) {
                return;
            }
            // With touch exploration on, for example under a screen reader, the controls are not
            // hidden automatically.
            if (accessibilityManager.isTouchExplorationEnabled()) {
                return;
            }
            // Removes an earlier pending hide so only one is queued and the delay counts from now.
            clear();
            sendMessageDelayed(obtainMessage(MSG_HIDE), delayMs);
        }
    }
}
