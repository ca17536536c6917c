/*
 * Builds a reader list item that shows a bold title above a row made of a large count, a unit word
 * and an arrow icon. All text is white while pressed and black otherwise. Each of the three
 * constructors builds the same child views, padding, constraints and background, so the item looks
 * the same whether it is created from code or inflated. After construction, render fills in the
 * title and count, switches the unit for counts above 10000, and is the only step that shows the
 * arrow and enables clicking. minWidth measures whatever text render last set, so call it after
 * render.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

import kotlin.math.roundToInt

/**
 * A constraint layout whose child views are created once per instance. It starts not clickable
 * with the arrow hidden, and stays that way until render receives a positive count.
 */
class ReaderTopBookMarkItem : QMUIConstraintLayout {

    /**
     * Top-left title and a direct child of the item; the other three views sit inside
     * bottomContainer instead.
     */
    private val title: WRTextView
    /**
     * Large number text at 28 before font adaptation; its measured width feeds minWidth.
     */
    private val countView: WRTextView
    /**
     * Unit text placed after the number. It starts as "条", and render switches it between "条" and
     * "万条".
     */
    private val countStr: WRTextView
    /**
     * Arrow at the end of the count row. It stays GONE until render sees a count above 0.
     */
    private val arrow: AppCompatImageView
    /**
     * Holds countView, countStr and arrow in one row, which is then placed under the title as a
     * single block.
     */
    private val bottomContainer: QMUIConstraintLayout

    /**
     * Code constructor. Every child gets an id from generateViewId so the constraints below can
     * refer to sibling views by id.
     */
    constructor(context: Context) : super(context) {
        title = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            // The pressed set is listed first because ColorStateList takes the first matching set.
            // The empty set must stay last, or it would match every state and the text would never
            // turn white.
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
        }
        countView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(28f) }
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            // Uses the bundled font only if FontRepo already has it ready at construction time.
            // Otherwise it falls back to default bold, and nothing in this class sets the typeface
            // again later.
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf") ?: Typeface.DEFAULT_BOLD
            includeFontPadding = false
            // Copies the drawable state of bottomContainer, its direct parent, so its pressed
            // color follows the container rather than its own touches.
            isDuplicateParentStateEnabled = true
        }
        countStr = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setText("条")
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            isDuplicateParentStateEnabled = true
        }
        arrow = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            // The normal drawable is force-unwrapped, so a missing icon throws here during
            // construction.
            val normal = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
            val pressed = Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
            // mutate gives this copy its own state, so halving its alpha does not also fade the
            // normal drawable loaded from the same resource.
            val disabled = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate()
            // 255 * 0.5 = 127.5, which roundToInt turns into 128.
            disabled.alpha = (255 * 0.5).roundToInt()
            val stateList = StateListDrawable().apply {
                // StateListDrawable picks the first state set that matches. A view that is both
                // disabled and pressed therefore shows the faded arrow, and the empty fallback set
                // must stay last.
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                addState(intArrayOf(android.R.attr.state_pressed), pressed)
                addState(intArrayOf(), normal)
            }
            setImageDrawable(stateList)
            isDuplicateParentStateEnabled = true
            // Takes no space in the row until render is called with a count above 0.
            visibility = View.GONE
        }
        bottomContainer = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
        }

        // Padding in dp is 30 left, 32 top, 0 right and 12 bottom; the 30 on the left is also
        // added into minWidth.
        setPadding(context.dip(30), context.dip(32), 0, context.dip(12))

        addView(title, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentLeftTop()
        })

        // All three row views are bottom-aligned to the container. The bottom margins on the unit
        // text and the arrow lift them above the bottom edge set by the taller count text.
        bottomContainer.addView(countView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
        })

        bottomContainer.addView(countStr, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            // Chains the row left to right as count, then unit, then arrow, with no horizontal
            // margins between them.
            leftToRight = countView.id
            bottomMargin = context.dip(4.75f)
        })

        bottomContainer.addView(arrow, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            leftToRight = countStr.id
            bottomMargin = context.dip(5f)
        })

        // Places the row 8.75 dp under the title, with its left edge lined up to the title's left
        // edge.
        addView(bottomContainer, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = title.id
            leftToLeft = title.id
            topMargin = context.dip(8.75f)
        })

        // The background is built from a white and a black ColorDrawable through toStateList.
        background = ColorDrawable(Color.WHITE).toStateList(
            ColorDrawable(Color.BLACK)
        )
        // Starts not clickable; only render, given a count above 0, makes the item clickable.
        isClickable = false
    }

    /**
     * Inflation constructor. It builds exactly the same views and layout as the one-argument
     * constructor, so a change to one must be repeated in all three to keep them alike.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        title = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
        }
        countView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(28f) }
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf") ?: Typeface.DEFAULT_BOLD
            includeFontPadding = false
            isDuplicateParentStateEnabled = true
        }
        countStr = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setText("条")
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            isDuplicateParentStateEnabled = true
        }
        arrow = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val normal = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
            val pressed = Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
            val disabled = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate()
            disabled.alpha = (255 * 0.5).roundToInt()
            val stateList = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                addState(intArrayOf(android.R.attr.state_pressed), pressed)
                addState(intArrayOf(), normal)
            }
            setImageDrawable(stateList)
            isDuplicateParentStateEnabled = true
            visibility = View.GONE
        }
        bottomContainer = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
        }

        setPadding(context.dip(30), context.dip(32), 0, context.dip(12))

        addView(title, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentLeftTop()
        })

        bottomContainer.addView(countView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
        })

        bottomContainer.addView(countStr, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            leftToRight = countView.id
            bottomMargin = context.dip(4.75f)
        })

        bottomContainer.addView(arrow, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            leftToRight = countStr.id
            bottomMargin = context.dip(5f)
        })

        addView(bottomContainer, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = title.id
            leftToLeft = title.id
            topMargin = context.dip(8.75f)
        })

        background = ColorDrawable(Color.WHITE).toStateList(
            ColorDrawable(Color.BLACK)
        )
        isClickable = false
    }

    /**
     * Same build again; only the superclass call differs, which also passes the default style
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        title = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
        }
        countView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(28f) }
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf") ?: Typeface.DEFAULT_BOLD
            includeFontPadding = false
            isDuplicateParentStateEnabled = true
        }
        countStr = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setText("条")
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black))
                )
            )
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            isDuplicateParentStateEnabled = true
        }
        arrow = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val normal = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
            val pressed = Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
            val disabled = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate()
            disabled.alpha = (255 * 0.5).roundToInt()
            val stateList = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                addState(intArrayOf(android.R.attr.state_pressed), pressed)
                addState(intArrayOf(), normal)
            }
            setImageDrawable(stateList)
            isDuplicateParentStateEnabled = true
            visibility = View.GONE
        }
        bottomContainer = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
        }

        setPadding(context.dip(30), context.dip(32), 0, context.dip(12))

        addView(title, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentLeftTop()
        })

        bottomContainer.addView(countView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
        })

        bottomContainer.addView(countStr, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            leftToRight = countView.id
            bottomMargin = context.dip(4.75f)
        })

        bottomContainer.addView(arrow, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = constraintParentId
            leftToRight = countStr.id
            bottomMargin = context.dip(5f)
        })

        addView(bottomContainer, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = title.id
            leftToLeft = title.id
            topMargin = context.dip(8.75f)
        })

        background = ColorDrawable(Color.WHITE).toStateList(
            ColorDrawable(Color.BLACK)
        )
        isClickable = false
    }

    /**
     * Returns the pixel width the count row needs. It adds the measured widths of countView's and
     * countStr's current text to 8, 16 and 30 dp, where the 30 matches the left padding. The
     * title's width is not included, so the result only reflects the text of the last render.
     */
    fun minWidth(): Float {
        return countView.paint.measureText(countView.text.toString()) +
                countStr.paint.measureText(countStr.text.toString()) +
                context.dip(8) +
                context.dip(16) +
                context.dip(30)
    }

    /**
     * Shows titleStr and count. Counts above 10000 appear in units of ten thousand (万) with at
     * most one decimal, and all others appear as a plain number.
     */
    fun render(titleStr: String, count: Long) {
        title.text = titleStr
        if (count > 10000) {
            // First rounds to the nearest thousand, which gives tenths of ten thousand. For
            // example, 12345 / 1000 = 12.345, which rounds to 12.
            val reviewRoundCount = (count.toFloat() / 1000f).roundToInt()
            // A multiple of 10 prints as an Int, and anything else prints as a Float with one
            // decimal. So 12 gives 12 / 10f = 1.2, shown as "1.2万条", while 20000 gives 20, shown
            // as "2". Rounding can carry up: 19960 gives 20 and prints "2", and 99999 gives 100
            // and prints "10".
            val s = if (reviewRoundCount % 10 == 0) reviewRoundCount / 10 else reviewRoundCount / 10f
            countView.text = s.toString()
            countStr.text = "万条"
        } else {
            // Counts of exactly 10000 and below stay in this branch, so 10000 shows as "10000条".
            // Negative counts show as "0".
            countView.text = count.coerceAtLeast(0).toString()
            countStr.text = "条"
        }
        // The arrow and clicking follow the raw count. A count of 0 or less hides the arrow and
        // leaves the item not clickable, while any count from 1 up shows the arrow and enables
        // clicking.
        arrow.visibility = if (count > 0) View.VISIBLE else View.GONE
        isClickable = count > 0
    }
}
