/*
 * Re-exports the SDK's maximum bottom-sheet width dimension resource id.
 */
package res;

/** Dimensions of the chat SDK (R values). */
public final class Dimens {
  public static final int bottomSheetMaxWidth = com.synevik.library.R.dimen.hc_bottomSheetMaxWidth;

  private Dimens() {}
}
