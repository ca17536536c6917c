/*
 * WrDrawerLayout is a FictionDrawerLayout that applies system window insets through
 * QMUIWindowInsetHelper and opens or closes drawers without animation. A drawer listener mirrors
 * the ViewDragHelper state into currentDragState. The intercept logic reads that state to let
 * mostly vertical moves pass to the children while the drawer is idle. Both constructors do the
 * same setup, and the second passes edgeSize to the base class.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.customview.widget.ViewDragHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.tencent.calvaza.ui.FictionDrawerLayout
import kotlin.math.abs

/**
 * 处理窗口 insets 的 FictionDrawerLayout，抽屉开关均不使用动画
 */
@Suppress("unused")
@StabilityInferred(parameters = 0)
open class WrDrawerLayout : FictionDrawerLayout, IWindowInsetLayout {
    constructor(context: Context) : super(context) {
        QMUIWindowInsetHelper.apply(this)
        // Zero elevation and a listener that keeps currentDragState current for
        // onInterceptTouchEvent.
        drawerElevation = 0f
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                currentDragState = newState
            }
        })
    }

    constructor(context: Context, edgeSize: Int) : super(context, edgeSize) {
        QMUIWindowInsetHelper.apply(this)
        drawerElevation = 0f
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                currentDragState = newState
            }
        })
    }

    override fun applySystemWindowInsets19(insets: Rect): Boolean {
        // Both inset callbacks delegate to QMUI's default handling for this layout.
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    override fun applySystemWindowInsets21(insets: WindowInsetsCompat): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }

    override fun closeDrawer(drawerView: View, animate: Boolean) {
        // The animate argument is always replaced with false; the same holds for every open and
        // close override here.
        super.closeDrawer(drawerView, false)
    }

    override fun closeDrawer(gravity: Int, animate: Boolean) {
        super.closeDrawer(gravity, false)
    }

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for insets again once attached, so the inset handling runs with the real window.
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Holds one of the ViewDragHelper states, as reported by the listener. The two motion fields
     * hold the down point of the current gesture.
     */
    private var currentDragState = ViewDragHelper.STATE_IDLE
    private var mInitialMotionX = 0f
    private var mInitialMotionY = 0f
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // The mask removes the pointer index, so the check also works for multi-touch actions.
        val actionMasked = action and MotionEvent.ACTION_MASK
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionX = ev.x
                mInitialMotionY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // 空闲状态下以竖向滑动为主时不拦截
                if (currentDragState == ViewDragHelper.STATE_IDLE) {
                    val dx = ev.x - mInitialMotionX
                    val dy = ev.y - mInitialMotionY
                    if (abs(dx) < abs(dy)) {
                        return false
                    }
                }
            }
            else -> {
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val actionMasked = action and MotionEvent.ACTION_MASK
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Also records the down point when the down event reaches this view directly, so
                // later direction checks start from it.
                mInitialMotionX = ev.x
                mInitialMotionY = ev.y
            }
            else -> {
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun openDrawer(drawerView: View, animate: Boolean) {
        super.openDrawer(drawerView, false)
    }

    override fun openDrawer(gravity: Int, animate: Boolean) {
        super.openDrawer(gravity, false)
    }
}
