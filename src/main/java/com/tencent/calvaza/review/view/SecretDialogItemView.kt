/*
 * Builds one selectable row: an optional left icon, a bold title above a smaller subtitle, and a
 * right checkmark that doubles as the checked flag. The two texts form a packed vertical chain
 * between the icons, so they stay centred together and collapse when one is empty. Both icons are
 * wrapped in StateListDrawables with disabled, pressed and default looks. init leaves the
 * checkmark visible while isChecked() is false, so callers set the checked state right after
 * construction.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.Drawables
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt

@StabilityInferred(parameters = 0)
class SecretDialogItemView(
    context: Context,
    leftDrawableId: Int?,
    text: String,
    info: String,
    rightDrawableId: Int
) : QMUIConstraintLayout(context), Checkable {
    /**
     * 四个item的样式。
     * */
    private val marginHor = context.dip(20)
    /**
     * paddingHor insets both icons from the row edges, while marginHor (20dp) separates the texts
     * from each icon.
     */
    private val paddingHor = context.dip(32)
    private val paddingVer = context.dip(10)

    /**
     * Every child gets a generated id because the constraints below refer to siblings by id.
     */
    private val leftImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    private val textView = TextView(context).apply {
        textSize = 17f
        id = QMUIViewHelper.generateViewId()
        typeface = Typeface.DEFAULT_BOLD
    }
    /**
     * The text colour set here is replaced by the colour state list applied at the end of init.
     */
    private val subText = TextView(context).apply {
        textSize = 13f
        setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_17))
        id = QMUIViewHelper.generateViewId()
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
    }
    private val rightImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Checked state lives only in the checkmark's selected flag, so the flag and the image's
     * selected state cannot disagree.
     */
    override fun isChecked(): Boolean {
        return rightImageView.isSelected
    }

    /**
     * An unchecked row sets the checkmark to GONE. The title's goneRightMargin of 0 then lets the
     * text stretch to the right padding.
     */
    override fun setChecked(checked: Boolean) {
        rightImageView.isSelected = checked
        rightImageView.visibility = if (checked) View.VISIBLE else View.GONE
    }

    override fun toggle() {}

    init {
        // Content sits 32dp in from each side and 10dp from the top and bottom.
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        addView(
            leftImageView,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                alignParentVer()
                leftToLeft = constraintParentId
            }
        )

        addView(
            rightImageView,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                // Vertically centred and pinned to the right edge; the 1dp bottom margin nudges it
                // up slightly.
                alignParentVer()
                rightToRight = constraintParentId
                bottomMargin = context.dip(1)
            }
        )
        // Width 0 means match constraints, so the title fills the space between the icons less
        // marginHor on each side. If an icon is GONE, its gone margin of 0 applies instead.
        addView(
            textView,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                0,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftToRight = leftImageView.id
                leftMargin = marginHor
                goneLeftMargin = 0
                rightToLeft = rightImageView.id
                rightMargin = marginHor
                goneRightMargin = 0
                topToTop = constraintParentId
                // The title's bottom is tied to the subtitle's top and vice versa, forming a
                // chain. CHAIN_PACKED keeps the pair together, centred between the parent's top
                // and bottom.
                bottomToTop = subText.id
                verticalChainStyle = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        )
        addView(
            subText,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                0,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The subtitle reuses the title's horizontal span, so both lines start and end at
                // the same x.
                leftToLeft = textView.id
                rightToRight = textView.id
                topToBottom = textView.id
                bottomToBottom = constraintParentId
                topMargin = context.dip(1)
                verticalChainStyle = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        )

        // A null leftDrawableId hides the left image, and the title's goneLeftMargin of 0 moves
        // the text to the left padding.
        leftDrawableId?.let {
            // The pressed look comes from getDrawable with android.R.color.white as a third
            // argument. The disabled look is a mutated copy at alpha 128 (255 * 0.5 = 127.5,
            // rounded), and mutate() keeps that alpha off other drawables loaded from the same
            // resource. The !! throws if getDrawable returns null.
            val drawable = Drawables.getDrawable(leftImageView.context, it)!!
            val drawablePressed = Drawables.getDrawable(leftImageView.context, it, android.R.color.white)
            val drawableDisabled = Drawables.getDrawable(leftImageView.context, it)!!.mutate().also{ it.alpha = (255 * 0.5f).roundToInt() }

            val sll = StateListDrawable()
            // A StateListDrawable picks the first matching entry, so disabled wins over pressed
            // and the empty set is the fallback.
            sll.addState(intArrayOf(-android.R.attr.state_enabled), drawableDisabled)
            sll.addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            sll.addState(intArrayOf(), drawable)
            leftImageView.setImageDrawable(sll)
            leftImageView.visibility = View.VISIBLE
        } ?: kotlin.run {
            leftImageView.visibility = View.GONE
        }

        textView.text = text
        // An empty title or subtitle is set to GONE. With the packed chain, the remaining line
        // centres alone in the row.
        textView.visibility = if ((textView.text?.isNotEmpty() == true)) View.VISIBLE else View.GONE
        subText.text = info
        subText.visibility = if ((subText.text?.isNotEmpty() == true)) View.VISIBLE else View.GONE

        // rightDrawableId is non-null, so this block always runs and the checkmark starts VISIBLE
        // whatever the checked state.
        rightDrawableId.let {
            val drawable = Drawables.getDrawable(rightImageView.context, rightDrawableId)!!
            val drawablePressed = Drawables.getDrawable(rightImageView.context, rightDrawableId, android.R.color.white)
            val drawableDisabled = Drawables.getDrawable(rightImageView.context, rightDrawableId)!!.mutate().also{ it.alpha = (255 * 0.5f).roundToInt() }

            val sll = StateListDrawable()
            sll.addState(intArrayOf(-android.R.attr.state_enabled), drawableDisabled)
            sll.addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            sll.addState(intArrayOf(), drawable)

            rightImageView.setImageDrawable(sll)
            rightImageView.visibility = View.VISIBLE
        }

        // Background and text colours come from selector resources. They are applied last, so they
        // replace the subtitle colours set when it was created.
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        textView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        subText.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))

    }
}
