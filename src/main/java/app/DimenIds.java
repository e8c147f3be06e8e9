/*
 * Re-exports the chat SDK's dimension resource ids under short names, so callers read them from
 * one holder of constants instead of the prefixed R names.
 */
package app;

/** Dimensions of the chat SDK (R values). */
public final class DimenIds {
  public static final int card_margin = R.dimen.hc_card_margin;
  public static final int categoryItemSpacing = R.dimen.hc_categoryItemSpacing;
  public static final int dividerPadding = R.dimen.hc_dividerPadding;
  public static final int imageMaxWidth = R.dimen.hc_imageMaxWidth;
  public static final int preview_image_width = R.dimen.hc_preview_image_width;
  public static final int preview_text_padding = R.dimen.hc_preview_text_padding;
  public static final int preview_text_size = R.dimen.hc_preview_text_size;
  public static final int searchItemSpacing = R.dimen.hc_searchItemSpacing;

  /**
   * Private, so the class only holds constants and is never instantiated.
   */
  private DimenIds() {}
}
