package com.synevik.library.core.options

import com.synevik.library.core.options.design.HCTheme
import java.io.Serializable

/**
 * Options the host app hands to the SDK at init; stored as JSON by OptionsPrefs.
 */
class HCOptions(
    var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
) : Serializable
