/*
 * Gives the chat SDK's one string-array resource id a short public name.
 */
package app;

/** String arrays of the chat SDK (R values). */
public final class ArrayIds {
  public static final int chat_statuses = R.array.hc_chat_statuses;

  private ArrayIds() {}
}
