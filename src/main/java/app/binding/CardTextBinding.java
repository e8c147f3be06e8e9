/*
 * Gives typed access to a card, a title, a divider and a subtitle below a FrameLayout root. bind
 * finds the four children by id one after another and stops at the first that is absent. It builds
 * the binding only when all four are present.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

import app.ViewIds;

public final class CardTextBinding {
  private final FrameLayout root;

  public final HcOptRoundCardView cardView;

  public final AppCompatTextView titleView;

  public final View divider;

  public final AppCompatTextView subtitleView;

  private CardTextBinding(FrameLayout root, HcOptRoundCardView cardView,
      AppCompatTextView titleView, View divider, AppCompatTextView subtitleView) {
    this.root = root;
    this.cardView = cardView;
    this.titleView = titleView;
    this.divider = divider;
    this.subtitleView = subtitleView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static CardTextBinding bind(View rootView) {
    // Updated before each lookup; if, say, only the divider is absent, it still holds
    // cardTextDivider when the throw reads its resource name.
    int id;
    missingId: {
      id = ViewIds.cardTextCard;
      HcOptRoundCardView cardView = rootView.findViewById(id);
      if (cardView != null) {
        id = ViewIds.cardTextTitle;
        AppCompatTextView titleView = rootView.findViewById(id);
        if (titleView != null) {
          id = ViewIds.cardTextDivider;
          View divider = rootView.findViewById(id);
          if (divider != null) {
            id = ViewIds.cardTextSubtitle;
            AppCompatTextView subtitleView = rootView.findViewById(id);
            if (subtitleView != null) {
              return new CardTextBinding((FrameLayout) rootView, cardView, titleView, divider, subtitleView);
            }
          }
        }
      }
      // Reached only when some lookup returned null; leaving the block falls through to the single
      // shared throw.
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
