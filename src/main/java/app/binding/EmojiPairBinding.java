/*
 * Wraps two emoji text views under a LinearLayout root. bind finds them by id, in order, and
 * throws with the name of the first id that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.emoji.widget.EmojiAppCompatTextView;

import app.ViewIds;

public final class EmojiPairBinding {
  public final EmojiAppCompatTextView firstTextView;

  public final EmojiAppCompatTextView secondTextView;

  /**
   * The root passed in is not stored and there is no getRoot, so callers that need the root keep
   * their own reference to it.
   */
  private EmojiPairBinding(LinearLayout root, EmojiAppCompatTextView firstTextView,
      EmojiAppCompatTextView secondTextView) {
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  public static EmojiPairBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.emojiFirstText;
      EmojiAppCompatTextView firstTextView = rootView.findViewById(id);
      if (firstTextView != null) {
        id = ViewIds.emojiSecondText;
        EmojiAppCompatTextView secondTextView = rootView.findViewById(id);
        if (secondTextView != null) {
          // The cast throws ClassCastException if the root is not a LinearLayout, but only after
          // both children were found.
          return new EmojiPairBinding((LinearLayout) rootView, firstTextView, secondTextView);
        }
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
