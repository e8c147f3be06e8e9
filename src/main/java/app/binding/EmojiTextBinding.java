/*
 * Inflates or binds a layout whose FrameLayout root holds one emoji text view. inflate creates the
 * view tree and hands it to bind, which finds the text view by id and throws with that id's name
 * if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.emoji.widget.EmojiTextView;

import app.LayoutIds;
import app.ViewIds;

public final class EmojiTextBinding {
  private final FrameLayout root;

  public final FrameLayout container;

  public final EmojiTextView emojiTextView;

  private EmojiTextBinding(FrameLayout root, FrameLayout container,
      EmojiTextView emojiTextView) {
    this.root = root;
    this.container = container;
    this.emojiTextView = emojiTextView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static EmojiTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the view by hand lets parent supply layout
    // parameters while the caller decides about attaching; passing true requires a non-null
    // parent.
    View root = inflater.inflate(LayoutIds.emojiTextLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return EmojiTextBinding.bind(root);
  }

  public static EmojiTextBinding bind(View rootView) {
    FrameLayout container;
    int id;
    missingId: {
      container = (FrameLayout) rootView;
      id = ViewIds.emojiText;
      EmojiTextView emojiTextView = rootView.findViewById(id);
      if (emojiTextView != null) {
        // root and container are the same object, the cast root view.
        return new EmojiTextBinding(container, container, emojiTextView);
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
