/*
 * Checks that a FrameLayout layout contains two image buttons, an image view, a circular progress
 * bar, an inner FrameLayout and a Space, then keeps only the image view. inflate builds
 * LayoutIds.circularProgress, optionally adds it to a parent and calls bind. bind finds each child
 * in order and throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.synevik.library.utils.views.HCCircularProgressBar;

import app.LayoutIds;
import app.ViewIds;

public final class CircularProgressBinding {
    /**
     * The only view reachable from outside; the other children are checked in bind but not kept,
     * and there is no getRoot.
     */
    public final AppCompatImageView imageView;

    /**
     * Every parameter except imageView is accepted and dropped, so the other lookups in bind act
     * only as presence checks that throw when the layout lacks a view.
     */
    private CircularProgressBinding(FrameLayout rootView,
                                    AppCompatImageButton previousButton,
                                    AppCompatImageButton nextButton,
                                    AppCompatImageView imageView,
                                    FrameLayout indicatorContainer,
                                    HCCircularProgressBar progressBar,
                                    FrameLayout indicatorContainer2,
                                    Space rightPadding
    ) {
        this.imageView = imageView;
    }

    public static CircularProgressBinding inflate(LayoutInflater layoutInflater,
                                                  ViewGroup parent, boolean attachToParent
    ) {
        int layoutId = LayoutIds.circularProgress;
        // The inflater does not attach the view; a true flag adds the root through addView, which
        // throws for a null parent.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CircularProgressBinding bind(View root) {
        int id;
        // id is reassigned before each lookup so that a break reports the view that was not found.
        missingId: {
            id = ViewIds.previousButton;
            AppCompatImageButton previousButton = root.findViewById(id);
            if (previousButton == null) {
                break missingId;
            }

            id = ViewIds.nextButton;
            AppCompatImageButton nextButton = root.findViewById(id);
            if (nextButton == null) {
                break missingId;
            }

            id = ViewIds.progressImage;
            AppCompatImageView imageView = root.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // The root is cast here, between the image and progress bar lookups, so a root that is
            // not a FrameLayout throws ClassCastException before the last three checks run.
            FrameLayout indicatorContainer = (FrameLayout) root;

            id = ViewIds.progressBar;
            HCCircularProgressBar progressBar = root.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // This is a separate requirement from the cast above: it needs a FrameLayout carrying
            // ViewIds.indicatorContainer, which findViewById may also match on the root itself if
            // the root has that ID.
            id = ViewIds.indicatorContainer;
            FrameLayout indicatorContainer2 = root.findViewById(id);
            if (indicatorContainer2 == null) {
                break missingId;
            }

            id = ViewIds.rightPadding;
            Space rightPadding = root.findViewById(id);
            if (rightPadding == null) {
                break missingId;
            }

            return new CircularProgressBinding((FrameLayout) root, previousButton, nextButton,
                    imageView, indicatorContainer, progressBar, indicatorContainer2, rightPadding);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
