/*
 * Gives typed access to the line and text children of a rounded card item whose root is itself an
 * HcOptRoundCardView. There is no inflate method, so the caller inflates the layout and passes its
 * root to bind.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class RoundCardItemBinding {
  public final HcOptRoundCardView card;

  public final View line;

  public final AppCompatTextView textView;

  private RoundCardItemBinding(HcOptRoundCardView rootView,
      HcOptRoundCardView card, View line,
      AppCompatTextView textView) {
    this.card = card;
    this.line = line;
    this.textView = textView;
  }

  /**
   * The root is cast before any lookup, so a root of the wrong type fails with ClassCastException
   * before a missing child can be reported.
   */
  public static RoundCardItemBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    HcOptRoundCardView card = (HcOptRoundCardView) rootView;
    int id;
    missingId: {
      id = ViewIds.card_line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.card_text;
      AppCompatTextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The same root view is passed twice, and the card field keeps it.
      return new RoundCardItemBinding(card, card, line, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
