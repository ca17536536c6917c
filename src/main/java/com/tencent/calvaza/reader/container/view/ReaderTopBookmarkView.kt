/*
 * Builds the floating panel shown at the top of the reader: a bordered container holding two
 * equal-width count items split by a thin vertical divider, a rounded toggle button under them,
 * and an arrow image just above the container. setHandler attaches once and observes two live
 * counts; each change re-renders one item and then equalizes both widths. modifyArrowPos slides
 * the arrow to point at a bookmark button, and setting the view GONE puts it back at its starting
 * spot. refreshButton relabels the toggle from the book's hide flag, and one click listener serves
 * all three children.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

import kotlin.math.max

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.modifyConstraintLayoutParam

/**
 * 阅读器顶部的书签浮层，包含书评、热门划线入口及书友想法开关
 */
class ReaderTopBookmarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : _QMUIConstraintLayout(context, attrs, defStyle) {
    /**
     * Stays null until the first non-null setHandler call, so refreshButton does nothing before
     * then.
     */
    private var mHandler: PageViewActionDelegate? = null
    private val recommendItem: ReaderTopBookMarkItem
    private val underlineItem: ReaderTopBookMarkItem
    private val reviewItem: WRTextView
    private val splitView: QMUILinearLayout
    private val arrowView: ImageView
    val readerTopBookmarkItemContainer: ReaderTopBookmarkItemContainer

    init {
        // Ids are set before addView because the constraints below refer to each other by id.
        recommendItem = ReaderTopBookMarkItem(context).apply {
            id = com.tencent.calvaza.eink.R.id.reader_top_recommend
            render("书评", 0L)
        }
        underlineItem = ReaderTopBookMarkItem(context).apply {
            id = com.tencent.calvaza.eink.R.id.reader_top_underline
            render("热门划线", 0L)
        }
        reviewItem = WRTextView(context).apply {
            id = com.tencent.calvaza.eink.R.id.reader_top_review
            text = "开启书友想法"
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(15f)
            }
            // The first matching state wins, so the pressed entry gives white text and the empty
            // set, which matches everything, must stay last for black.
            setTextColor(
                    ColorStateList(
                            arrayOf(
                                    intArrayOf(android.R.attr.state_pressed),
                                    intArrayOf()
                            ),
                            intArrayOf(
                                    ContextCompat.getColor(context, com.tencent.qbar.R.color.white),
                                    ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                            )
                    )
            )
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
            typeface = Typeface.DEFAULT_BOLD
            setBorderWidth(dip(1))
            borderColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten)
            radius = dip(12)
            gravity = Gravity.CENTER
        }
        // Gets a generated id because both items constrain against it.
        splitView = QMUILinearLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            backgroundColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten)
        }
        // The 20dp left padding shifts both the container and the arrow inside this layout.
        setPadding(dip(20), dip(5), 0, 0)

        // The helper at the bottom of this file creates the container, runs this block on it and
        // adds it to this layout.
        readerTopBookmarkItemContainer = readerTopBookmarkItemContainer {
            radius = dip(16)
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.list_divider_height))
            borderColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.border_color)
            backgroundColor = Color.WHITE
            // The divider and the two items link to each other on both sides, so ConstraintLayout
            // lays them out as one horizontal chain.
            addView(splitView, ConstraintLayout.LayoutParams(dip(1), dip(56)).apply {
                leftToRight = recommendItem.id
                rightToLeft = underlineItem.id
                topToTop = constraintParentId
                bottomToTop = reviewItem.id
            })

            addView(recommendItem, ConstraintLayout.LayoutParams(dip(120), wrapContent).apply {
                leftToLeft = constraintParentId
                rightToLeft = splitView.id
                topToTop = constraintParentId
            })
            addView(underlineItem, ConstraintLayout.LayoutParams(dip(120), wrapContent).apply {
                rightToRight = constraintParentId
                leftToRight = splitView.id
                topToTop = recommendItem.id
                bottomToBottom = recommendItem.id
            })
            // Width 0 with both sides on the parent stretches the button across the container,
            // less 16dp on each side.
            addView(reviewItem, ConstraintLayout.LayoutParams(0, dip(44)).apply {
                alignParentHor()
                topToBottom = recommendItem.id
                bottomToBottom = constraintParentId
                topMargin = dip(10)
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            })
        }.apply {
            // The 9dp top margin leaves room above the container for the arrow.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                alignParentLeftTop()
                topMargin = dip(9)
            }
        }
        // Added after the container, so it is drawn on top; it starts 48dp from the left, the same
        // spot resetArrowPos returns to.
        arrowView = imageView {
            rotation = 180f
            setImageDrawable(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_bubble_arrow))
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                alignParentLeftTop()
                leftMargin = dip(48)
            }
        }
    }

    private fun resetArrowPos() {
        arrowView.modifyConstraintLayoutParam{ leftMargin = dip(48) }
    }

    private fun updateItemWidth() {
        // Both items get the same width, the larger of 120dp and either item's minWidth; e.g. at
        // density 3, minWidths of 300 and 340 give 360px, while 400 and 340 give 400px.
        val maxWidth: Int = max(dip(120), max(recommendItem.minWidth(), underlineItem.minWidth()).toInt())
        recommendItem.modifyConstraintLayoutParam { width = maxWidth }
        underlineItem.modifyConstraintLayoutParam { width = maxWidth }
    }

    fun modifyArrowPos(offset: Int, bigBookMarkWidth: Int) {
        // 箭头位置 = offset + 书签按钮宽度 / 2 - 自身宽度的一半
        // 最大不超过容器宽度 - 40dp，最小为 16dp
        arrowView.modifyConstraintLayoutParam {
            // Example at density 3: offset 100, bookmark width 80 and arrow width 30 give 125;
            // with a 600px container the cap is 480 and the floor 48, so 125 stays. The floor is
            // applied last and wins, so before the container is measured it is 0, and the arrow
            // sits at 16dp.
            leftMargin = (offset + bigBookMarkWidth / 2 - arrowView.measuredWidth / 2)
                    .coerceAtMost(readerTopBookmarkItemContainer.measuredWidth - dip(40))
                    .coerceAtLeast(dip(16))
        }
    }

    /**
     * Shows the "show" label when the book's extra marks reviews hidden, and the "hide" label
     * otherwise.
     */
    fun refreshButton() {
        mHandler?.run {
            if (BookHelper.isHideReview(bookExtra)) {
                reviewItem.text = "显示书友想法"
            } else {
                reviewItem.text = "隐藏书友想法"
            }
        }
    }

    /**
     * 只在首次传入非空 handler 时生效，监听书评数和热门划线数的变化
     */
    fun setHandler(handler: PageViewActionDelegate?) {
        // Later calls are ignored, even with another handler, so the observers are registered only
        // once. The context must be a FragmentActivity or the cast throws, and the observers
        // follow that activity's lifecycle.
        if (mHandler == null && handler != null) {
            mHandler = handler
            handler.cursor.noteAction?.bookNoteCount?.observe(context as FragmentActivity, Observer {
                // The emitted value is not used; each change re-reads the book's newRatingCount.
                recommendItem.render("书评", handler.book.newRatingCount.toLong())
                updateItemWidth()
            })
            handler.cursor.bestBookMarkAction?.allListSize?.observe(context as FragmentActivity, Observer {
                // Here the emitted list size is the count shown.
                underlineItem.render("热门划线", it.toLong())
                updateItemWidth()
            })
        }
    }

    /**
     * The listener goes to the three children, not this layout, and can tell them apart by the ids
     * set in init.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        recommendItem.setOnClickListener(listener)
        underlineItem.setOnClickListener(listener)
        reviewItem.setOnClickListener(listener)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only GONE resets the arrow; INVISIBLE keeps its current offset.
        if (visibility == GONE) {
            resetArrowPos()
        }
    }

}

/**
 * Creates a BookmarkItem with the given divider flag, runs init on it and adds it to the receiver.
 */
private inline fun ViewManager.bookmarkItem(divider: Boolean = true, init: BookmarkItem.() -> Unit) = ankoView({ BookmarkItem(it, divider) }, 0, init)

//ViewManager是所有View容器的顶层接口，创建一个ReaderTopBookmarkItemContainer实例并在此方法中调用init，
//通过init.invoke(container)来表示init是ReaderTopBookmarkItemContainer的方法，如上面的addView等
private inline fun ViewManager.readerTopBookmarkItemContainer(init: ReaderTopBookmarkItemContainer.() -> Unit) =
        ankoView({ ReaderTopBookmarkItemContainer(it) }, 0, init)
