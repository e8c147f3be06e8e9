/*
 * Names the chat SDK's transition animation resources for fragment and activity changes with short
 * constants.
 */
package app;

/** Fragment and activity transitions of the chat SDK (R values). */
public final class FragmentAnimations {
  /**
   * Zero is never a valid resource id, and Android's transition calls take 0 as no animation, so
   * NONE disables the transition.
   */
  public static final int NONE = 0;
  public static final int enter = R.anim.hc_enter;
  public static final int enterAnimation = R.anim.hc_enteranimation;
  public static final int exit = R.anim.hc_exit;
  public static final int exitAnimation = R.anim.hc_exitanimation;
  public static final int finishEnter = R.anim.hc_finishenter;
  public static final int finishExit = R.anim.hc_finishexit;

  private FragmentAnimations() {}
}
