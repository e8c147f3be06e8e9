/*
 * Maps drawable names used by the chat code to the ids of hc_-prefixed drawables in R of package
 * app, the copy of the app's R that AndroidRes writes. Most constants turn the snake_case resource
 * name into camelCase without the prefix, while some keep the resource spelling.
 */
package app;

/** Drawables of the chat SDK (R values). */
public final class AppDrawables {
  /**
   * Example of the camelCase form: articleIcon reads R.drawable.hc_article_icon.
   */
  public static final int articleIcon = R.drawable.hc_article_icon;
  public static final int attachmentsIcon = R.drawable.hc_attachments_icon;
  public static final int backButton = R.drawable.hc_back_button;
  /**
   * Digits stay attached as in the resource name: corners8_dp becomes Corners8Dp, primary_color1
   * becomes PrimaryColor1 and alpha8 becomes Alpha8.
   */
  public static final int backgroundRoundedCorners8DpPrimaryColor1Alpha8 = R.drawable.hc_background_rounded_corners8_dp_primary_color1_alpha8;
  /**
   * This name, like the chcu_, ic_status_ and notification_general ones, keeps the resource
   * spelling and drops only hc_.
   */
  public static final int button_regular_selector = R.drawable.hc_button_regular_selector;
  public static final int categoryIcon = R.drawable.hc_category_icon;
  public static final int chcu_attachment = R.drawable.hc_chcu_attachment;
  public static final int chcu_code = R.drawable.hc_chcu_code;
  public static final int chcu_copy = R.drawable.hc_chcu_copy;
  public static final int chcu_download = R.drawable.hc_chcu_download;
  public static final int chcu_end_chat = R.drawable.hc_chcu_end_chat;
  public static final int chcu_external = R.drawable.hc_chcu_external;
  public static final int chcu_eye_single = R.drawable.hc_chcu_eye_single;
  public static final int chcu_image = R.drawable.hc_chcu_image;
  public static final int chcu_link = R.drawable.hc_chcu_link;
  public static final int chcu_pencil = R.drawable.hc_chcu_pencil;
  public static final int chcu_share = R.drawable.hc_chcu_share;
  public static final int checkboxChecked = R.drawable.hc_checkbox_checked;
  public static final int checkboxUnchecked = R.drawable.hc_checkbox_unchecked;
  public static final int closeButton = R.drawable.hc_close_button;
  public static final int continueButtonSelector = R.drawable.hc_continue_button_selector;
  public static final int darkContinueButtonSelector = R.drawable.hc_dark_continue_button_selector;
  public static final int darkInputFieldBackground = R.drawable.hc_dark_input_field_background;
  public static final int darkSendButtonSelector = R.drawable.hc_dark_send_button_selector;
  public static final int emptyChatsIcon = R.drawable.hc_empty_chats_icon;
  public static final int fabDownBadgeBackground = R.drawable.hc_fab_down_badge_background;
  public static final int fabDownIcon = R.drawable.hc_fab_down_icon;
  public static final int fabIcon = R.drawable.hc_fab_icon;
  public static final int ic_status_read = R.drawable.hc_ic_status_read;
  public static final int ic_status_sending = R.drawable.hc_ic_status_sending;
  public static final int ic_status_sent = R.drawable.hc_ic_status_sent;
  public static final int imagePlaceholder = R.drawable.hc_image_placeholder;
  public static final int inputFieldBackground = R.drawable.hc_input_field_background;
  public static final int mediaPlaceholder = R.drawable.hc_media_placeholder;
  public static final int messageIcon = R.drawable.hc_message_icon;
  public static final int notification_general = R.drawable.hc_notification_general;
  public static final int replyIcon = R.drawable.hc_reply_icon;
  public static final int sendButtonBackgroundSelector = R.drawable.hc_send_button_background_selector;
  public static final int sendButtonIcon = R.drawable.hc_send_button_icon;
  public static final int sendButtonSelector = R.drawable.hc_send_button_selector;
  public static final int supportTeamAvatar = R.drawable.hc_support_team_avatar;

  /**
   * Private so the class is never instantiated; only the static ids are read.
   */
  private AppDrawables() {}
}
