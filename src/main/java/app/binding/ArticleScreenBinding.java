/*
 * Gives typed access to the views of the article screen layout, so callers don't have to look them
 * up repeatedly. Either inflate builds LayoutIds.screen_article and hands the new root to bind, or
 * a caller passes an already inflated root straight to bind. bind looks up each required id in a
 * fixed order, stops at the first one that is absent, and throws a NullPointerException that names
 * it. The binding is built only when every lookup succeeds, so its final fields all point into one
 * inflated tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.tornelin.widget.AvatarView;
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

import app.LayoutIds;
import app.ViewIds;

public final class ArticleScreenBinding {
  /**
   * bind passes the same FrameLayout here and as rootContainer, so getRoot() and the rootContainer
   * field return one view.
   */
  private final FrameLayout rootView;

  public final AvatarView atvAvatar;

  public final AppCompatTextView atvDate;

  public final EmojiAppCompatTextView atvSubtitle;

  public final EmojiAppCompatTextView atvTitle;

  public final AppCompatTextView author;

  public final LinearLayout content;

  public final FrameLayout containerHideContent;

  public final NestedScrollView fragment;

  public final View header;

  public final View loadingView;

  public final PlaceholderView placeholder;

  public final FrameLayout rootContainer;

  public final View separator;

  public final ArticleWebView webViewContent;

  /**
   * Private and called only from bind, after every lookup has returned a non-null view, so no
   * field set here is ever null.
   */
  private ArticleScreenBinding(FrameLayout rootView, LinearLayout authorInfo,
      EmojiAppCompatTextView atvTitle, EmojiAppCompatTextView atvSubtitle, AvatarView atvAvatar,
      LinearLayout content, View header, FrameLayout rootContainer, LinearLayout contentLayout,
      PlaceholderView placeholder, View loadingView, FrameLayout loadingContainer,
      View separator, FrameLayout containerHideContent, NestedScrollView fragment,
      AppCompatTextView atvDate, ArticleWebView webViewContent, AppCompatTextView author) {
    this.rootView = rootView;
    this.atvAvatar = atvAvatar;
    this.atvDate = atvDate;
    this.atvSubtitle = atvSubtitle;
    this.atvTitle = atvTitle;
    this.author = author;
    this.content = content;
    this.containerHideContent = containerHideContent;
    this.fragment = fragment;
    this.header = header;
    this.loadingView = loadingView;
    this.placeholder = placeholder;
    this.rootContainer = rootContainer;
    this.separator = separator;
    this.webViewContent = webViewContent;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The view is inflated with attachToRoot false, so the inflater can still take layout parameters
   * from parent without adding the view. It is added by hand only when attachToParent is true,
   * which needs a non-null parent. The root always goes through bind, so a layout missing any
   * required id throws instead of returning a partial binding.
   */
  public static ArticleScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.screen_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ArticleScreenBinding.bind(root);
  }

  /**
   * Each null lookup breaks out of the labeled block past the return, leaving id set to the view
   * that failed. For example, if atv_title is absent, author_info resolves, id becomes
   * ViewIds.atv_title, the break skips every later lookup, and the exception names atv_title.
   */
  public static ArticleScreenBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.author_info;
      LinearLayout authorInfo = rootView.findViewById(id);
      if (authorInfo == null) {
        break missingId;
      }

      id = ViewIds.atv_title;
      EmojiAppCompatTextView atvTitle = rootView.findViewById(id);
      if (atvTitle == null) {
        break missingId;
      }

      id = ViewIds.atv_subtitle;
      EmojiAppCompatTextView atvSubtitle = rootView.findViewById(id);
      if (atvSubtitle == null) {
        break missingId;
      }

      id = ViewIds.atv_avatar;
      AvatarView atvAvatar = rootView.findViewById(id);
      if (atvAvatar == null) {
        break missingId;
      }

      id = ViewIds.article_content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = ViewIds.article_header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      // The root cast comes after the header lookup. A missing id earlier in the order is
      // therefore reported before a root that is not a FrameLayout can raise ClassCastException.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = ViewIds.article_content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.placeholder_view;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.article_loading_view;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = ViewIds.article_loading_container;
      FrameLayout loadingContainer = rootView.findViewById(id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = ViewIds.article_separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = ViewIds.container_hide_content;
      FrameLayout containerHideContent = rootView.findViewById(id);
      if (containerHideContent == null) {
        break missingId;
      }

      id = ViewIds.article_scroll_view;
      NestedScrollView fragment = rootView.findViewById(id);
      if (fragment == null) {
        break missingId;
      }

      id = ViewIds.atv_date;
      AppCompatTextView atvDate = rootView.findViewById(id);
      if (atvDate == null) {
        break missingId;
      }

      id = ViewIds.web_view_content;
      ArticleWebView webViewContent = rootView.findViewById(id);
      if (webViewContent == null) {
        break missingId;
      }

      id = ViewIds.article_author;
      AppCompatTextView author = rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      return new ArticleScreenBinding(rootContainer, authorInfo, atvTitle, atvSubtitle,
          atvAvatar, content, header, rootContainer, contentLayout, placeholder, loadingView,
          loadingContainer, separator, containerHideContent, fragment, atvDate, webViewContent,
          author);
    }
    // This is reached only through a break, so id is the first required id that findViewById could
    // not resolve. getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
