/*
 * Exposes the show and hide icon animator resource ids as static constants.
 */
package app.sdk.core;

import app.R;

/** Animators of the chat SDK views (R values). */
public final class AnimatorIds {
  public static final int showAnimator = R.animator.hc_icon_show;
  public static final int hideAnimator = R.animator.hc_icon_hide;

  private AnimatorIds() {}
}
