/*
 * Binds an existing field layout with a FrameLayout root to its editable input and its label,
 * throwing a NullPointerException that names the first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;

public final class InputFieldBinding {
  private final FrameLayout rootView;

  public final AppCompatEditText input;

  public final AppCompatTextView label;

  private InputFieldBinding(FrameLayout rootView, AppCompatEditText input,
      AppCompatTextView label) {
    this.rootView = rootView;
    this.input = input;
    this.label = label;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static InputFieldBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      // The text id must name an editable view here. Because findViewById is generic, a plain text
      // view under this id passes the null check and then throws ClassCastException at this
      // assignment.
      id = ViewIds.text;
      AppCompatEditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = ViewIds.input_label;
      AppCompatTextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      return new InputFieldBinding((FrameLayout) rootView, input, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
