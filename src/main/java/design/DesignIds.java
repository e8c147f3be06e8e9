/*
 * Re-exports a Material bottom-sheet view id as a plain Java constant.
 */
package design;

/** Material's ids that the chat SDK looks up (R values). */
public final class DesignIds {
  public static final int design_bottom_sheet = com.google.android.material.R.id.design_bottom_sheet;

  private DesignIds() {}
}
