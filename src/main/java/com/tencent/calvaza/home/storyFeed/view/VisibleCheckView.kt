package com.tencent.calvaza.home.storyFeed.view

import android.view.View

/**
 * A part of the story detail page that wants to know when it scrolls into or out of sight (to
 * report an exposure once). The page checks getView()'s rectangle on scroll, keeps the state
 * through setVisible/isVisible, and calls notifyVisible/notifyInvisible when it changes.
 */
interface VisibleCheckView {
    fun setVisible(isVisible: Boolean)

    fun isVisible(): Boolean

    fun getView(): View

    fun notifyVisible()

    fun notifyInvisible()
}
