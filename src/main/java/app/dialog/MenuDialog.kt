/*
 * Opens a BottomMenu built from menu data, four colours, two fonts and an item click listener.
 * showMenu takes every value explicitly. showDefaultThemedMenu and showThemedMenu read the values
 * from the HCTheme message area. For setCornerRadius, both pass the theme main colour when
 * usesCustomMainColor() is true and the menu icon colour otherwise. Menu items get the primary
 * font and the summary gets the secondary font.
 */
package app.dialog

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.FontIds
import app.ui.bottommenu.BottomMenu
import com.synevik.library.core.options.design.HCTheme

fun showDefaultThemedMenu(
    context: Context?,
    menuData: BottomMenu.Menu,
    theme: HCTheme,
    listener: BottomMenu.OnItemClickListener
) {
    // A null context makes each of these functions return without showing anything.
    if (context == null) return
    // Delegating to showMenu gives the same builder calls that showThemedMenu makes inline.
    showMenu(
        context,
        menuData,
        theme.messageArea.messageMenuSummaryTextColor,
        theme.messageArea.messageMenuTextColor,
        if (theme.usesCustomMainColor()) theme.mainColor else theme.messageArea.messageMenuIconColor,
        theme.messageArea.messageMenuBackgroundColor,
        ResourcesCompat.getFont(context, FontIds.primaryFont),
        ResourcesCompat.getFont(context, FontIds.secondaryFont),
        listener
    )
}

fun showThemedMenu(
    context: Context?,
    menuData: BottomMenu.Menu,
    theme: HCTheme,
    listener: BottomMenu.OnItemClickListener
) {
    if (context == null) return
    val cornerRadius =
        if (theme.usesCustomMainColor()) theme.mainColor else theme.messageArea.messageMenuIconColor
    val typeface = ResourcesCompat.getFont(context, FontIds.primaryFont)
    val creditTypeface = ResourcesCompat.getFont(context, FontIds.secondaryFont)

    BottomMenu.create(context)
        .setMenu(menuData)
        .setSummaryColor(theme.messageArea.messageMenuSummaryTextColor)
        .setItemColor(theme.messageArea.messageMenuTextColor)
        .setCornerRadius(cornerRadius)
        .setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
        .setItemTypeface(typeface)
        .setSummaryTypeface(creditTypeface)
        .setListener(listener)
        .build()
        .show()
}

/**
 * The typefaces may be null and are handed to the builder unchanged.
 */
fun showMenu(
    context: Context?,
    menuData: BottomMenu.Menu,
    summaryColor: Int,
    itemColor: Int,
    cornerRadiusColor: Int,
    backgroundColor: Int,
    menuItemTypeface: Typeface?,
    creditTypeface: Typeface?,
    listener1: BottomMenu.OnItemClickListener
) {
    if (context == null) return
    BottomMenu.create(context)
        .setMenu(menuData)
        .setSummaryColor(summaryColor)
        .setItemColor(itemColor)
        .setCornerRadius(cornerRadiusColor)
        .setBackgroundColor(backgroundColor)
        .setItemTypeface(menuItemTypeface)
        .setSummaryTypeface(creditTypeface)
        .setListener(listener1)
        .build()
        .show()
}
