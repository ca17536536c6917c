/*
 * Lays out and draws a reader element, stored as a reserved character, that shows a row of
 * function buttons below a top margin; the only button is the add-to-shelf one. onMeasure decides
 * whether the row appears, gives the element the full available width and places each visible
 * button's rectangle. drawContent then refreshes each button's label and alpha through render()
 * and paints it with the shared mPaint, while getHitResult maps a point inside a button rectangle
 * to that button's hit type. Shelf state is read from PluginLifecycle.actionDelegate on every
 * call, and onMeasure must run before drawing or hit testing because the rectangles start empty.
 */
package com.tencent.calvaza.reader.plugin.chapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.qbar.R
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.ReaderStepAnimator
import com.tencent.calvaza.reader.domain.CharElement
import com.tencent.calvaza.reader.domain.DrawInfo
import com.tencent.calvaza.reader.domain.HitResult
import com.tencent.calvaza.reader.domain.NodeMeasureContext
import com.tencent.calvaza.reader.plugin.PluginLifecycle
import com.tencent.calvaza.util.isLargeDevice

import org.jetbrains.anko.dip

class ChapterFunElement(measureContext: NodeMeasureContext):CharElement(measureContext, '\uf108') {

    private val mContext: Context = WRApplicationContext.sharedContext()
    private val buttonTopMargin = QMUIDisplayHelper.dp2px(mContext, 28)
    /**
     * Larger devices get taller buttons, and the element height is this value plus the top margin.
     */
    private val buttonHeight = if (mContext.isLargeDevice()) {
        QMUIDisplayHelper.dp2px(mContext, 60)
    } else {
        QMUIDisplayHelper.dp2px(mContext, 48)
    }
    private val mPaint = Paint()
    private val mFooterTextPaint = Paint()

    /**
     * render() reads the shelf state at draw time: a book already in the shelf gets the added
     * label at half alpha, otherwise the add prompt is drawn fully opaque.
     */
    private inner class AddShelfButton : FuncButton() {
        private var isAdd = false
        override val hitType: HitResult.HitType
            get() = HitResult.HitType.ADD_TO_SHELF

        override fun render() {
            isAdd = isBookInShelf
            if (isAdd) {
                btnAlpha = 0.5f
                numText = mContext.resources.getString(com.tencent.calvaza.eink.R.string.added_shelf)
            } else {
                btnAlpha = 1f
                numText = mContext.resources.getString(com.tencent.calvaza.eink.R.string.chapter_footer_add_shelf)
            }
        }
    }

    private val mAddShelfButton = AddShelfButton()

    /**
     * The order of this list sets the left-to-right layout in onMeasure and which button wins in
     * hit testing.
     */
    private val mFuncButtons = listOf<FuncButton>(mAddShelfButton)

    init {
        mPaint.isAntiAlias = true
        mFooterTextPaint.isAntiAlias = true
        mFooterTextPaint.textSize = QMUIDisplayHelper.sp2px(mContext, 12).toFloat()
        mFooterTextPaint.strokeWidth = QMUIDisplayHelper.getDensity(mContext)
    }

    /**
     * This reads the 12sp text size set in the init block, which works because Kotlin runs
     * initializers and init blocks in declaration order.
     */
    private val mTextFontHeight = mFooterTextPaint.fontMetrics.let {
        it.bottom - it.top
    }

    private fun calcHeight(): Int {
        return buttonTopMargin + buttonHeight
    }

    /**
     * Becomes true once an animator is assigned through the setter below, and nothing here resets
     * it.
     */
    private var directWriteReviewHappen = false

    var writeReviewButtonAnimator: ReaderStepAnimator? = null
        private set

    fun setWriteReviewButtonAnimator(value: ReaderStepAnimator?) {
        writeReviewButtonAnimator = value
        directWriteReviewHappen = true
    }

    /**
     * True only when a delegate exists, reports a chapter uid other than Int.MIN_VALUE, and that
     * uid equals this element's chapter; this keeps the button visible, showing the added state,
     * after the book joins the shelf.
     */
    private val forceShowAddedShelf: Boolean
        get() {
            val plugin = PluginLifecycle.actionDelegate
            return if (plugin == null) {
                false
            } else plugin.getChapterUidWhereAddShelf() != Int.MIN_VALUE
                    && plugin.getChapterUidWhereAddShelf() == mChapterUid
        }

    /**
     * With no delegate the book counts as not in the shelf, so the add button is offered.
     */
    private val isBookInShelf: Boolean
        get() {
            val plugin = PluginLifecycle.actionDelegate
            return if (plugin == null) {
                false
            } else plugin.isBookInMyShelf()
        }

    override fun drawContent(c: Canvas, tp: TextPaint, drawInfo: DrawInfo) {
        if (isNotDisplay) return
        c.save()
        // Button rectangles are relative to the element's top, so the canvas is shifted by y
        // before drawing and restored afterwards.
        c.translate(0f, y.toFloat())
        if (!isBookInShelf || forceShowAddedShelf) {
            // A zero size means onMeasure skipped layout, either because the element is hidden or
            // because there is nothing to show, so nothing is painted.
            if (mWidth > 0 && mHeight > 0) {
                for (funcButton in mFuncButtons) {
                    if (funcButton.isVisible) {
                        funcButton.render()
                        funcButton.draw(c)
                    }
                }
            }
        }
        c.restore()
    }

    override fun getHitResult(x: Int, y: Int): HitResult? {
        styles.moveTo(posInChar, 1)
        var foundButton: FuncButton? = null
        for (funcButton in mFuncButtons) {
            // This is the same visibility rule drawContent uses, so a hidden row never produces a
            // hit. The x and y values are compared directly with rectangles stored relative to the
            // element's top.
            if (isBookInShelf && !forceShowAddedShelf) {
                continue
            }
            if (!funcButton.isVisible) {
                continue
            }
            if (funcButton.buttonRect.contains(x.toFloat(), y.toFloat())) {
                foundButton = funcButton
                break
            }
        }
        return if (foundButton != null) {
            HitResult(foundButton.hitType, null, posInChar)
        } else null

    }

    /**
     * These overrides always report no containment and no collision for this element.
     */
    override fun contain(x: Int, y: Int): Boolean {
        return false
    }

    override fun contain(x1: Int, y1: Int, w1: Int, h1: Int): Boolean {
        return false
    }

    override fun isCollsion(x1: Int, y1: Int, w1: Int, h1: Int): Boolean {
        return false
    }

    override fun isIgnoreDecoration(): Boolean = true

    override fun onMeasure(tp: TextPaint?) {
        mFontMetrice = tp?.fontMetrics
        initBaseStyle()
        if (isNotDisplay) return
        // For example, with the book in the shelf and no forcing, addable is false; if an earlier
        // measure left the button visible, the count is 1, so layout still runs and the loop below
        // hides the button.
        val addable = !isBookInShelf || forceShowAddedShelf
        // Counted before the add-shelf button's visibility is refreshed below
        val visibleBtnCount = mFuncButtons.count { it.isVisible }
        if (addable || visibleBtnCount > 0) {
            mWidth = mMaxWidth
            mHeight = calcHeight()
            val firstTop = buttonTopMargin
            val interval = QMUIDisplayHelper.dp2px(mContext, 6)
            // The row width plus one gap is divided evenly, then one gap is taken off. With
            // 1000px, an 18px gap and one button, (1000 + 18) / 1 - 18 = 1000, so one button spans
            // the full width. A count of zero is treated as one.
            val buttonWidth = (mWidth - 0 - 0 + interval) / (visibleBtnCount.coerceAtLeast(1)) - interval
            var curLeft = 0
            for (funcButton in mFuncButtons) {
                if (funcButton is AddShelfButton) {
                    funcButton.isVisible = addable
                }
                if (!funcButton.isVisible) continue
                // Each rectangle is inset by half the border width so the stroke, which is centred
                // on the edge, stays inside the slot.
                funcButton.buttonRect.set(
                        curLeft + funcButton.borderWidth / 2.0f,
                        firstTop + funcButton.borderWidth / 2.0f,
                        curLeft + buttonWidth - funcButton.borderWidth / 2.0f,
                        firstTop + buttonHeight - funcButton.borderWidth / 2.0f)
                curLeft += buttonWidth + interval
            }
        }
    }

    private abstract inner class FuncButton {
        var isVisible: Boolean = false
        private val radius = QMUIDisplayHelper.dp2px(mContext, 12).toFloat()
        var buttonRect = RectF()
        var btnAlpha = 1f

        private var borderColor = ContextCompat.getColor(mContext, R.color.divider)
        var numText: String = ""
        val numTextSize = QMUIDisplayHelper.sp2px(mContext, FontSizeManager.toFontSize(15)).toFloat()
        val numTypeface = Typeface.DEFAULT_BOLD
        private var numTextColor = ContextCompat.getColor(mContext, R.color.black)
        val borderWidth = (mContext.dip(2)).toFloat()

        abstract fun render()
        abstract val hitType: HitResult.HitType

        open fun draw(c: Canvas) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = borderWidth
            mPaint.color = borderColor
            // Setting the color just reset alpha to the color's own alpha, so this scales it by
            // btnAlpha; an opaque color with btnAlpha 0.5 gives 127.
            mPaint.alpha = (btnAlpha * mPaint.alpha).toInt()
            c.drawRoundRect(buttonRect, radius, radius, mPaint)
            if (numText.isNotEmpty()) {
                mPaint.textSize = numTextSize
                mPaint.typeface = numTypeface
                mPaint.color = numTextColor
                mPaint.alpha = (btnAlpha * mPaint.alpha).toInt()
                mPaint.style = Paint.Style.FILL
                val txtWidth = mPaint.measureText(numText)
                // This centres the text horizontally: a 1000px-wide rectangle with 200px of text
                // starts the text 400px from the left edge.
                val startX = (buttonRect.left + (buttonRect.width() - txtWidth) / 2.0f).toInt()

                val txtHeight = mPaint.fontMetrics.let {
                    it.bottom - it.top
                }
                // This centres the line box vertically, and subtracting fontMetrics.top, which is
                // negative, moves from the box top down to the baseline that drawText expects.
                val startY = buttonRect.top + (buttonRect.height() - txtHeight) / 2 - mPaint.fontMetrics.top

                c.drawText(numText, 0, numText.length, startX.toFloat(), startY, mPaint)
            }
        }
    }
}
