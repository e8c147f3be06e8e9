/*
 * Binds a list screen that combines a RecyclerView, a rounded card with an icon and title, an
 * empty-state area with a placeholder, a toolbar and an indicator view. inflate creates the layout
 * and attaches it when asked. bind then resolves nine children by id in a fixed order and builds
 * the holder, naming the first missing id in a NullPointerException. The root must be a
 * FrameLayout and is also exposed as the container field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.LayoutIds;
import app.ViewIds;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class RoundCardListBinding {
  private final FrameLayout rootView;

  public final RecyclerView chatsList;

  public final View newChatsIndicator;

  public final FrameLayout container;

  public final HcOptRoundCardView cardView;

  public final AppCompatImageView icon;

  public final TextView title;

  public final FrameLayout emptyContainer;

  public final PlaceholderView placeholder;

  public final HCToolbarView toolbar;

  /**
   * Parameters arrive in a different order from the fields: the list comes first and the indicator
   * last. Three parameters are FrameLayouts, so the call in bind must keep this exact positional
   * order.
   */
  private RoundCardListBinding(FrameLayout rootView, RecyclerView list,
      FrameLayout container, HcOptRoundCardView cardView,
      AppCompatImageView icon, TextView title,
      FrameLayout emptyContainer, PlaceholderView placeholder,
      LinearLayout scrollView, HCToolbarView toolbar, View newChatsIndicator) {
    this.rootView = rootView;
    this.chatsList = list;
    this.newChatsIndicator = newChatsIndicator;
    this.container = container;
    this.cardView = cardView;
    this.icon = icon;
    this.title = title;
    this.emptyContainer = emptyContainer;
    this.placeholder = placeholder;
    this.toolbar = toolbar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static RoundCardListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.round_card_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoundCardListBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // container is the root itself, so container and getRoot return the same view.
      FrameLayout container = (FrameLayout) rootView;

      id = ViewIds.card_view;
      HcOptRoundCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.card_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.card_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.empty_container;
      FrameLayout emptyContainer = rootView.findViewById(id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = ViewIds.placeholder;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      // content_layout is required like the other children; if it is absent, bind throws before
      // toolbar and the indicator are looked up.
      id = ViewIds.content_layout;
      LinearLayout scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      HCToolbarView toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This child is looked up last and typed as a plain View, so any view class under this id is
      // accepted.
      id = ViewIds.new_chats_indicator;
      View newChatsIndicator = rootView.findViewById(id);
      if (newChatsIndicator == null) {
        break missingId;
      }

      return new RoundCardListBinding((FrameLayout) rootView, list, container, cardView, icon,
          title, emptyContainer, placeholder, scrollView, toolbar, newChatsIndicator);
    }
    // Only a failed lookup reaches this point, with id still holding that lookup's id.
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
