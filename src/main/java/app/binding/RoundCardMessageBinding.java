/*
 * Gives typed access to the title, icon and subtitle of a rounded message card. Its
 * HcOptRoundCardView root serves as both getRoot() and cardContainer. The caller supplies an
 * inflated root to bind, which casts it and then requires message_title, icon and message_subtitle
 * in that order, throwing with the first missing id.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

import app.ViewIds;

public final class RoundCardMessageBinding {
  private final HcOptRoundCardView rootView;

  public final HcOptRoundCardView cardContainer;

  public final AppCompatImageView iconInfo;

  public final AppCompatTextView subtitle;

  public final AppCompatTextView title;

  private RoundCardMessageBinding(HcOptRoundCardView rootView,
      HcOptRoundCardView cardContainer, AppCompatTextView title,
      AppCompatImageView iconInfo, AppCompatTextView subtitle) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.title = title;
    this.iconInfo = iconInfo;
    this.subtitle = subtitle;
  }

  public HcOptRoundCardView getRoot() {
    return rootView;
  }

  /**
   * The cast comes before any lookup, so a wrong root type raises ClassCastException even when
   * children are also missing.
   */
  public static RoundCardMessageBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    HcOptRoundCardView cardContainer = (HcOptRoundCardView) rootView;
    int id;
    missingId: {
      id = ViewIds.message_title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // ViewIds.icon is the same id IconTextItemBinding uses. Here it is resolved only within this
      // card's tree.
      id = ViewIds.icon;
      AppCompatImageView iconInfo = rootView.findViewById(id);
      if (iconInfo == null) {
        break missingId;
      }

      id = ViewIds.message_subtitle;
      AppCompatTextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      // One view fills both the root and the cardContainer field.
      return new RoundCardMessageBinding(cardContainer, cardContainer, title,
          iconInfo, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
