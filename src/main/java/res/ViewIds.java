/*
 * Re-exports the SDK's bottom-sheet container and coordinator view ids as constants.
 */
package res;

/** View ids of the chat SDK layouts (R values). */
public final class ViewIds {
  public static final int bottomSheetContainer = com.synevik.library.R.id.hc_bottomSheetContainer;
  public static final int bottomSheetCoordinator = com.synevik.library.R.id.hc_bottomSheetCoordinator;

  private ViewIds() {}
}
