package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.R
import app.binding.ChatToolbarBinding
import app.chat.model.ChatParticipant
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.isLightBackground
import app.synevik.extensions.setLightStatusBarIcons
import app.synevik.extensions.setStatusBarColor
import app.synevik.extensions.setVisibleOrInvisible
import app.synevik.extensions.textColorFor
import app.synevik.extensions.textColorOn
import app.synevik.extensions.setTintColor
import com.synevik.library.core.options.design.HCTheme
import top.defaults.drawabletoolbox.DrawableBuilder

internal class HCToolbarView : LinearLayout {

    private val binding: ChatToolbarBinding

    private var agentsText: CharSequence? = null
    private var unreadCount: Int = 0

    private val handler: Handler

    constructor(context: Context?) : super(context) {
        handler = Handler(Looper.getMainLooper())
        binding = ChatToolbarBinding.inflate(LayoutInflater.from(context), this, true)
        setMoreButtonEnabled(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        handler = Handler(Looper.getMainLooper())
        binding = ChatToolbarBinding.inflate(LayoutInflater.from(context), this, true)
        setMoreButtonEnabled(false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        handler = Handler(Looper.getMainLooper())
        binding = ChatToolbarBinding.inflate(LayoutInflater.from(context), this, true)
        setMoreButtonEnabled(false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        handler = Handler(Looper.getMainLooper())
        binding = ChatToolbarBinding.inflate(LayoutInflater.from(context), this, true)
        setMoreButtonEnabled(false)
    }

    fun setTypingStatus(status: SpannableString?) {
        val value: CharSequence? = status ?: agentsText
        binding.infoText.text = value
    }

    fun setAgents(data: List<ChatParticipant>?) {
        binding.agentsContainer.visibility = View.VISIBLE
        binding.infoText.visibility = View.VISIBLE
        binding.toolbarTitle.visibility = View.GONE
        if (data != null) {
            binding.agentsView.updateAgents(data)
        }
        updateAgentsText()
    }

    private fun updateAgentsText() {
        with(binding.agentsView.agentsNames){
            binding.infoText.setText(this)
            agentsText = this
        }
    }

    fun setAgentOnline(isOnline: Boolean, agentId: Int) {
        binding.agentsView.setAgentOnline(isOnline, agentId)
    }

    fun setCloseButtonListener(function: () -> Unit) {
        binding.actionClose.setOnClickListener { function() }
    }

    fun setCloseButtonVisible(visible: Boolean) {
        binding.actionClose.setVisibleOrInvisible(visible)
    }

    fun setHomeButtonListener(function: () -> Unit) {
        binding.actionBack.setOnClickListener { function() }
    }

    fun setHomeButtonVisible(visible: Boolean) {
        binding.actionBackContainer.setVisibleOrInvisible(visible)
    }

    fun setMoreButtonEnabled(enabled: Boolean) {
        binding.actionMore.isEnabled = enabled
        binding.actionMore.alpha = if (enabled) 1f else 0.3f
    }

    fun setMoreButtonListener(function: () -> Unit) {
        binding.actionMore.setOnClickListener { function() }
    }

    fun setMoreButtonVisible(visible: Boolean) {
        binding.actionMore.setVisibleOrInvisible(visible)
    }

    fun setNumber(number: Int) {
        unreadCount = number

        binding.unread.setVisibleOrInvisible(unreadCount > 0)
        binding.unread.text = number.toString()
    }

    fun setTeamOnline(isOnline: Boolean) {
        binding.agentsView.setTeamOnline(isOnline)
    }

    fun setTitle(title: String) {
        binding.agentsContainer.visibility = View.GONE
        binding.infoText.visibility = View.GONE
        binding.toolbarTitle.visibility = View.VISIBLE
        binding.toolbarTitle.text = title
    }

    fun applyTheme(hcTheme: HCTheme) {
        binding.agentsView.setDesign(hcTheme)
        val mainColor = if (hcTheme.usesCustomMainColor()) hcTheme.mainColor else hcTheme.toolbarArea.backgroundColor ?: R.color.hc_toolbar_default
        binding.agentsView.setAgentStatus(mainColor, R.color.hc_agent_status)
        with (hcTheme.toolbarArea) {
            visibility = if (isVisible) View.VISIBLE else View.GONE
            if (isVisible) {
                val paintIconsAutomatically = hcTheme.usesCustomMainColor() || hcTheme.shouldPaintIconsAutomatically

                binding.actionBack.setImageResource(backButtonDrawableRes)
                binding.actionClose.setImageResource(closeButtonDrawableRes)

                val backgroundColor = getColorCompat(hcTheme.mainColor)

                if (paintIconsAutomatically) {
                    val iconColor = textColorOn(backgroundColor)
                    binding.actionBack.setTintColor(iconColor)
                    binding.actionClose.setTintColor(iconColor)
                    binding.actionMore.setTintColor(iconColor)
                }

                val textColor = if (paintIconsAutomatically)
                    textColorFor(backgroundColor)
                else
                    getColorCompat(hcTheme.toolbarArea.agentsTextColor)


                binding.infoText.setTextColor(textColor)
                binding.toolbarTitle.setTextColor(textColor)
                if ((hcTheme.toolbarArea.isStatusBarLight && !hcTheme.usesCustomMainColor()) || isLightBackground(getColorCompat(
                        hcTheme.mainColor
                    ))) {
                    context?.setLightStatusBarIcons()
                }
                hcTheme.toolbarArea.statusBarColor?.let {
                    val statusBarColor = getColorCompat(it)
                    context?.setStatusBarColor(statusBarColor)
                }
                binding.unread.background = DrawableBuilder().apply {
                    rectangle()
                    cornerRadius(context.intDpToPx(60))
                    solidColor(Color.WHITE)
                }.build()
                hcTheme.toolbarArea.backgroundColor?.let {
                    val nc = getColorCompat(it)
                    setBackgroundColor(nc)
                    binding.unread.setTextColor(nc)
                }
                hcTheme.toolbarArea.outlineColor?.let { color ->
                    binding.divider.setBackgroundColor(getColorCompat(color))
                }
            }
        }
    }
}
