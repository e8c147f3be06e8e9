package app.chat.sdk.core.models.menu

import app.ui.bottommenu.MenuItem

/** The share menu of an article: copy its link, share it, open it in the browser. */
val menuItemsForShare: List<MenuItem>
    get() = listOf(MenuItem.Action.COPY_LINK, MenuItem.Action.SHARE, MenuItem.Action.OPEN_LINK)
        .map(MenuItem::createForAction)
