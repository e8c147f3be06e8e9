/*
 * Maps the chat SDK's string resources to short public constants. Each constant holds the R.string
 * id, not the text, so callers still resolve it through a Context or a view that takes an id, as
 * ChatFragment does when it passes loadError to the placeholder's error state. Most names repeat
 * the resource name after its hc_ prefix.
 */
package app;

/** String resources of the chat SDK (R values). */
public final class StringIds {
  public static final int accept = R.string.hc_accept;
  public static final int agent_label = R.string.hc_agent_label;
  public static final int articleAuthor = R.string.hc_articleAuthor;
  public static final int articleDate = R.string.hc_articleDate;
  public static final int articleLoadError = R.string.hc_articleLoadError;
  public static final int cancel = R.string.hc_cancel;
  /**
   * Three separate strings cover a status change that names its actor, its new status, or both.
   */
  public static final int chat_status_changed_by = R.string.hc_chat_status_changed_by;
  public static final int chat_status_changed_to = R.string.hc_chat_status_changed_to;
  public static final int chat_status_changed_to_by = R.string.hc_chat_status_changed_to_by;
  /**
   * The chcu_ constants name the texts of attach, copy, share, debug, download, end-chat, edit,
   * open and select actions; their resources share the hc_chcu_ prefix.
   */
  public static final int chcu_attach_file = R.string.hc_chcu_attach_file;
  public static final int chcu_copy = R.string.hc_chcu_copy;
  public static final int chcu_copy_link = R.string.hc_chcu_copy_link;
  public static final int chcu_debug = R.string.hc_chcu_debug;
  public static final int chcu_download_file = R.string.hc_chcu_download_file;
  public static final int chcu_end_chat = R.string.hc_chcu_end_chat;
  public static final int chcu_menu_edit = R.string.hc_chcu_menu_edit;
  public static final int chcu_open_image = R.string.hc_chcu_open_image;
  public static final int chcu_open_link = R.string.hc_chcu_open_link;
  public static final int chcu_select_image = R.string.hc_chcu_select_image;
  public static final int chcu_share = R.string.hc_chcu_share;
  public static final int collapse_group = R.string.hc_collapse_group;
  /**
   * dorveNoGdprText and dorveNoGdprLinkText are separate resources, so translating one leaves the
   * other unchanged.
   */
  public static final int dorveNoGdprLinkText = R.string.hc_dorveNoGdprLinkText;
  public static final int dorveNoGdprText = R.string.hc_dorveNoGdprText;
  public static final int emptyChatsMessage = R.string.hc_emptyChatsMessage;
  public static final int emptyChatsTitle = R.string.hc_emptyChatsTitle;
  public static final int fileAttachment = R.string.hc_fileAttachment;
  public static final int filmAttachment = R.string.hc_filmAttachment;
  public static final int hcSupportTeamTitle = R.string.hc_hcSupportTeamTitle;
  public static final int imageAttachment = R.string.hc_imageAttachment;
  public static final int linkCopied = R.string.hc_linkCopied;
  public static final int loadError = R.string.hc_loadError;
  /**
   * Ratings have one string for each level from one to three, plus separate texts for a requested
   * rating and a set rating.
   */
  public static final int rating_one = R.string.hc_rating_one;
  public static final int rating_requested = R.string.hc_rating_requested;
  public static final int rating_set = R.string.hc_rating_set;
  public static final int rating_three = R.string.hc_rating_three;
  public static final int rating_two = R.string.hc_rating_two;
  public static final int replyAction = R.string.hc_replyAction;
  public static final int replyLabel = R.string.hc_replyLabel;
  public static final int notificationsChannel = R.string.hc_notificationsChannel;
  public static final int sendIntentTitle = R.string.hc_sendIntentTitle;
  public static final int shareMenuTitle = R.string.hc_shareMenuTitle;
  public static final int supportTeam = R.string.hc_supportTeam;
  /**
   * today and yesterday are plain strings that take no count, unlike the entries in PluralIds.
   */
  public static final int today = R.string.hc_today;
  public static final int yesterday = R.string.hc_yesterday;
  public static final int you = R.string.hc_you;
  /**
   * department and the four dorveNo field strings end the list; order among these constants has no
   * effect, because each one is read by name.
   */
  public static final int department = R.string.hc_department;
  public static final int dorveNoName = R.string.hc_dorveNoName;
  public static final int dorveNoEmail = R.string.hc_dorveNoEmail;
  public static final int dorveNoPhone = R.string.hc_dorveNoPhone;
  public static final int dorveNoCompany = R.string.hc_dorveNoCompany;

  /**
   * Private, so the class only holds constants and is never instantiated.
   */
  private StringIds() {}
}
