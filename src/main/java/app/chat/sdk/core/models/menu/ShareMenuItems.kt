package app.chat.sdk.core.models.menu

import app.ui.bottommenu.MenuItem2

/** The share menu of an article: copy its link, share it, open it in the browser. */
val menuItemsForShare: List<MenuItem2>
    get() = listOf(MenuItem2.Action.COPY_LINK, MenuItem2.Action.SHARE, MenuItem2.Action.OPEN_LINK)
        .map(MenuItem2::createForAction)
