/*
 * Re-exports the InputBarAttributes styleable so a view can read the input bar's XML attributes.
 * The array goes to obtainStyledAttributes, and each int is an index into the resulting
 * TypedArray, not a resource id.
 */
package app.sdk.core;

import app.R;

/** The attributes of SearchFieldView's input bar (R.styleable.InputBarAttributes values). */
public final class InputBarAttributes {
  public static final int[] styleable = R.styleable.InputBarAttributes;
  /**
   * The android-namespace entries reuse platform attribute names; the ib_-prefixed ones below are
   * declared by the styleable itself.
   */
  public static final int hint = R.styleable.InputBarAttributes_android_hint;
  public static final int text = R.styleable.InputBarAttributes_android_text;
  public static final int imeOptions = R.styleable.InputBarAttributes_android_imeOptions;
  public static final int textColor = R.styleable.InputBarAttributes_android_textColor;
  public static final int maxLines = R.styleable.InputBarAttributes_android_maxLines;
  public static final int inputType = R.styleable.InputBarAttributes_android_inputType;
  public static final int maxLength = R.styleable.InputBarAttributes_android_maxLength;
  public static final int icon = R.styleable.InputBarAttributes_ib_icon;
  public static final int iconLeft = R.styleable.InputBarAttributes_ib_iconLeft;
  public static final int iconRight = R.styleable.InputBarAttributes_ib_iconRight;
  public static final int iconTint = R.styleable.InputBarAttributes_ib_iconTint;
  public static final int hintColor = R.styleable.InputBarAttributes_ib_hintColor;
  public static final int iconsVisibility = R.styleable.InputBarAttributes_ib_iconsVisibility;
  public static final int typeface = R.styleable.InputBarAttributes_ib_typeface;

  private InputBarAttributes() {}
}
