/*
 * Builds the entries of the bottom menu. createForAction maps each Action to a new item with a
 * fixed icon and title resource and stamps that action on it, while createItem builds a free-form
 * entry identified by id. IconListAdapter reads iconRes, title and titleRes to draw a row and
 * hands the same item back on a tap. The listener therefore tells preset entries apart by action
 * and generic ones by id.
 */
package app.ui.bottommenu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.AppDrawables
import app.StringIds

/**
 * A menu entry showing an icon plus either a title string or a string resource. id and action are
 * passed back to the click listener.
 */
class MenuItem {
    /**
     * Drawable resource id; null leaves the row without an icon, since IconListAdapter then clears
     * the image.
     */
    var iconRes: Int? = null

    /**
     * String resource id, used only when title is null; the adapter resolves it with the row's
     * context at bind time.
     */
    var titleRes: Int? = null

    /**
     * Literal text that takes precedence over titleRes when both are set.
     */
    var title: String? = null

    /**
     * COPY is the default, so items from createItem report COPY unless action is set afterwards.
     */
    var action: Action = Action.COPY

    /**
     * -1 marks items built by createForAction, which never assigns an id.
     */
    var id: Int = -1

    /**
     * Each constant has exactly one preset item in createForAction, which gives it its icon and
     * title.
     */
    enum class Action {
        COPY,
        EDIT,
        COPY_LINK,
        OPEN_LINK,
        OPEN_PREVIEW_IMAGE,
        OPEN_FILE_PICKER,
        OPEN_IMAGE_PICKER,
        DOWNLOAD_FILE,
        SHARE,
        END_CHAT,
        DEBUG
    }

    /**
     * Named MenuItemCompanion, so Java callers reach the factories as MenuItem.MenuItemCompanion
     * rather than MenuItem.Companion.
     */
    companion object MenuItemCompanion {
        /**
         * The when covers every Action with no else branch, so adding an Action fails compilation
         * until a factory is added here. The action is set after creation because the private
         * factories leave it at COPY.
         */
        fun createForAction(action: Action): MenuItem {
            // For example, createForAction(Action.SHARE) takes the share branch and gets a new
            // item with AppDrawables.chcu_share and StringIds.chcu_share. It then sets action to
            // SHARE, while its id stays -1 and its title stays null.
            val item = when (action) {
                Action.COPY -> createCopyItem()
                Action.EDIT -> createEditItem()
                Action.COPY_LINK -> createCopyLinkItem()
                Action.OPEN_LINK -> createOpenLinkItem()
                Action.OPEN_PREVIEW_IMAGE -> createOpenPreviewImageItem()
                Action.OPEN_FILE_PICKER -> createOpenFilePickerItem()
                Action.OPEN_IMAGE_PICKER -> createOpenImagePickerItem()
                Action.DOWNLOAD_FILE -> createDownloadFileItem()
                Action.SHARE -> createShareItem()
                Action.DEBUG -> createDebugItem()
                Action.END_CHAT -> createEndChatItem()
            }
            item.action = action
            return item
        }

        /**
         * Generic items keep the default COPY action and need a distinct id, because the click
         * listener receives both. setMenuItems keeps duplicates, so repeated ids are not rejected.
         */
        fun createItem(
            id: Int,
            @DrawableRes iconRes: Int? = null,
            title: String? = null,
            @StringRes titleRes: Int? = null
        ): MenuItem {
            // Each call returns a new instance, so changing one item never affects another.
            val item = MenuItem()
            // Any of the three may be null. createItem(7, title = "Scan") gives an item with no
            // icon, title "Scan", action COPY and id 7.
            item.iconRes = iconRes
            item.titleRes = titleRes
            item.title = title
            item.id = id
            return item
        }

        /**
         * The private factories each set only iconRes and titleRes on a fresh item; title, action
         * and id stay at their defaults until createForAction sets action.
         */
        private fun createCopyItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_copy
            item.titleRes = StringIds.chcu_copy
            return item
        }

        private fun createEditItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_pencil
            item.titleRes = StringIds.chcu_menu_edit
            return item
        }

        /**
         * Built like the others. createForAction reaches it from END_CHAT, which comes after DEBUG
         * in the when but before it in the enum; this changes nothing, because each branch matches
         * by constant.
         */
        private fun createEndChatItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_end_chat
            item.titleRes = StringIds.chcu_end_chat
            return item
        }

        private fun createCopyLinkItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_link
            item.titleRes = StringIds.chcu_copy_link
            return item
        }

        private fun createOpenLinkItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_external
            item.titleRes = StringIds.chcu_open_link
            return item
        }

        private fun createOpenPreviewImageItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_eye_single
            item.titleRes = StringIds.chcu_open_image
            return item
        }

        private fun createOpenFilePickerItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_attachment
            item.titleRes = StringIds.chcu_attach_file
            return item
        }

        private fun createOpenImagePickerItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_image
            item.titleRes = StringIds.chcu_select_image
            return item
        }

        private fun createDownloadFileItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_download
            item.titleRes = StringIds.chcu_download_file
            return item
        }

        private fun createShareItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_share
            item.titleRes = StringIds.chcu_share
            return item
        }

        private fun createDebugItem(): MenuItem {
            val item = MenuItem()
            item.iconRes = AppDrawables.chcu_code
            item.titleRes = StringIds.chcu_debug
            return item
        }
    }
}
