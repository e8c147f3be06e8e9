/*
 * Keeps avatar views and online flags by index and recomputes every dot after each attach, flag
 * change or team change. Colours set before an avatar attaches are applied on attach; reset
 * forgets avatars and flags but keeps the team state and the colours.
 */
package com.synevik.library.utils.views.toolbar

import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import com.synevik.library.utils.views.avatar_view.HCOnlineView

/**
 * Shows and hides the online dots of the toolbar's agent avatars. An agent's own state wins;
 * while the team is online and no shown agent is, the first avatar carries the dot.
 */
class AgentsAnimationController(private val agentsView: View) {
    private val views = SparseArray<View>()
    private val online = SparseBooleanArray()
    private var teamOnline = false
    private var colors: Pair<Int, Int>? = null

    fun reset() {
        views.clear()
        online.clear()
    }

    fun attachAgentView(view: View, index: Int) {
        views.put(index, view)
        colors?.let { (color, textColor) -> view.onlineView()?.setColorResources(color, color, textColor) }
        update()
    }

    fun setColors(color: Int, textColor: Int) {
        colors = color to textColor
        for (i in 0 until views.size()) views.valueAt(i).onlineView()?.setColorResources(color, color, textColor)
    }

    fun setTeamOnline(isOnline: Boolean) {
        teamOnline = isOnline
        update()
    }

    fun setOnline(isOnline: Boolean, index: Int) {
        if (index < 0) return
        online.put(index, isOnline)
        update()
    }

    private fun update() {
        // Only flags of attached avatars count; a flag stored for an index with no view yet is
        // ignored here.
        val anyOnline = (0 until views.size()).any { online.get(views.keyAt(it)) }
        for (i in 0 until views.size()) {
            val index = views.keyAt(i)
            // SparseArray keeps its keys sorted, so keyAt(0) is the lowest index. Example: with
            // avatars 0, 1 and 2, none online and the team online, only 0 shows a dot; once agent
            // 2 is online, only 2 does.
            val show = online.get(index) || (teamOnline && !anyOnline && index == views.keyAt(0))
            views.valueAt(i).onlineView()?.let { if (show) it.show() else it.hide() }
        }
        agentsView.invalidate()
    }

    /**
     * Looks only at the view itself and its direct children.
     */
    private fun View.onlineView(): HCOnlineView? = when (this) {
        is HCOnlineView -> this
        is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it) as? HCOnlineView }.firstOrNull()
        else -> null
    }
}
