/*
 * Wraps the story detail view as the content of a drawer layout and hosts at most one drawer panel
 * that slides in from the right. The drawer is locked closed at creation, so it opens only through
 * showDrawerView. Replacing the panel with setDrawerView removes the old one first. The show, hide
 * and isDrawerOpen calls do nothing, or return false, until a panel has been set.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.tencent.qbar.R
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.home.storyFeed.view.WrDrawerLayout
import com.tencent.calvaza.ui.FictionDrawerLayout
import org.jetbrains.anko.dip

class StoryDrawerLayout(context: Context, val contentView: StoryDetailView)
    : WrDrawerLayout(context, context.dip(80)), IWindowInsetLayout {

    private var drawerView: View? = null

    init {
        val width = QMUIDisplayHelper.getScreenWidth(context)
        // The minimum margin is one third of the screen width plus one pixel, so the drawer is at
        // most about two thirds wide; on a 1080 px screen the margin is 361 and the drawer at most
        // 719 px wide.
        setMinDrawerMargin(width / 3 + 1)
        setScrimColor(ContextCompat.getColor(context, R.color.mask))
        addView(contentView, FictionDrawerLayout.LayoutParams(matchParent, matchParent))
        // locked closed
        setDrawerLockMode(1)
    }

    /**
     * Removing the previous panel keeps exactly one drawer child, so the open and close calls
     * always act on the newest view.
     */
    fun setDrawerView(view: View) {
        drawerView?.run {
            removeView(this)
        }
        drawerView = view
        val params = FictionDrawerLayout.LayoutParams(matchParent, matchParent)
        // Right gravity makes this child the drawer that slides in from the right edge.
        params.gravity = Gravity.RIGHT
        addView(view, params)
    }

    fun hideDrawerView() {
        drawerView?.apply {
            closeDrawer(this)
        }
    }

    fun showDrawerView() {
        drawerView?.apply {
            openDrawer(this)
        }
    }

    fun isDrawerOpen(): Boolean {
        drawerView?.let {
            return isDrawerOpen(it)
        } ?: return false
    }
}
