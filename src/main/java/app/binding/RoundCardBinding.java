/*
 * Binds an existing FrameLayout root that contains two text views and a round card view. Callers
 * must inflate the layout themselves and pass its root to bind. bind finds the three children in
 * order and throws for the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

import app.ViewIds;

public final class RoundCardBinding {
    private final FrameLayout rootView;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final HcOptRoundCardView cardView;

    private RoundCardBinding(
            FrameLayout rootView,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText,
            HcOptRoundCardView cardView
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.cardView = cardView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The card is checked after both text views, so if a text view and the card are both missing,
     * the message names the text view.
     */
    public static RoundCardBinding bind(View root) {
        int id;
        missingId: {
            id = ViewIds.roundCardTitle;
            AppCompatTextView titleText = root.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.roundCardSubtitle;
            AppCompatTextView subtitleText = root.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.roundCard;
            HcOptRoundCardView cardView = root.findViewById(id);
            if (cardView == null) {
                break missingId;
            }

            // The cast to FrameLayout is done only after all three views are found.
            return new RoundCardBinding((FrameLayout) root, titleText, subtitleText, cardView);
        }

        // getResourceName gives the package:type/entry form of whichever ID id held last.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
