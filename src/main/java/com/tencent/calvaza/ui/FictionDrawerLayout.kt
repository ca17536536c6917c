package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The drawer layout of the reading screens (chapter list and notes drawers beside the story). It
 * is the AndroidX drawer layout, with an optional wider edge from which the drawer can be dragged
 * out (edgeSize in pixels).
 */
open class FictionDrawerLayout : DrawerLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, edgeSize: Int) : super(context) {
        setDragEdgeSize(edgeSize)
    }

    /**
     * Widens the strip along each side where a drag starts opening the drawer. The drag helpers are
     * private to DrawerLayout, so they are reached by reflection; if that fails the default edge
     * stays.
     */
    private fun setDragEdgeSize(edgeSize: Int) {
        try {
            val edgeField = ViewDragHelper::class.java.getDeclaredField("mEdgeSize")
            edgeField.isAccessible = true
            for (name in arrayOf("mLeftDragger", "mRightDragger")) {
                val draggerField = DrawerLayout::class.java.getDeclaredField(name)
                draggerField.isAccessible = true
                val dragger = draggerField.get(this) as? ViewDragHelper ?: continue
                edgeField.setInt(dragger, edgeSize)
            }
        } catch (e: Exception) {
            // Keep the default edge.
        }
    }

    /**
     * Sets the smallest gap (pixels) kept beside a fully open drawer, which bounds the drawer's
     * width. DrawerLayout keeps it in a private field, so it is reached by reflection; if that
     * fails the default gap (64dp) stays.
     */
    fun setMinDrawerMargin(margin: Int) {
        try {
            val marginField = DrawerLayout::class.java.getDeclaredField("mMinDrawerMargin")
            marginField.isAccessible = true
            marginField.setInt(this, margin)
            requestLayout()
        } catch (e: Exception) {
            // Keep the default gap.
        }
    }

    /** Listener base with empty callbacks, reachable as FictionDrawerLayout.SimpleDrawerListener. */
    abstract class SimpleDrawerListener : DrawerLayout.SimpleDrawerListener()

    /** Layout params of the drawer's children, reachable as FictionDrawerLayout.LayoutParams. */
    open class LayoutParams : DrawerLayout.LayoutParams {
        constructor(width: Int, height: Int) : super(width, height)

        constructor(width: Int, height: Int, gravity: Int) : super(width, height, gravity)
    }
}
