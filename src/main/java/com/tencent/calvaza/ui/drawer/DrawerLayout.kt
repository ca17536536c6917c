/*
 * Builds a full-screen overlay that slides a drawer panel in from the left or right over a tinted
 * mask. The panel is a full-width vertical LinearLayout. Padding on the side away from the drawer
 * edge leaves only panelWidth pixels for contentContainer. scrollDrawer follows drag deltas and
 * clamps the panel's translationX, while show and hide animate it to 0 or off-screen and fade the
 * mask. All three share the isAnimating flag and ignore calls while it is set. hide finishes by
 * setting both views GONE, and show and scrollDrawer read that GONE state to start the panel from
 * off-screen.
 */
package com.tencent.calvaza.ui.drawer

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout
import com.tencent.calvaza.ui.R

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view

/**
 * Only Gravity.LEFT slides the drawer from the left; any other layoutGravity value is handled as a
 * right-side drawer.
 */
abstract class DrawerLayout(context: Context, val layoutGravity: Int = Gravity.LEFT) : _FrameLayout(context) {

    /**
     * Visible width of the drawer content; the hidden position is translationX of -panelWidth on
     * the left side or +panelWidth on the right.
     */
    private var panelWidth: Int = 0
    private var panelView: LinearLayout
    private var maskView: View
    private val dragSlop: Int
    /**
     * Squared system touch slop, so it can be compared with squared distances without taking a
     * square root.
     */
    private val touchSlopSquare: Int
    private var initialMotionX = 0f
    private var initialMotionY = 0f
    /**
     * Set to true when an animation starts and back to false when it ends; while true, show, hide
     * and scrollDrawer return at once.
     */
    private var isAnimating = false
    val ANIM_DURATION: Long
    /**
     * Area inside the panel where drawer content goes; it is assigned during init and is empty
     * until something is added to it.
     */
    lateinit var contentContainer:LinearLayout
    init {
        // Added before the panel, so it lies underneath it; touches that the panel does not
        // consume reach the mask, and its click hides the drawer.
        maskView = view {
            backgroundColor = ContextCompat.getColor(context, R.color.mask_bg)
            setOnClickListener {
                hide()
            }
        }.lparams(width = matchParent, height = matchParent)
        val screenWidth  = QMUIDisplayHelper.getScreenWidth(context)
        // For example, with a 1080 px screen, a minimum spacing of 200 and a maximum of 800, the
        // width is min(880, 800) = 800.
        panelWidth = Math.min(screenWidth - ReaderLayout.CATALOG_SPACING_MIN, ReaderLayout.CATALOG_MAX_WIDTH_WHEN_PORTRAIT)
        panelView = linearLayout {
            orientation = LinearLayout.VERTICAL
            // For a left drawer the right padding is screenWidth - panelWidth, so content fills
            // the left panelWidth pixels; a right drawer mirrors this.
            setPadding(
                if (layoutGravity == Gravity.LEFT) 0 else screenWidth - panelWidth ,
                0,
                if (layoutGravity == Gravity.LEFT) screenWidth - panelWidth  else 0,
                0)
            contentContainer = linearLayout {
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.app_bg)
                orientation = LinearLayout.VERTICAL
                clipChildren = false
                // Top padding of the status-bar height keeps drawer content below the status bar.
                setPadding(0, QMUIDisplayHelper.getStatusBarHeight(context), 0, 0)
                // Consume touches so they don't reach the mask behind the panel
                setOnTouchListener { _, _ ->
                    true
                }
            }.lparams(width = matchParent, height = matchParent)
        }.lparams(width = matchParent, height = matchParent)
        dragSlop = QMUIDisplayHelper.dp2px(context, 30)
        val vc = ViewConfiguration.get(context)
        val touchSlop = vc.scaledTouchSlop
        touchSlopSquare = touchSlop * touchSlop
        ANIM_DURATION = 200
    }

    /**
     * Panel and mask always change visibility together.
     */
    private fun setDrawerVisibility(visibility: Int) {
        panelView.visibility = visibility
        maskView.visibility = visibility
    }


    /**
     * True only when the panel is visible and its left layout coordinate is less than a full
     * panelWidth past the drawer's edge.
     */
    protected fun isDrawerOnScreen(): Boolean {
        return panelView.visibility == View.VISIBLE && (layoutGravity == Gravity.LEFT && panelView.left > -panelWidth || layoutGravity != Gravity.LEFT && panelView.left < panelWidth)
    }


    /**
     * dx is subtracted from the current offset, so a positive dx moves the panel left. For
     * example, a hidden left drawer with panelWidth 800 and dx -100 starts at -800 and moves to
     * -700, giving a mask alpha of 1 - 700/800 = 0.125.
     */
    fun scrollDrawer(dx: Float) {
        if (isAnimating) {
            return
        }

        var targetX = if (panelView.visibility == View.VISIBLE) {
            panelView.translationX
        } else {
            if (layoutGravity == Gravity.LEFT) {
                (-panelWidth).toFloat()
            } else {
                panelWidth.toFloat()
            }
        } - dx

        // Clamps to [-panelWidth, 0] for a left drawer and [0, panelWidth] for a right one, so the
        // panel never passes fully open or fully hidden.
        if (layoutGravity == Gravity.LEFT) {
            if (targetX > 0) {
                targetX = 0f
            } else if (targetX < -panelWidth) {
                targetX = (-panelWidth).toFloat()
            }
        } else {
            if (targetX < 0) {
                targetX = 0f
            } else if (targetX > panelWidth) {
                targetX = panelWidth.toFloat()
            }
        }
        panelView.translationX = targetX
        setDrawerVisibility(View.VISIBLE)
        val offsetX = Math.abs(panelView.translationX)
        // The mask grows more opaque as more of the panel shows, from 0 when hidden to 1 when
        // fully open.
        maskView.alpha = 1 - offsetX / panelWidth
    }

    open fun show() {
        if (isAnimating) {
            return
        }
        // A hidden panel is first placed off-screen so it slides in rather than jumping; a partly
        // dragged panel continues from where it is.
        if (panelView.visibility != View.VISIBLE) {
            panelView.translationX = if (layoutGravity == Gravity.LEFT) (-panelWidth).toFloat() else panelWidth.toFloat()
        }
        setDrawerVisibility(View.VISIBLE)
        val alphaStart = maskView.alpha
        // Alpha increase per millisecond so the mask reaches 1 at ANIM_DURATION. For example, a
        // start of 0.5 gives 0.0025 per ms, which is 0.75 after 100 ms.
        val alphaOffset = (1 - alphaStart) / ANIM_DURATION
        panelView.animate()
                .translationX(0f)
                .setDuration(ANIM_DURATION)
                .withStartAction {
                    isAnimating = true
                }
                .withEndAction {
                    isAnimating = false
                }
                .setUpdateListener {
                    maskView.alpha = Math.min(alphaStart + alphaOffset * it.currentPlayTime, 1f)
                }
                .start()

    }

    open fun hide() {
        if (isAnimating) {
            return
        }
        var targetX = if (layoutGravity == Gravity.LEFT) -panelWidth.toFloat() else panelWidth.toFloat()
        panelView.animate()
                .translationX(targetX)
                .setDuration(ANIM_DURATION)
                .withStartAction {
                    isAnimating = true
                }
                .withEndAction {
                    isAnimating = false
                    // Going GONE at the end makes the next show or scrollDrawer start the panel
                    // from its off-screen position.
                    setDrawerVisibility(View.GONE)
                }
                .setUpdateListener {
                    // Alpha falls linearly with elapsed time, so it is 0.5 after 100 ms of the 200
                    // ms run.
                    maskView.alpha = Math.max(1f - it.currentPlayTime / ANIM_DURATION.toFloat(), 0f)
                }
                .start()
    }


    /**
     * Open hook that returns true in this class; subclasses can override it.
     */
    open fun canChildScrollHorizontally(direction: Int): Boolean {
        return true
    }

}
