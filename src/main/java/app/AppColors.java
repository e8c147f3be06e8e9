/*
 * Maps short colour names to the ids of the hc_-prefixed colours in R of package app. AndroidRes
 * writes that R as a copy of the app's generated R with only its package line changed, so these
 * ids equal the app's own. Each constant takes the resource name without its hc_ prefix, e.g.
 * accentColor reads R.color.hc_accentColor.
 */
package app;

/** Colour resources of the chat SDK (R values). */
public final class AppColors {
  /**
   * Renaming or removing a colour in the res folder breaks compilation here, since each field
   * names its R field directly.
   */
  public static final int accentColor = R.color.hc_accentColor;
  public static final int alertText = R.color.hc_alertText;
  public static final int black = R.color.hc_black;
  /**
   * Names with underscores keep them; only the hc_ prefix is cut, so brand_color_1 reads
   * hc_brand_color_1.
   */
  public static final int brand_color_1 = R.color.hc_brand_color_1;
  public static final int chatBackground = R.color.hc_chatBackground;
  public static final int codeBackground = R.color.hc_codeBackground;
  /**
   * The darkTheme* names are separate resources with ids of their own, not configuration variants
   * sharing one id with their light counterparts.
   */
  public static final int darkThemeAccent = R.color.hc_darkThemeAccent;
  public static final int darkThemeBackground = R.color.hc_darkThemeBackground;
  public static final int darkThemeBubble = R.color.hc_darkThemeBubble;
  public static final int darkThemeCodeText = R.color.hc_darkThemeCodeText;
  public static final int darkThemeIncomingBlockQuote = R.color.hc_darkThemeIncomingBlockQuote;
  public static final int darkThemeIncomingCodeBackground = R.color.hc_darkThemeIncomingCodeBackground;
  public static final int darkThemeInputHint = R.color.hc_darkThemeInputHint;
  public static final int darkThemeInputText = R.color.hc_darkThemeInputText;
  public static final int darkThemeMessageAreaBackground = R.color.hc_darkThemeMessageAreaBackground;
  public static final int darkThemeMessageMenuSecondary = R.color.hc_darkThemeMessageMenuSecondary;
  public static final int darkThemeOutgoingBlockQuote = R.color.hc_darkThemeOutgoingBlockQuote;
  public static final int darkThemeOutgoingBubble = R.color.hc_darkThemeOutgoingBubble;
  public static final int darkThemeOutgoingCodeBackground = R.color.hc_darkThemeOutgoingCodeBackground;
  public static final int darkThemeText = R.color.hc_darkThemeText;
  public static final int darkThemeTimeText = R.color.hc_darkThemeTimeText;
  public static final int darkThemeToastBackground = R.color.hc_darkThemeToastBackground;
  /**
   * Like every field here, this holds exactly the int that R.color gives, with no lookup or
   * conversion.
   */
  public static final int defaultBackgroundColor = R.color.hc_defaultBackgroundColor;
  public static final int defaultMainColor = R.color.hc_defaultMainColor;
  public static final int defaultMenuBackground = R.color.hc_defaultMenuBackground;
  public static final int defaultMenuColor = R.color.hc_defaultMenuColor;
  public static final int defaultTextColor = R.color.hc_defaultTextColor;
  public static final int gdprCheckboxDefault = R.color.hc_gdprCheckboxDefault;
  public static final int gdprCheckboxError = R.color.hc_gdprCheckboxError;
  public static final int incomingBlockQuote = R.color.hc_incomingBlockQuote;
  public static final int incomingBubble = R.color.hc_incomingBubble;
  public static final int incomingBubbleColor = R.color.hc_incomingBubbleColor;
  public static final int inputHint = R.color.hc_inputHint;
  public static final int inputOutline = R.color.hc_inputOutline;
  public static final int inputOutlineColor = R.color.hc_inputOutlineColor;
  public static final int inputTextColor = R.color.hc_inputTextColor;
  public static final int lightBackground = R.color.hc_lightBackground;
  public static final int outcomingBubbleTextColor = R.color.hc_outcomingBubbleTextColor;
  public static final int outgoingBlockQuote = R.color.hc_outgoingBlockQuote;
  public static final int primaryText = R.color.hc_primaryText;
  public static final int primary_color_1 = R.color.hc_primary_color_1;
  public static final int secondaryColor = R.color.hc_secondaryColor;
  public static final int systemMessageColor = R.color.hc_systemMessageColor;
  public static final int systemMessageText = R.color.hc_systemMessageText;
  public static final int timeText = R.color.hc_timeText;
  public static final int toastBackground = R.color.hc_toastBackground;
  public static final int warningHeader = R.color.hc_warningHeader;
  public static final int white = R.color.hc_white;

  /**
   * The private constructor keeps this a holder of constants only.
   */
  private AppColors() {}
}
