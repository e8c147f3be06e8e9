/*
 * Looks up the seven child views of a ConstraintLayout-rooted row and holds them as public fields
 * beside the root. inflate builds the layout from LayoutIds.avatarItem, optionally adds it to a
 * parent, then hands the root to bind. bind can also be called directly on a view that is already
 * inflated. bind checks each required ID in a fixed order and stops at the first one it does not
 * find, throwing with that ID's resource name, so a binding is built only when every lookup
 * succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.tornelin.widget.AvatarView;
import com.synevik.library.utils.views.avatar_view.HCOnlineView;

import app.LayoutIds;
import app.ViewIds;

public final class AvatarItemBinding {
    /**
     * Kept private; callers reach it through getRoot, which returns the same view that bind
     * received, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final AvatarView avatar;

    public final AppCompatTextView nameText;

    public final HCOnlineView onlineIndicator;

    public final EmojiAppCompatTextView emojiText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView timeText;

    public final AppCompatTextView statusText;

    private AvatarItemBinding(
            ConstraintLayout rootView,
            AvatarView avatar,
            ConstraintLayout childChatContainer,
            AppCompatTextView nameText,
            HCOnlineView onlineIndicator,
            EmojiAppCompatTextView emojiText,
            AppCompatTextView subtitleText,
            AppCompatTextView timeText,
            AppCompatTextView statusText
    ) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.nameText = nameText;
        this.onlineIndicator = onlineIndicator;
        this.emojiText = emojiText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.statusText = statusText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AvatarItemBinding inflate(LayoutInflater layoutInflater,
                                            ViewGroup parent,
                                            boolean attachToParent
    ) {
        int layoutId = LayoutIds.avatarItem;
        // Passing false stops the inflater from attaching the view, while the parent still lets it
        // build the root's layout params. Attachment, if asked for, is done by the explicit
        // addView below, so a true flag with a null parent fails there.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AvatarItemBinding bind(View root) {
        int id;
        // Each step assigns id before its lookup, so breaking out of this block leaves id holding
        // the first ID that was not found.
        missingId: {
            id = ViewIds.avatar;
            AvatarView avatar = root.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            // The root itself is cast here, before the remaining lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException even when later views are missing.
            ConstraintLayout childChatContainer = (ConstraintLayout) root;

            id = ViewIds.avatarName;
            AppCompatTextView nameText = root.findViewById(id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds.onlineIndicator;
            HCOnlineView onlineIndicator = root.findViewById(id);
            if (onlineIndicator == null) {
                break missingId;
            }

            id = ViewIds.avatarEmojiText;
            EmojiAppCompatTextView emojiText = root.findViewById(id);
            if (emojiText == null) {
                break missingId;
            }

            id = ViewIds.avatarSubtitle;
            AppCompatTextView subtitleText = root.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.avatarTime;
            AppCompatTextView timeText = root.findViewById(id);
            if (timeText == null) {
                break missingId;
            }

            id = ViewIds.avatarStatus;
            AppCompatTextView statusText = root.findViewById(id);
            if (statusText == null) {
                break missingId;
            }

            return new AvatarItemBinding((ConstraintLayout) root, avatar, childChatContainer,
                    nameText, onlineIndicator, emojiText, subtitleText, timeText, statusText);
        }

        // getResourceName returns the package:type/entry form. For example, if the avatar is found
        // but the name text is not, id is still ViewIds.avatarName and the message names that
        // entry.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
