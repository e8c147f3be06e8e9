/*
 * Gives typed access to the title text and loading indicator of the loading card layout, and keeps
 * the card root itself in the card field. inflate builds LayoutIds.view_loading_card and passes
 * the root to bind. bind requires loading_card_title and then loading_card_indicator, and throws
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

import app.LayoutIds;
import app.ViewIds;

public final class LoadingCardBinding {
  public final AVLoadingIndicatorView loadingIndicator;

  public final EmojiAppCompatTextView titleText;

  /**
   * This is the inflated root itself, not a child found by id.
   */
  public final CardView card;

  private LoadingCardBinding(CardView rootView,
      EmojiAppCompatTextView titleText,
      AVLoadingIndicatorView loadingIndicator, CardView card) {
    this.loadingIndicator = loadingIndicator;
    this.titleText = titleText;
    this.card = card;
  }

  public static LoadingCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.view_loading_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LoadingCardBinding.bind(root);
  }

  public static LoadingCardBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.loading_card_title;
      EmojiAppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.loading_card_indicator;
      AVLoadingIndicatorView loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // The CardView cast runs only after both lookups succeed. A wrong root type therefore raises
      // ClassCastException only for layouts whose two children are present.
      CardView card = (CardView) rootView;
      return new LoadingCardBinding(card, titleText, loadingIndicator, card);
    }
    // id holds whichever of the two ids returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
