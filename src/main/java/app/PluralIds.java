/*
 * Names the chat SDK's plural resources, whose wording a count selects at lookup.
 */
package app;

/** Plurals of the chat SDK (R values). */
public final class PluralIds {
  public static final int group_items_count = R.plurals.hc_group_items_count;
  public static final int resultsCount = R.plurals.hc_resultsCount;
  public static final int typing = R.plurals.hc_typing;

  private PluralIds() {}
}
