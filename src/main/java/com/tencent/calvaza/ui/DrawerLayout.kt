/*
 * Builds a full-size frame for a sliding drawer: a mask view that closes the drawer when tapped,
 * and above it a vertical panel whose inner contentContainer is panelWidth wide, with the rest of
 * the screen width filled by padding on the side opposite layoutGravity. The panel is moved only
 * through translationX: 0 is fully open, and -panelWidth (LEFT) or +panelWidth (otherwise) is
 * fully closed. scrollDrawer follows a finger, while show and hide animate to the open or closed
 * position over ANIM_DURATION. All three fade the mask in step with the panel. All three share the
 * isAnimating flag and return early while a show or hide animation is running.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.b_2
import org.jetbrains.anko.c_2
import org.jetbrains.anko.j.a

abstract class DrawerLayout(context: Context, val layoutGravity: Int = Gravity.LEFT) : _FrameLayout(context) {
    /**
     * Length in milliseconds of the show and hide animations; it is also the divisor in both mask
     * alpha ramps.
     */
    val ANIM_DURATION = 200L

    private var initialMotionX: Float = 0f
    private var initialMotionY: Float = 0f
    private var maskView: View
    private var panelWidth: Int = 0
    /**
     * Inner vertical column meant to hold the drawer's content; init assigns it, so it is usable
     * as soon as construction finishes.
     */
    lateinit var contentContainer: LinearLayout
    private var panelView: LinearLayout

    init {
        // Mask behind the panel; tapping it closes the drawer
        val mask = b_2.h_3.g().invoke(a.a.a(a.a.a(this), 0))
        h.b(mask, androidx.core.content.a.a(context, R.color.mask_bg))
        mask.setOnClickListener { hide() }
        a.a.a(this, mask)
        mask.layoutParams = FrameLayout.LayoutParams(-1, -1)
        maskView = mask

        val screenWidth = e_2.e(context)
        // The panel's visible width is the smaller of the screen width minus CATALOG_SPACING_MIN
        // and the portrait maximum, so at least CATALOG_SPACING_MIN of the screen stays uncovered.
        panelWidth = Math.min(screenWidth - ReaderLayout.CATALOG_SPACING_MIN,
                ReaderLayout.CATALOG_MAX_WIDTH_WHEN_PORTRAIT)
        val panel = c_2.e_4.b().invoke(a.a.a(a.a.a(this), 0))
        panel.orientation = LinearLayout.VERTICAL
        // The panel spans the full width, and this padding pushes the content to one side; e.g.
        // with screenWidth 1080 and panelWidth 900, LEFT gravity gets 180 px of right padding, and
        // any other gravity gets 180 px of left padding.
        val sidePadding = screenWidth - panelWidth
        panel.setPadding(if (layoutGravity == Gravity.LEFT) 0 else sidePadding, 0,
                if (layoutGravity == Gravity.LEFT) sidePadding else 0, 0)

        val container = c_2.e_4.b().invoke(a.a.a(a.a.a(panel), 0))
        h.b(container, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.app_bg))
        container.orientation = LinearLayout.VERTICAL
        // Lets children draw outside the container's bounds.
        container.clipChildren = false
        container.setPadding(0, e_2.f(context), 0, 0)
        // Consume touches so they don't fall through to the mask
        container.setOnTouchListener { _, _ -> true }
        a.a.a(panel, container)
        container.layoutParams = LinearLayout.LayoutParams(-1, -1)
        contentContainer = container

        a.a.a(this, panel)
        panel.layoutParams = FrameLayout.LayoutParams(-1, -1)
        panelView = panel
    }

    private val dragSlop: Int = e_2.a(context, 30)
    private val touchSlopSquare: Int = ViewConfiguration.get(context).scaledTouchSlop.let { it * it }

    /**
     * Panel and mask always switch visibility together; scrollDrawer and show use the panel's
     * visibility to tell a closed drawer from an open one.
     */
    private fun setDrawerVisibility(visibility: Int) {
        panelView.visibility = visibility
        maskView.visibility = visibility
    }

    private var isAnimating: Boolean = false

    /** get on screen check of drawer */
    protected val isDrawerOnScreen: Boolean
        get() = panelView.visibility == View.VISIBLE &&
                (layoutGravity == Gravity.LEFT && panelView.left > -panelWidth ||
                        layoutGravity != Gravity.LEFT && panelView.left < panelWidth)

    // 跟随手势滑动。透明度和translationX成一定的计算关系
    fun scrollDrawer(distance: Float) {
        // A drag is dropped while show or hide is animating, so it does not fight the animator.
        if (isAnimating) {
            return
        }
        //拿到基准点
        val baseTranslationX
                = if (panelView.visibility != View.VISIBLE) {
            // When the drawer is hidden, dragging starts from the fully closed position instead of
            // the stale translationX.
            if (layoutGravity == Gravity.LEFT) -panelWidth.toFloat() else panelWidth.toFloat()
        } else {
            panelView.translationX
        }
        // Subtracting the distance means a negative distance moves the panel right; e.g. LEFT,
        // hidden, panelWidth 900, distance -300 gives -600.
        var translationX = baseTranslationX - distance
        // Clamps to [-panelWidth, 0] for LEFT and to [0, panelWidth] otherwise, so the panel never
        // slides past fully open or fully closed.
        if (layoutGravity == Gravity.LEFT) {
            translationX = when {
                translationX > 0 -> 0f
                translationX < -panelWidth -> -panelWidth.toFloat()
                else -> translationX
            }
        } else {
            translationX = when {
                translationX < 0 -> 0f
                translationX > panelWidth -> panelWidth.toFloat()
                else -> translationX
            }
        }
        panelView.translationX = translationX
        setDrawerVisibility(View.VISIBLE)
        // Mask opacity grows as the panel opens; at translationX -600 with panelWidth 900, alpha
        // is 1 - 600/900 ≈ 0.33.
        val alpha = 1 - Math.abs(panelView.translationX) / panelWidth
        maskView.alpha = alpha
    }

    open fun canChildScrollHorizontally(delta: Int): Boolean {
        return true
    }

    open fun show() {
        if (isAnimating) {
            return
        }
        // A hidden panel is first placed fully closed; a panel that is already partly dragged
        // animates on from where it is.
        if (panelView.visibility != View.VISIBLE) {
            val translationX = if (layoutGravity == Gravity.LEFT) -panelWidth else panelWidth
            panelView.translationX = translationX.toFloat()
        }
        setDrawerVisibility(View.VISIBLE)
        val maskAlpha = maskView.alpha
        // The mask ramps linearly from its current alpha to 1 over the animation; e.g. a starting
        // alpha of 0.4 gives 0.003 per ms, so 0.7 at 100 ms.
        val maskViewAnimVelocity = (1 - maskAlpha) / ANIM_DURATION
        panelView.animate()
                .translationX(0f)
                .setDuration(ANIM_DURATION)
                .withStartAction {
                    isAnimating = true
                }
                .withEndAction {
                    isAnimating = false
                }.setUpdateListener {
                    // Clamped so a play time at or past ANIM_DURATION cannot push alpha above 1.
                    val alpha = (maskAlpha + maskViewAnimVelocity * it.currentPlayTime).coerceAtMost(1f)
                    maskView.alpha = alpha
                }.start()
    }

    open fun hide() {
        if (isAnimating) {
            return
        }
        // The closed position for the current gravity.
        val translationX = if (layoutGravity == Gravity.LEFT) -panelWidth.toFloat() else panelWidth.toFloat()
        panelView.animate()
                .translationX(translationX)
                .setDuration(ANIM_DURATION)
                .withStartAction {
                    isAnimating = true
                }
                .withEndAction {
                    isAnimating = false
                    // Views are set to GONE only after the slide-out ends, so the panel stays
                    // visible while it moves; the next scrollDrawer or show then starts from the
                    // closed position.
                    setDrawerVisibility(View.GONE)
                }
                .setUpdateListener {
                    // Fades by elapsed time alone, from 1 down to 0; e.g. at 50 ms alpha is 1 -
                    // 50/200 = 0.75.
                    maskView.alpha = (1 - it.currentPlayTime / ANIM_DURATION.toFloat()).coerceAtLeast(0f)
                }.start()
    }
}
