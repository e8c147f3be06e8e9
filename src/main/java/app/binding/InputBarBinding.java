/*
 * Inflates or binds an input bar whose root view is itself the card. bind casts the root, then
 * finds the left, right and send icons and the edit field by id in that order. It throws with the
 * name of the first missing id, and inflate only creates the tree and hands it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

import app.LayoutIds;
import app.ViewIds;

public final class InputBarBinding {
  public final HcOptRoundCardView cardView;

  public final AppCompatImageView iconLeft;

  public final AppCompatImageView iconRight;

  /**
   * Holds the view found under ViewIds.inputSendIcon, which is passed in as sendIcon.
   */
  public final AppCompatImageView iconClear;

  public final AppCompatEditText text;

  private InputBarBinding(HcOptRoundCardView rootView, HcOptRoundCardView cardView,
      AppCompatImageView leftIcon, AppCompatImageView rightIcon, AppCompatImageView sendIcon,
      AppCompatEditText inputField) {
    this.cardView = cardView;
    this.iconLeft = leftIcon;
    this.iconRight = rightIcon;
    this.iconClear = sendIcon;
    this.text = inputField;
  }

  public static InputBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The tree is built unattached; when attachToParent is true it is added to parent afterwards,
    // so parent must then be non-null.
    View root = inflater.inflate(LayoutIds.inputBarLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return InputBarBinding.bind(root);
  }

  public static InputBarBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // rather than with the missing-view message; cardView and the root are one object.
      HcOptRoundCardView cardView = (HcOptRoundCardView) rootView;
      id = ViewIds.inputLeftIcon;
      AppCompatImageView leftIcon = rootView.findViewById(id);
      if (leftIcon != null) {
        id = ViewIds.inputRightIcon;
        AppCompatImageView rightIcon = rootView.findViewById(id);
        if (rightIcon != null) {
          id = ViewIds.inputSendIcon;
          AppCompatImageView sendIcon = rootView.findViewById(id);
          if (sendIcon != null) {
            id = ViewIds.inputField;
            AppCompatEditText inputField = rootView.findViewById(id);
            if (inputField != null) {
              return new InputBarBinding((HcOptRoundCardView) rootView, cardView, leftIcon, rightIcon, sendIcon, inputField);
            }
          }
        }
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
