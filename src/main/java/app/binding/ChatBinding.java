/*
 * Gives typed access to the child views of the chat layout so callers skip repeated lookups. A
 * caller either uses inflate, which creates the layout, attaches it to the parent when asked and
 * then binds it, or hands an existing root to bind. bind resolves each required child by id in a
 * fixed order and builds an immutable holder, and the first id it cannot find is named in a
 * NullPointerException. The state_view child gets its own nested binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.LayoutIds;
import app.ViewIds;

import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.edit_text.RichEditText;
import com.synevik.library.utils.views.fab_down.FabDownView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class ChatBinding {
  /**
   * The layout root. getRoot returns it, and container refers to the same object because bind
   * casts the root for both.
   */
  private final FrameLayout rootView;

  public final View contentView;

  public final AppCompatImageButton backButton;

  public final AppCompatButton sendButton;

  public final AppCompatImageButton attachButton;

  public final CoordinatorLayout coordinator;

  public final FragmentContainerView fragmentContainer;

  public final FrameLayout container;

  public final RichEditText messageInput;

  public final FabDownView scrollDownFab;

  public final FrameLayout bottomContainer;

  public final HCBrandingView brandingView;

  public final ToolbarLayoutBinding stateBinding;

  public final LinearLayout footer;

  public final FrameLayout progressContainer;

  public final RecyclerView messagesList;

  public final PlaceholderView placeholder;

  public final HCToolbarView toolbar;

  /**
   * Positional order matters here: four parameters are FrameLayouts and two are image buttons, so
   * swapping arguments in the call from bind would still compile but bind the wrong views.
   */
  private ChatBinding(FrameLayout rootView, View contentView,
      AppCompatImageButton backButton, AppCompatButton sendButton,
      AppCompatImageButton attachButton, CoordinatorLayout coordinator,
      FragmentContainerView fragmentContainer, FrameLayout container,
      RichEditText messageInput, FabDownView scrollDownFab,
      FrameLayout bottomContainer, HCBrandingView brandingView,
      ToolbarLayoutBinding stateBinding, LinearLayout footer,
      FrameLayout progressContainer, RecyclerView messagesList,
      PlaceholderView placeholder, HCToolbarView toolbar) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.backButton = backButton;
    this.sendButton = sendButton;
    this.attachButton = attachButton;
    this.coordinator = coordinator;
    this.fragmentContainer = fragmentContainer;
    this.container = container;
    this.messageInput = messageInput;
    this.scrollDownFab = scrollDownFab;
    this.bottomContainer = bottomContainer;
    this.brandingView = brandingView;
    this.stateBinding = stateBinding;
    this.footer = footer;
    this.progressContainer = progressContainer;
    this.messagesList = messagesList;
    this.placeholder = placeholder;
    this.toolbar = toolbar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing the parent with attachToRoot false lets the inflater derive layout parameters from it
   * without attaching. The parent must be non-null when attachToParent is true, since addView is
   * then called on it.
   */
  public static ChatBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a child is missing the exception is thrown after the
    // root has already been added to the parent.
    return bind(root);
  }

  /**
   * The shared id always holds the id of the lookup in progress, so a break leaves it naming the
   * absent view. For example, if message_input is missing, the later lookups are skipped and the
   * message names message_input. A view with the right id but a different class throws
   * ClassCastException at its assignment instead.
   */
  public static ChatBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.content_view;
      View contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      id = ViewIds.back_button;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.send_button;
      AppCompatButton sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      id = ViewIds.attach_button;
      AppCompatImageButton attachButton = rootView.findViewById(id);
      if (attachButton == null) {
        break missingId;
      }

      id = ViewIds.coordinator;
      CoordinatorLayout coordinator = rootView.findViewById(id);
      if (coordinator == null) {
        break missingId;
      }

      id = ViewIds.fragment_container;
      FragmentContainerView fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The container field is the root itself, so a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout container = (FrameLayout) rootView;

      id = ViewIds.message_input;
      RichEditText messageInput = rootView.findViewById(id);
      if (messageInput == null) {
        break missingId;
      }

      id = ViewIds.scroll_down_fab;
      FabDownView scrollDownFab = rootView.findViewById(id);
      if (scrollDownFab == null) {
        break missingId;
      }

      id = ViewIds.bottom_container;
      FrameLayout bottomContainer = rootView.findViewById(id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = ViewIds.branding_view;
      HCBrandingView brandingView = rootView.findViewById(id);
      if (brandingView == null) {
        break missingId;
      }

      id = ViewIds.state_view;
      View stateBinding = rootView.findViewById(id);
      if (stateBinding == null) {
        break missingId;
      }
      // The nested binding is built as soon as state_view is found, so anything it throws surfaces
      // before footer and the later lookups run.
      ToolbarLayoutBinding binding_stateBinding = ToolbarLayoutBinding.bind(stateBinding);

      id = ViewIds.footer;
      LinearLayout footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = ViewIds.progress_container;
      FrameLayout progressContainer = rootView.findViewById(id);
      if (progressContainer == null) {
        break missingId;
      }

      id = ViewIds.messages_list;
      RecyclerView messagesList = rootView.findViewById(id);
      if (messagesList == null) {
        break missingId;
      }

      id = ViewIds.placeholder;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      HCToolbarView toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ChatBinding((FrameLayout) rootView, contentView, backButton, sendButton,
          attachButton, coordinator, fragmentContainer, container, messageInput, scrollDownFab,
          bottomContainer, brandingView, binding_stateBinding, footer, progressContainer,
          messagesList, placeholder, toolbar);
    }
    // The local variable reuses the label's name, which Java allows because labels have their own
    // namespace. getResourceName turns the numeric id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
