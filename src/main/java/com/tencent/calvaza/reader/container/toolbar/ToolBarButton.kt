/*
 * Builds a bottom-bar button as a centred inner layout holding an icon above a single-line label.
 * The inner layout and both children duplicate their parent's state, so pressing or disabling the
 * button restyles the background, text colour and icon together through their own state lists.
 * Callers set the icon pair with setStateListImage, the label with setText and the selected look
 * through select.
 */
package com.tencent.calvaza.reader.container.toolbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.d.r
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt

class ToolBarButton(context: Context) : _WRConstraintLayout(context) {
    lateinit var imageView: WRStateListImageView
        private set
    private lateinit var textView: WRTextView
    /**
     * Inner layout that carries the pressed background and holds the icon and label; its minWidth
     * sets a floor on the width even for short labels.
     */
    private val selectBackground: View

    init {
        selectBackground = ankoView({ _WRConstraintLayout(it) }, 0) {
            val drawableWhite: Drawable? = Drawables.getDrawable(context, R.color.white)!!
            val drawableBlack: Drawable? = Drawables.getDrawable(context, R.color.black)

            val drawable = StateListDrawable()
            // StateListDrawable uses the first matching entry, so the pressed state must be added
            // before the empty catch-all or it would never show.
            drawable.addState(intArrayOf(android.R.attr.state_pressed), drawableBlack)
            drawable.addState(intArrayOf(), drawableWhite)
            background = drawable
            isDuplicateParentStateEnabled = true
            minWidth = dimen(R.dimen.bottombar_button_minWidth)

            // Square icon pinned to the top and centred horizontally; the generated id lets the
            // label's constraints refer to it.
            imageView = ankoView({ WRStateListImageView(it) }, 0) {
                id = r.generateViewId()
                isDuplicateParentStateEnabled = true
            }.lparams(dimen(R.dimen.bottombar_button_drawableWidth), dimen(R.dimen.bottombar_button_drawableWidth)) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            }

            textView = ankoView({ WRTextView(it) }, 0) {
                // Pressed gives white text against the black pressed background, not enabled gives
                // the disabled colour, and any other state gives black; entries are matched in
                // this order.
                val fontRy = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                        intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.disabled), ContextCompat.getColor(context, R.color.black)))
                setTextColor(fontRy)
                setTextSize(WRUIHelper.textSize(context, 13f))
                setSingleLine()
                isDuplicateParentStateEnabled = true

            }.lparams(wrapContent, wrapContent) {
                // Places the label 4dp under the icon and centres it on the icon's width through
                // matching left and right constraints.
                topToBottom = imageView.id
                leftToLeft = imageView.id
                rightToRight = imageView.id
                topMargin = dip(4)
            }

        }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            margin = dip(2)
        }
    }

    fun setStateListImage(imageRes: Int, selectedImageRes: Int) {
        val image: Drawable? = Drawables.getDrawable(context, imageRes)!!
        val disabledDrawable: Drawable? = Drawables.getDrawable(context, imageRes, R.color.white)
        val selectedDrawable: Drawable? = Drawables.getDrawable(context, selectedImageRes)!!
        // mutate() gives this copy its own state, so the alpha change below does not alter other
        // drawables loaded from the same resource.
        val mutateDrawable: Drawable? = Drawables.getDrawable(context, imageRes)!!.mutate()
        // 0.5 * 255 = 127.5, which rounds to 128, so the disabled icon is drawn at about half
        // opacity.
        mutateDrawable?.alpha = (0.5 * 255).roundToInt()

        val stateListDrawable: StateListDrawable = StateListDrawable()
        // Checked in order: a disabled button shows the faded icon even when pressed or selected,
        // pressed outranks selected, and the empty set is the fallback.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), mutateDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), disabledDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        stateListDrawable.addState(intArrayOf(), image)
        imageView.setImageDrawable(stateListDrawable)
    }

    fun setText(text: String) {
        textView.setText(text)
        // The label also serves as the icon's content description for accessibility services.
        imageView.contentDescription = text
    }

    var select: Boolean
        get() {
            // The getter reads the icon's state while the setter sets the button's own;
            // ViewGroup.setSelected passes the flag down through the inner layout to the icon.
            return imageView.isSelected
        }
        set(value) {
            isSelected = value
        }

}
