/*
 * Shows a toolbar strip of overlapping agent avatars: up to three avatars plus a "+N" counter
 * avatar, each shifted right by a growing left margin. updateAgents is the entry point: it
 * replaces the agent list and rebuilds the child views, fading out first when animation is on, or
 * only re-runs the online pass when the set is unchanged. setDesign must come before any avatar is
 * built, because bindAvatar and getDefaultAvatarColor read the lateinit theme. Each avatar view is
 * handed to AgentsAnimationController once its appear step ends, and a delayed main-thread
 * runnable then pushes every visible agent's online flag to it.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.R
import app.chat.model.ChatParticipant
import app.config.RemoteConfig
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.getDimenPixelSize
import app.synevik.extensions.initials
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.loadImageIntoView
import com.tornelin.widget.AvatarView
import com.tornelin.widget.AvatarView.VolumetricType
import com.synevik.library.core.options.design.HCTheme

internal class HCAgentsView : FrameLayout {

    /**
     * When false, showAgent hands views to the controller at once, and list changes rebuild
     * without the fade-out.
     */
    var animationEnabled: Boolean = false

    /**
     * Highest index already passed through showAgent; only larger indexes are shown and attached
     * to the controller. updateAgents sets it back to -1 so a rebuild starts from index 0.
     */
    private var lastAnimatedIndex: Int = -1
    /**
     * Set by rebuildViews and also by the agentsNames getter; the onliner pass and its delay both
     * read it.
     */
    private var visibleCount: Int = 0

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single instance so onDetachedFromWindow can remove exactly this posted callback.
     */
    private val onlinerRunnable = getOnlinerAnimationRunnable()
    private val agents = arrayListOf<ChatParticipant>()

    private lateinit var hcTheme: HCTheme

    private var controller = AgentsAnimationController(this)

    /**
     * Builds up to three first names joined by ", " with a trailing space; the "+N more" text goes
     * before the names when R.bool.is_rtl is false and after them when true. With 5 agents the
     * count passed is 5 - 3 = 2. Names that are null are skipped. Reading this property also
     * overwrites visibleCount.
     */
    val agentsNames: String
        get() {
            visibleCount = if (agents.size <= 3) {
                agents.size
            } else {
                3
            }
            val sb = StringBuilder()
            val isReverse = context.resources.getBoolean(R.bool.is_rtl)
            if (!isReverse && visibleCount < agents.size) {
                sb.append(context.getString(R.string.hc_plus_more, agents.size - visibleCount))
                sb.append(" ")
            }
            for (i in 0 until visibleCount) {
                val name = agents[i].firstName
                if (name != null) {
                    sb.append(name)
                    if (i < visibleCount - 1) {
                        sb.append(", ")
                    } else {
                        sb.append(" ")
                    }
                }
            }
            if (isReverse && visibleCount < agents.size) {
                sb.append(context.getString(R.string.hc_plus_more, agents.size - visibleCount))
            }
            return sb.toString()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        init()
    }

    private fun init() {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        // Forces left-to-right layout so the left-margin offsets in createAgentView stack avatars
        // the same way in every locale.
        layoutDirection = LAYOUT_DIRECTION_LTR
        context.resources.getBoolean(R.bool.is_rtl)
    }

    fun setDesign(design: HCTheme) {
        hcTheme = design
    }

    /**
     * A null or empty list is ignored, so the current avatars stay. An unchanged set keeps its
     * views and only reschedules the online pass; any other list replaces the agents and rebuilds.
     */
    fun updateAgents(data: List<ChatParticipant>?) {
        if (data.isNullOrEmpty()) return
        lastAnimatedIndex = -1
        when {
            agents.isEmpty() -> {
                setItems(data)
                rebuildViews()
            }
            // Same size plus containsAll treats a reordered list as unchanged, as judged by
            // ChatParticipant equality.
            data.size == agents.size && data.containsAll(agents) -> {
                scheduleOnlinerAnimation()
            }
            else -> {
                setItems(data)
                if (animationEnabled) {
                    fadeOutAndRefresh()
                } else {
                    resetViews()
                }
            }
        }
    }

    /**
     * Clears the child views and the list together so they never describe different agents; the
     * caller then rebuilds.
     */
    private fun setItems(data: List<ChatParticipant>?) {
        if (data.isNullOrEmpty()) return
        removeAllViews()
        agents.clear()
        agents.addAll(data)
    }

    private fun getOnlinerAnimationRunnable(): Runnable = Runnable {
        runOnlinerAnimations()
    }

    // Shows at most three avatars; any further agents are summed up in a "+N" counter avatar.
    private fun rebuildViews() {
        // Capped at three avatars; with 5 agents visibleCount is 3 and a counter follows.
        visibleCount = if (agents.size <= 3) agents.size else 3
        // Resets the controller before new views are attached so it holds no views from the
        // previous list.
        controller.reset()
        for (i in 0 until visibleCount) {
            addAgentView(agents[i], i)
        }
        if (visibleCount < agents.size) {
            addOverflowCounter(visibleCount, getDefaultAvatarColor())
        }
        scheduleOnlinerAnimation()
    }

    private fun addAgentView(agent: ChatParticipant, index: Int) {
        val view = createAgentView(agent, index, false)
        showAgent(view, index) { controller.attachAgentView(view, index) }
        addView(view)
    }

    /**
     * The counter always takes slot 3 for its margin and controller position, and shows
     * "+${agents.size - 3}" (e.g. "+2" for 5 agents). The index argument only decides whether
     * showAgent passes it.
     */
    private fun addOverflowCounter(index: Int, defaultAvatarColor: Int) {
        val agent = ChatParticipant()
        agent.name = "+${agents.size - 3}"
        agent.color = defaultAvatarColor
        val view = createAgentView(agent, 3, true)
        showAgent(view, index) { controller.attachAgentView(view, 3) }
        addView(view)
    }

    private fun createAgentView(agent: ChatParticipant, index: Int, isPlaceholder: Boolean): View {
        val view = View.inflate(context, R.layout.item_agents, null)
        bindAvatar(view, agent.avatarUrl, agent.color, agent.name, isPlaceholder)
        val size = context.getDimenPixelSize(R.dimen.size_toolbar_avatar)
        val layoutParams = LayoutParams(size, size, Gravity.CENTER_VERTICAL)
        // Left margin is index times R.dimen.avatar_offset; with a 10px offset, index 2 starts
        // 20px in, overlapping the earlier avatars.
        layoutParams.setMargins(index * context.getDimenPixelSize(R.dimen.avatar_offset), 0, 0, 0)
        view.layoutParams = layoutParams
        return view
    }

    /**
     * onAnimEnd is what gives the view to the controller, so a view whose index is not above
     * lastAnimatedIndex is added to the layout but never attached.
     */
    private fun showAgent(view: View?, index: Int, onAnimEnd: (() -> Unit)?) {
        if (view == null) return
        if (index > lastAnimatedIndex) {
            if (animationEnabled) {
                animateAppear(view, index, onAnimEnd)
            } else {
                onAnimEnd?.invoke()
            }
            lastAnimatedIndex = index
        }
    }

    /**
     * Each avatar waits (index + 1) × 150 ms and fades in over 150 ms, so index 2 starts at 450
     * ms. Index -1 would instead wait 150 ms and fade over 300 ms.
     */
    private fun animateAppear(view: View, index: Int, onAnimEnd: (() -> Unit)?) {
        val isFirstIndex = index == -1
        val side = index + 1
        view.alpha = 0f
        ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).apply {
            startDelay = if (isFirstIndex) 1 * 150L else side * 150L
            duration = (if (isFirstIndex) 2 else 1) * 150L
            addListener(AnimationCallbackListener(onAnimEnd))
            start()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindAvatar(view: View, avatarUrl: String?, color: Int, name: String?, isPlaceholder: Boolean) {
        val avatarView = view.findViewById<AvatarView>(R.id.hc_avatar)


        val design = hcTheme
        val avatarTheme = design.toolbarArea.avatarTheme
        // The outline uses the custom main color when set, otherwise the toolbar background color,
        // or the default toolbar color resource when that is null.
        val outlineColor = when {
            design.usesCustomMainColor() -> {
                design.mainColor
            }
            else -> {
                design.toolbarArea.backgroundColor ?: R.color.hc_toolbar_default
            }
        }
        // Starts with the agent's own color; a theme placeholder background color resource
        // replaces it when present.
        var placeholderBackgroundColor = color
        if (avatarTheme != null) {
            avatarTheme.avatarPlaceholderBackgroundColor?.let {
                placeholderBackgroundColor = view.getColorCompat(it)
            }
        }
        @ColorRes
        var placeholderTextColor = if (design.usesCustomMainColor()) {
            if (avatarTheme != null && avatarTheme.useDefaultAvatarColors && !isPlaceholder) {
                R.color.hc_toolbar_default
            } else {
                design.mainColor
            }
        } else {
            avatarTheme?.avatarPlaceholderTextColor ?: android.R.color.black
        }
        // The counter keeps its "+N" text, or "?" if it has none; real agents show only the
        // initials of their name.
        var placeholderText: String? = name
        if (isPlaceholder) {
            if (placeholderText == null) {
                placeholderText = "?"
            }
        } else {
            placeholderText = placeholderText.initials()
        }

        avatarView.apply {
            textColor = view.getColorCompat(placeholderTextColor)
            backgroundPlaceholderColor = placeholderBackgroundColor
            // The counter gets smaller text (0.75 vs 0.82) and no volumetric effect.
            textSizePercentage = if (isPlaceholder) 0.75f else 0.82F
            this.placeholderText = placeholderText
            setVolumetricType(if (isPlaceholder) (VolumetricType.NONE) else (VolumetricType.PLACEHOLDER))
            textTypeface = ResourcesCompat.getFont(context, R.font.ubuntu_light)
            borderColor = view.getColorCompat(outlineColor)
            borderWidth = context.intDpToPx(2)
            visibility = View.VISIBLE
        }
        // A non-blank URL loads an image into the avatar; otherwise the placeholder text and
        // colors stay visible.
        if (!avatarUrl.isNullOrBlank()) {
            avatarView.loadImageIntoView(avatarUrl)
        }
    }

    fun setAgentStatus(color: Int, textColor: Int) {
        controller.setColors(color, textColor)
    }

    private fun scheduleOnlinerAnimation() {
        // Delay is 450 ms per visible avatar plus two slots with a counter or one slot without: 5
        // agents give (3 + 2) × 450 = 2250 ms, and 2 agents give 3 × 450 = 1350 ms. Each call
        // posts the runnable again.
        handler.postDelayed(onlinerRunnable, ((visibleCount + if (visibleCount < agents.size) 2 else 1) * 450L))
    }

    fun setTeamOnline(online: Boolean) {
        controller.setTeamOnline(online)
    }

    fun setAgentOnline(isOnline: Boolean, agentId: Int) {
        // indexOfFirst returns -1 when no agent has this userId, and the controller receives that
        // -1.
        val target = agents.indexOfFirst { it.userId == agentId }
        controller.setOnline(isOnline, target)
    }

    private fun fadeOutAndRefresh() {
        // Fades the whole strip over 500 ms, then rebuilds; resetViews restores alpha to 1 so the
        // new avatars are visible.
        ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).apply {
            duration = 500
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    resetViews()
                }
                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
                override fun onAnimationStart(p0: Animator) {}
            })
            start()
        }
    }

    private fun resetViews() {
        removeAllViews()
        alpha = 1f
        rebuildViews()
        controller.reset()
    }

    private fun runOnlinerAnimations() {
        for (p in 0 until visibleCount) {
            try {
                // The remote-config flag can mark every visible agent online whatever its own
                // status.
                val isOnline = agents[p].online || RemoteConfig.getAllAgentsOnline()
                controller.setOnline(isOnline, p)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending onliner pass from running after the view leaves the window.
        handler.removeCallbacks(onlinerRunnable)
    }

    private fun getDefaultAvatarColor(): Int {
        val design = hcTheme
        // -0x1 is the ARGB int for opaque white, used when the theme sets no placeholder
        // background.
        return design.toolbarArea.avatarTheme?.avatarPlaceholderBackgroundColor ?: -0x1
    }

    /**
     * Runs the callback on both end and cancel, so an interrupted fade-in still attaches the view
     * to the controller.
     */
    private inner class AnimationCallbackListener(private val callback: (() -> Unit)?) : Animator.AnimatorListener {

        override fun onAnimationEnd(animation: Animator) {
            callback?.invoke()
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
            callback?.invoke()
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
