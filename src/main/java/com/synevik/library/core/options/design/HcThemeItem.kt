/*
 * Implemented by theme parts whose colour one shared main colour may override.
 */
package com.synevik.library.core.options.design

/**
 * A part of the theme that can follow the theme's main colour; HCTheme.invalidate sets both values.
 */
interface HcThemeItem {
    var usesCustomMainColor: Boolean
    var customMainColor: Int?
}
