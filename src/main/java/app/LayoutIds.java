/*
 * Maps the chat SDK's layout resources to short public constants that screens, adapters and
 * dialogs inflate. Each constant aliases one R.layout id, so a renamed or removed resource breaks
 * the build instead of failing at runtime. The names follow no single style, and some drop part of
 * the resource name, for example categoryItem points at hc_category_item_kb.
 */
package app;

/** Layouts of the chat SDK (R values). */
public final class LayoutIds {
  public static final int avatarItem = R.layout.hc_avatar_item;
  public static final int branding = R.layout.hc_branding;
  public static final int cardLayout = R.layout.hc_card_layout;
  /**
   * categoryItem, item_card, item_collapsed_group, item_header, searchHeader and searchItem all
   * drop the _kb suffix that their resources carry.
   */
  public static final int categoryItem = R.layout.hc_category_item_kb;
  public static final int chat = R.layout.hc_chat;
  /**
   * chcu_v_bottom_menu keeps the resource's own name after the prefix, unlike the camel-case
   * entries around it.
   */
  public static final int chcu_v_bottom_menu = R.layout.hc_chcu_v_bottom_menu;
  public static final int circularProgress = R.layout.hc_circular_progress;
  public static final int confirmDialog = R.layout.hc_confirm_dialog;
  /**
   * The dorveNo constants are camel case while their resources are all lower case, such as
   * hc_dorveno_title.
   */
  public static final int dorveNoTitle = R.layout.hc_dorveno_title;
  public static final int dorveNoInput = R.layout.hc_dorveno_input;
  public static final int dorveNoOption = R.layout.hc_dorveno_option;
  public static final int dorveNoGdpr = R.layout.hc_dorveno_gdpr;
  public static final int dorveNoButton = R.layout.hc_dorveno_button;
  public static final int emojiTextLayout = R.layout.hc_emoji_text_layout;
  public static final int fragmentContainer = R.layout.hc_fragment_container;
  public static final int fragment_toolbar = R.layout.hc_fragment_toolbar;
  public static final int icon_label = R.layout.hc_icon_label;
  public static final int icon_text_item = R.layout.hc_icon_text_item;
  public static final int inputBarLayout = R.layout.hc_input_bar_layout;
  /**
   * item_loading is the layout ChatsListAdapter inflates for its footer row; loadingIndicator is a
   * separate layout.
   */
  public static final int item_loading = R.layout.hc_item_loading;
  public static final int loadingIndicator = R.layout.hc_loading_indicator;
  public static final int mainLayout = R.layout.hc_main_layout;
  public static final int photoBackLayout = R.layout.hc_photo_back_layout;
  /**
   * item_article and item_article_kb are two different layouts; only the second carries the _kb
   * suffix.
   */
  public static final int item_article = R.layout.hc_item_article;
  public static final int item_article_kb = R.layout.hc_item_article_kb;
  public static final int item_card = R.layout.hc_item_card_kb;
  public static final int item_collapsed_group = R.layout.hc_item_collapsed_group_kb;
  public static final int item_header = R.layout.hc_item_header_kb;
  public static final int item_date = R.layout.hc_item_date;
  public static final int item_default = R.layout.hc_item_default;
  public static final int item_file = R.layout.hc_item_file;
  public static final int item_image = R.layout.hc_item_image;
  /**
   * item_incoming and item_outgoing are separate layouts, so a change to one side's bubble leaves
   * the other side unchanged.
   */
  public static final int item_incoming = R.layout.hc_item_incoming;
  public static final int item_outgoing = R.layout.hc_item_outgoing;
  public static final int item_system = R.layout.hc_item_system;
  public static final int item_text = R.layout.hc_item_text;
  public static final int mediaItem = R.layout.hc_media_item;
  public static final int placeholderRecyclerLayout = R.layout.hc_placeholder_recycler_layout;
  public static final int placeholder_list = R.layout.hc_placeholder_list;
  public static final int recyclerLayout = R.layout.hc_recycler_layout;
  public static final int recycler_placeholder = R.layout.hc_recycler_placeholder;
  public static final int relative_tab_pager = R.layout.hc_relative_tab_pager;
  public static final int round_card_list = R.layout.hc_round_card_list;
  public static final int screen_article = R.layout.hc_screen_article;
  public static final int screen_list = R.layout.hc_screen_list;
  public static final int screen_search_list = R.layout.hc_screen_search_list;
  public static final int searchHeader = R.layout.hc_search_header_kb;
  public static final int searchItem = R.layout.hc_search_item_kb;
  public static final int tab_pager = R.layout.hc_tab_pager;
  public static final int textButton = R.layout.hc_text_button;
  public static final int toolbarScreenLayout = R.layout.hc_toolbar_screen_layout;
  public static final int view_chat_toolbar = R.layout.hc_view_chat_toolbar;
  public static final int view_loading_card = R.layout.hc_view_loading_card;
  public static final int waitingLayout = R.layout.hc_waiting_layout;

  /**
   * Private, so the class only holds constants and is never instantiated.
   */
  private LayoutIds() {}
}
