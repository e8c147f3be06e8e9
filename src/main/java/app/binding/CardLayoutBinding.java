/*
 * Binds a CardView-rooted card with two buttons and two text views. Callers either use inflate,
 * which creates it without a parent, or inflateAndAttach, which can add it to a parent. Both end
 * in bind, which finds the four children in order and throws naming the first ID it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import app.LayoutIds;
import app.ViewIds;

public final class CardLayoutBinding {
    private final CardView rootView;

    public final AppCompatButton primaryButton;

    public final AppCompatTextView titleView;

    public final AppCompatButton secondaryButton;

    public final AppCompatTextView subtitleView;

    private CardLayoutBinding(
            CardView rootView,
            AppCompatButton primaryButton,
            AppCompatTextView titleView,
            AppCompatButton secondaryButton,
            AppCompatTextView subtitleView
    ) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.titleView = titleView;
        this.secondaryButton = secondaryButton;
        this.subtitleView = subtitleView;
    }

    public CardView getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and false, so the view is never attached and the inflater has
     * no parent to build the root's layout params from.
     */
    public static CardLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static CardLayoutBinding inflateAndAttach(
            LayoutInflater layoutInflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        int layoutId = LayoutIds.cardLayout;
        // Attachment is always left to the addView below rather than the inflater; passing true
        // with a null parent throws there.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardLayoutBinding bind(View root) {
        int id;
        // id is set before each findViewById, so a break leaves it at the lookup that returned
        // null. For example, a missing secondary button reports ViewIds.cardSecondaryButton even
        // though the title was found.
        missingId: {
            id = ViewIds.cardPrimaryButton;
            AppCompatButton primaryButton = root.findViewById(id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ViewIds.cardTitle;
            AppCompatTextView titleView = root.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = ViewIds.cardSecondaryButton;
            AppCompatButton secondaryButton = root.findViewById(id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ViewIds.cardSubtitle;
            AppCompatTextView subtitleView = root.findViewById(id);
            if (subtitleView == null) {
                break missingId;
            }

            // The cast to CardView runs only once all four lookups have succeeded.
            return new CardLayoutBinding((CardView) root, primaryButton, titleView, secondaryButton,
                    subtitleView);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
