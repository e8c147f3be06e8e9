/*
 * Binds a CardView root that contains one text view, found by id; if the text view is absent, bind
 * throws with its resource name.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import app.ViewIds;

public final class SimpleCardBinding {
  public final CardView cardView;

  public final AppCompatTextView textView;

  private SimpleCardBinding(CardView rootView, CardView cardView,
      AppCompatTextView textView) {
    this.cardView = cardView;
    this.textView = textView;
  }

  public static SimpleCardBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is the card itself, so cardView is the same object as the bound view, and a root
      // that is not a CardView throws ClassCastException before the lookup.
      CardView cardView = (CardView) rootView;
      id = ViewIds.simpleCardText;
      AppCompatTextView textView = rootView.findViewById(id);
      if (textView != null) {
        return new SimpleCardBinding((CardView) rootView, cardView, textView);
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
