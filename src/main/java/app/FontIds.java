/*
 * Re-exports the chat SDK's font resource ids under short names, each constant aliasing exactly
 * the R entry on its line.
 */
package app;

/** Fonts of the chat SDK (R values). */
public final class FontIds {
  public static final int date_font = R.font.hc_date_font;
  public static final int default_font = R.font.hc_default_font;
  public static final int event_font = R.font.hc_event_font;
  public static final int medium = R.font.hc_medium;
  public static final int message_font = R.font.hc_message_font;
  /**
   * primary and primaryFont read two distinct resources, hc_primary and hc_primaryfont, so they
   * are not interchangeable.
   */
  public static final int primary = R.font.hc_primary;
  public static final int primaryFont = R.font.hc_primaryfont;
  public static final int regular = R.font.hc_regular;
  public static final int secondaryFont = R.font.hc_secondaryfont;

  private FontIds() {}
}
