package com.synevik.library.utils.views

import android.content.Context
import android.util.AttributeSet
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/** The chat bubble's frame: a card whose corners follow the message's place in its group. */
class HCRoundCornerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HcOptRoundCardView(context, attrs, defStyleAttr)
