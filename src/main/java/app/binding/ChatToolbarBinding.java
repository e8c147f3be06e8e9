/*
 * Gives typed access to the views of the chat toolbar layout. inflate builds
 * LayoutIds.view_chat_toolbar and passes the root to bind. bind checks each required id in order
 * and throws a NullPointerException naming the first one missing. Fields are filled from the
 * constructor's parameters, not matched by name, so each field comment below gives the id that
 * actually supplies its view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.LayoutIds;
import app.ViewIds;

import com.synevik.library.utils.views.toolbar.HCAgentsView;

public final class ChatToolbarBinding {
  /**
   * Holds the button bind finds under ViewIds.toolbar_attach_button.
   */
  public final AppCompatImageButton actionMore;

  public final AppCompatImageButton actionBack;

  /**
   * Holds the FrameLayout found under ViewIds.toolbar_container.
   */
  public final FrameLayout actionBackContainer;

  public final View divider;

  /**
   * Holds the LinearLayout found under ViewIds.toolbar_header.
   */
  public final LinearLayout agentsContainer;

  public final HCAgentsView agentsView;

  /**
   * Holds the button bind finds under ViewIds.toolbar_send_button.
   */
  public final AppCompatImageButton actionClose;

  /**
   * Holds the text view found under ViewIds.toolbar_status.
   */
  public final AppCompatTextView unread;

  /**
   * Holds the text view found under ViewIds.toolbar_subtitle.
   */
  public final AppCompatTextView infoText;

  public final AppCompatTextView toolbarTitle;

  private ChatToolbarBinding(LinearLayout rootView, AppCompatImageButton backButton,
      FrameLayout container, AppCompatImageButton attachButton, AppCompatImageButton sendButton,
      HCAgentsView agentsView, LinearLayout header, LinearLayout rootLayout,
      AppCompatTextView titleText, FrameLayout statusContainer, View divider,
      AppCompatTextView subtitleText, AppCompatTextView statusText) {
    this.actionMore = attachButton;
    this.actionBack = backButton;
    this.actionBackContainer = container;
    this.divider = divider;
    this.agentsContainer = header;
    this.agentsView = agentsView;
    this.actionClose = sendButton;
    this.unread = statusText;
    this.infoText = subtitleText;
    this.toolbarTitle = titleText;
  }

  /**
   * Inflates without attaching, so parent only supplies layout parameters. The view is then added
   * by hand when attachToParent is true, which needs a non-null parent.
   */
  public static ChatToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.view_chat_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ChatToolbarBinding.bind(root);
  }

  /**
   * The order of lookups decides which id the error names when several are missing. For example,
   * with both toolbar_title and toolbar_status absent, only toolbar_title is reported, because the
   * break skips every later lookup.
   */
  public static ChatToolbarBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.toolbar_back_button;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar_container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.toolbar_attach_button;
      AppCompatImageButton attachButton = rootView.findViewById(id);
      if (attachButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar_send_button;
      AppCompatImageButton sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar_agents_view;
      HCAgentsView agentsView = rootView.findViewById(id);
      if (agentsView == null) {
        break missingId;
      }

      id = ViewIds.toolbar_header;
      LinearLayout header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException. That can only
      // happen after the six lookups before it have succeeded.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = ViewIds.toolbar_title;
      AppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.toolbar_status_container;
      FrameLayout statusContainer = rootView.findViewById(id);
      if (statusContainer == null) {
        break missingId;
      }

      id = ViewIds.toolbar_divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.toolbar_subtitle;
      AppCompatTextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.toolbar_status;
      AppCompatTextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      return new ChatToolbarBinding(rootLayout, backButton, container, attachButton, sendButton,
          agentsView, header, rootLayout, titleText, statusContainer, divider, subtitleText,
          statusText);
    }
    // id still holds the last id looked up, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
