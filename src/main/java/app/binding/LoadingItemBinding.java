/*
 * Gives typed access to the six child views of the loading list item layout, found by id below a
 * FrameLayout root. inflate creates LayoutIds.item_loading and passes the root to bind. bind looks
 * up each child in a fixed order and throws a NullPointerException naming the first id with no
 * match, so a binding exists only when all six children are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

import app.LayoutIds;
import app.ViewIds;

public final class LoadingItemBinding {
  public final FrameLayout iconContainer;

  public final AppCompatImageView iconView;

  public final AVLoadingIndicatorView loadingIndicator;

  public final LinearLayout progressContainer;

  public final EmojiAppCompatTextView subtitleText;

  public final EmojiAppCompatTextView titleText;

  /**
   * Parameters arrive in bind's lookup order, which differs from the field order. The assignments
   * below match each parameter to its field by name, so reordering parameters here must be
   * mirrored in the call in bind.
   */
  private LoadingItemBinding(FrameLayout rootView,
      LinearLayout progressContainer, AppCompatImageView iconView,
      EmojiAppCompatTextView titleText, EmojiAppCompatTextView subtitleText,
      FrameLayout iconContainer, AVLoadingIndicatorView loadingIndicator) {
    this.iconContainer = iconContainer;
    this.iconView = iconView;
    this.loadingIndicator = loadingIndicator;
    this.progressContainer = progressContainer;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Inflates without attaching so parent only supplies layout parameters. The view is added by
   * hand when attachToParent is true, which requires parent to be non-null.
   */
  public static LoadingItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LoadingItemBinding.bind(root);
  }

  /**
   * For example, if loading_item_subtitle is missing, progress_container, icon_view and
   * loading_item_title resolve first. id is left as loading_item_subtitle, and icon_container and
   * loading_item_indicator are never looked up.
   */
  public static LoadingItemBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.progress_container;
      LinearLayout progressContainer = rootView.findViewById(id);
      if (progressContainer == null) {
        break missingId;
      }

      id = ViewIds.icon_view;
      AppCompatImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.loading_item_title;
      EmojiAppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.loading_item_subtitle;
      EmojiAppCompatTextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.icon_container;
      FrameLayout iconContainer = rootView.findViewById(id);
      if (iconContainer == null) {
        break missingId;
      }

      id = ViewIds.loading_item_indicator;
      AVLoadingIndicatorView loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every child lookup has succeeded.
      return new LoadingItemBinding((FrameLayout) rootView, progressContainer, iconView,
          titleText, subtitleText, iconContainer, loadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
