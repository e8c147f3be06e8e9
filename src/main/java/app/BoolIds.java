/*
 * Gives the chat SDK's one boolean resource id a short public name.
 */
package app;

/** Boolean resources of the chat SDK (R values). */
public final class BoolIds {
  public static final int is_rtl = R.bool.is_rtl;

  private BoolIds() {}
}
