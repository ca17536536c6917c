/*
 * Builds a square-icon toolbar button: a constraint layout with a white background that turns
 * black while pressed, holding one WRStateListImageView sized from imgSize or a dimension
 * resource. The image view copies the layout's drawable state, so pressing or selecting the button
 * switches which entry of the image's StateListDrawable is shown. One of the two setStateListImage
 * overloads gives it its icons. The text is kept only as the image's content description, and
 * updateImgSize resizes the image after creation.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import kotlin.math.roundToInt
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.modifyConstraintLayoutParam

class TopBarButton(context: Context, imgSize: Int? = null) : _QMUIConstraintLayout(context) {

    /**
     * Reads the image view's selected flag but writes through the layout's setSelected, which the
     * image follows because it duplicates its parent's state.
     */
    var select: Boolean
        get() = imageView.isSelected
        set(select) {
            setSelected(select)
        }

    var imageView: WRStateListImageView
        private set

    init {
        val whiteDrawable = Drawables.getDrawable(context, R.color.white)!!
        val blackDrawable = Drawables.getDrawable(context, R.color.black)
        // StateListDrawable takes the first entry whose states match, so the pressed entry must
        // come before the empty set, which matches every state.
        setBackground(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), blackDrawable)
            addState(intArrayOf(), whiteDrawable)
        })
        setMinWidth(context.dimen(com.tencent.calvaza.eink.R.dimen.topbar_button_minWidth))
        // The e-ink launcher gets 6dp top padding instead of 10dp; side and bottom padding are the
        // same in both branches.
        if (ModuleContext.isEinkLauncher()) {
            setPadding(context.dip(8), context.dip(6), context.dip(8), context.dip(10))
        } else {
            setPadding(context.dip(8), context.dip(10), context.dip(8), context.dip(10))
        }
        imageView = WRStateListImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = QMUIViewHelper.generateViewId()
            // Without this the image would never see the button's pressed or selected state, and
            // its icon would not switch.
            setDuplicateParentStateEnabled(true)
            AnkoInternals.addView(this@TopBarButton, this)
            // A null imgSize falls back to the same dimension for both width and height, so the
            // image starts out square either way.
            layoutParams = ConstraintLayout.LayoutParams(
                imgSize ?: context.dimen(com.tencent.calvaza.eink.R.dimen.topbar_button_drawableWidth),
                imgSize ?: context.dimen(com.tencent.calvaza.eink.R.dimen.topbar_button_drawableWidth)
            ).apply { alignParent4() }
        }
    }

    fun setStateListImage(normal: Int, select: Int) {
        val normalDrawable = Drawables.getDrawable(context, normal)!!
        val pressedDrawable = Drawables.getDrawable(context, normal, R.color.white)
        val selectedDrawable = Drawables.getDrawable(context, select)!!
        // disabled state shows the normal icon at half opacity
        val disabledDrawable = Drawables.getDrawable(context, normal)!!.mutate().apply {
            // 255 * 0.5 is 127.5, which roundToInt turns into 128.
            alpha = (255 * 0.5).roundToInt()
        }
        imageView.setImageDrawable(StateListDrawable().apply {
            // The disabled entry comes first, so a disabled button shows the faded icon even while
            // it is pressed or selected.
            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
            addState(intArrayOf(), normalDrawable)
        })
    }

    fun setText(text: String) {
        imageView.contentDescription = text
    }

    fun updateImgSize(size: Int) {
        val params = imageView.layoutParams as? ConstraintLayout.LayoutParams
        // Does nothing when the params are not ConstraintLayout params, or when width and height
        // already equal the requested size.
        if (params != null && (params.width != size || params.height != size)) {
            imageView.modifyConstraintLayoutParam {
                width = size
                height = size
            }
        }
    }

    /**
     * Uses the same state order as the resource overload but builds from given drawables;
     * normalDrawable and selectedDrawable go into the list as passed.
     */
    fun setStateListImage(normalDrawable: Drawable, selectedDrawable: Drawable) {
        // each state gets its own copy, since mutate() changes a drawable in place
        val pressedDrawable = (normalDrawable.constantState?.newDrawable() ?: normalDrawable).mutate().apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(context, R.color.white))
        }
        val disabledDrawable = (normalDrawable.constantState?.newDrawable() ?: normalDrawable).mutate().apply {
            alpha = (255 * 0.5).roundToInt()
        }
        imageView.setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
            addState(intArrayOf(), normalDrawable)
        })
    }
}
