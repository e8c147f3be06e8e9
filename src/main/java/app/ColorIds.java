/*
 * Gives three chat SDK colour resource ids short public names, in a class that cannot be
 * instantiated.
 */
package app;

/** Colour resources of the chat SDK (R values). */
public final class ColorIds {
  public static final int agent_label = R.color.hc_agent_label;
  public static final int link_text = R.color.hc_link_text;
  public static final int preview_text = R.color.hc_preview_text;

  private ColorIds() {}
}
