/*
 * Gives typed access to a card and its label inside a FrameLayout root. bind looks the two
 * children up by id, in order, and either returns a binding holding them or throws with the name
 * of the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

import app.ViewIds;

public final class CardLabelBinding {
  private final FrameLayout root;

  public final HcOptRoundCardView cardView;

  public final AppCompatTextView labelView;

  private CardLabelBinding(FrameLayout root, HcOptRoundCardView cardView,
      AppCompatTextView labelView) {
    this.root = root;
    this.cardView = cardView;
    this.labelView = labelView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static CardLabelBinding bind(View rootView) {
    // Set before each lookup, so after a failed find it still names the view that was absent.
    int id;
    missingId: {
      id = ViewIds.cardLabelCard;
      HcOptRoundCardView cardView = rootView.findViewById(id);
      if (cardView != null) {
        id = ViewIds.cardLabelText;
        AppCompatTextView labelView = rootView.findViewById(id);
        if (labelView != null) {
          return new CardLabelBinding((FrameLayout) rootView, cardView, labelView);
        }
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
