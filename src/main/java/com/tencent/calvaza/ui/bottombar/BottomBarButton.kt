/*
 * A bottom-bar button in which an icon whose look follows the button's state sits above a hidden
 * red-dot badge. The constructor builds the icon view first, then the dot pinned to the icon's
 * corner. Only then does it set text and drawableId, because both setters touch views that must
 * already exist. Companion factories make the preset buttons: each sets a fixed resource id and
 * forwards clicks to a caller block, and the shelf, discover and me buttons pick an active or
 * inactive icon.
 */
package com.tencent.calvaza.ui.bottombar

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.UIModule
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.util.isSmallDevice

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

import kotlin.math.roundToInt

open class BottomBarButton(context: Context, showText: String?, drawableId: Int?): _QMUIConstraintLayout(context) {

    var drawableId: Int? = null
    set(value) {
        field = value

        // Reads the property back, which is the value just stored, so a non-null id rebuilds the
        // icon and a null id falls through to clearing it below.
        drawableId?.let { id ->
            imageView.apply {
                // The double-bang throws if Drawables cannot resolve the id, so drawableId must
                // name an existing drawable.
                val d = Drawables.getDrawable(context, id)!!
                val da = Drawables.getDrawable(context, id, android.R.color.white)
                // The copy is mutated so that its alpha of (0.5 * 255).roundToInt() = 128 applies
                // only to it and not to other drawables loaded from the same resource.
                val dd = Drawables.getDrawable(context, id)!!.mutate().apply {
                    alpha = (0.5 * 255).roundToInt()
                }
                // A StateListDrawable uses the first state set that matches. A disabled button
                // therefore shows the dimmed icon even while pressed, and the empty set must come
                // last as the fallback.
                val sld = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), dd)
                    addState(intArrayOf(android.R.attr.state_pressed), da)
                    // default
                    addState(intArrayOf(), d)
                }

                setImageDrawable(sld)
            }
        } ?: run {
            field = null
        }

        if (value == null) imageView.setImageDrawable(null)
    }

    var text: String? = null
    set(value) {
        field = value
        // The label becomes the accessibility description of the whole button as well as of the
        // icon.
        contentDescription = value
    }

    /**
     * Ids are made per instance and declared before init, so the red dot's constraints can refer
     * to the icon.
     */
    protected val imageViewId = View.generateViewId()
    protected val textViewId = View.generateViewId()

    protected var imageView: ImageView
    protected var redDotView: View
    var showRedDot = false
    set(value) {
        field = value

        if (value) {
            redDotView.visibility = View.VISIBLE
        } else {
            redDotView.visibility = View.GONE
        }
    }

    init {
        id = QMUIViewHelper.generateViewId()
        // The button does not take its parent's pressed state, but the icon below does take the
        // button's, which drives the state list above.
        isDuplicateParentStateEnabled = false

        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        clipToPadding = false

        /**
         * 图标
         */
        imageView = imageView {
            id = imageViewId
            contentDescription = showText
            isDuplicateParentStateEnabled = true
        }.lparams {
            // Pins the icon to all four parent edges, so it is centred and the badge follows it.
            alignParent4()

            bottomMargin = dip(1)
        }

        // The back factory later overrides this width.
        minWidth = bottomBarMinWidth(context)

        /**
         * 小红点
         */
        redDotView = ankoView({ _QMUIFrameLayout(it) }, 0) {
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable_reverse)
            radius = dip(4)

            // Shifts the dot 6dp right and 5dp up from the icon's top-right corner.
            translationX = dip(6).toFloat()
            translationY = -dip(5).toFloat()

            visibility = View.GONE
        }.lparams(dimen(R.dimen.red_dot_width), dimen(R.dimen.red_dot_width)) {
            topToTop = imageViewId
            rightToRight = imageViewId
        }

        // These run last because the setters need imageView already assigned; the field
        // initializers above do not call the setters.
        this.text = showText
        this.drawableId = drawableId
    }

    companion object {
        const val BACK_TEXT = "返回"

        @JvmOverloads
        fun generateBackButton(
            context: Context,
            block: (BottomBarButton) -> Unit = { _ -> }
        ) = BottomBarButton(context, BACK_TEXT, R.drawable.icon_toolbar_back).apply {
            id = R.id.bottombar_back
            // Slightly wider than the default on the same branch: 72dp on a small device outside
            // the e-ink launcher, otherwise 76dp against the usual 88dp.
            minWidth = if (!UIModule.einkLauncher() && context.isSmallDevice()) context.dip(72) else context.dip(76)
            onClick {
                // The clicked view is this button itself, so the cast holds.
                block.invoke(it as BottomBarButton)
            }
        }

        @JvmOverloads
        fun generateCancelButton(
            context: Context,
            block: (BottomBarButton) -> Unit = { _ -> }
        ) = BottomBarButton(context, "取消", R.drawable.icon_toolbar_close).apply {
            id = R.id.bottombar_cancel
            onClick {
                block.invoke(it as BottomBarButton)
            }
        }

        @JvmOverloads
        fun generateShelfButton(
            context: Context,
            isActive: Boolean = false,
            block: (BottomBarButton) -> Unit = { _ -> }
        ) = BottomBarButton(context, "书架", if (isActive) R.drawable.bookshelf_active else R.drawable.bookshelf).apply {
            id = R.id.bottombar_shelf
            onClick {
                block.invoke(it as BottomBarButton)
            }
        }

        @JvmOverloads
        fun generateDiscoverButton(
            context: Context,
            isActive: Boolean = false,
            block: (BottomBarButton) -> Unit = { _ -> }
        ) = BottomBarButton(context, "书城", if (isActive) R.drawable.icon_tab_bar_find_selected else R.drawable.icon_tab_bar_find).apply {
            id = R.id.bottombar_discover
            onClick {
                block.invoke(it as BottomBarButton)
            }
        }

        @JvmOverloads
        fun generateMeButton(
            context: Context,
            isActive: Boolean = false,
            block: (BottomBarButton) -> Unit = { _ -> }
        ) = BottomBarButton(context, "我", if (isActive) R.drawable.me_active else R.drawable.me).apply {
            id = R.id.bottombar_me
            onClick {
                block.invoke(it as BottomBarButton)
            }
        }

        /**
         * A small device that is not running the e-ink launcher gets 72dp; every other case gets
         * 88dp.
         */
        fun bottomBarMinWidth(context: Context, left: Boolean = false): Int =
            if (!UIModule.einkLauncher() && context.isSmallDevice()) {
                context.dip(72)
            } else {
                context.dip(88)
            }
    }
}
