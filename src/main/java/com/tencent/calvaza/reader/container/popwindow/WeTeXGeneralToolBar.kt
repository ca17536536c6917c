/*
 * Shows a horizontal popup toolbar of reader action items placed next to an anchor rectangle, such
 * as a text selection. onMeasureForShow decides the window width and the arrow state from how many
 * non-hidden items fit. onCalculateXPos then sets the left edge and sizes the two anchor spacer
 * views, and onCalculateYPos puts the bar above or below the anchor and moves the submenu to
 * match. toggleItemViewHidden and onDismiss share mHiddenItems and mHiddenItemCount, so the
 * visible count is always mReaderActionItems.size minus mHiddenItemCount.
 */
package com.tencent.calvaza.reader.container.popwindow

import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import com.tencent.calvaza.reader.container.view.ReaderActionItem
import com.tencent.calvaza.ui.WRObservableHorizontalScrollView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import kotlin.math.max
import kotlin.math.min

/**
 * [WeTeXGeneralToolBar]是一个通用的工具箱形式的PopWindow。
 */
open class WeTeXGeneralToolBar(context: Context) : WeTeXPopWindow(context), QuickActionPopupViewAction, PopupWindow.OnDismissListener {
    override var mReaderActionItems: MutableList<ReaderActionItem> = ArrayList()
    override val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Fixed width of one item. It is the divisor in maxShowItem and the multiplier in
     * getShowItemsWidth.
     */
    private val itemWidth: Int = context.dimen(R.dimen.reader_quick_action_menu_item_width)
    override var itemPadding: Int = context.dimen(R.dimen.reader_quick_action_menu_item_padding)
    override var arrowWidth: Int = context.dimen(R.dimen.reader_quick_action_menu_arrow_width)
    override var canShowAll = false
    override var mCurrentStatus: QuickActionPopupViewAction.State = QuickActionPopupViewAction.State.STATUS_NO_ARROW
    override var mTargetStatus: QuickActionPopupViewAction.State = QuickActionPopupViewAction.State.STATUS_UNKNOWN
    override var mChildPos: Int = 0
    /**
     * Int.MAX_VALUE puts no cap on the count, so min(mShowItemsCount, maxShowItem) falls back to
     * maxShowItem.
     */
    override var mShowItemsCount: Int = Int.MAX_VALUE

    // 弹窗显示时是否获取焦点
    var isFocusable: Boolean = false

    // Kept in PopupWindows, whose setOutsideTouchable(Boolean) is this property's setter method.
    var isOutsideTouchable: Boolean
        get() = getOutsideTouchable()
        @JvmName("updateOutsideTouchable") set(value) = setOutsideTouchable(value)

    override var mIsFromScrollTag = false
    override var mInsertPos: Int = 0
    override lateinit var mAnchorLeftView: View
    override lateinit var mAnchorRightView: View
    override val mItemViews: SparseArray<View> = SparseArray()
    override lateinit var mSelectArrowLeft: RelativeLayout
    override lateinit var mSelectArrowRight: RelativeLayout
    override lateinit var mSubMenuContainer: LinearLayout
    override lateinit var mTrack: ViewGroup

    override lateinit var mScroller: WRObservableHorizontalScrollView
    private val mMenuContainer: ViewGroup
    private var mScrollContainer: View
    /**
     * Maps actionId to the item views hidden through toggleItemViewHidden, so onDismiss can make
     * them visible again.
     */
    private val mHiddenItems: SparseArray<View> = SparseArray()

    override var mHiddenItemCount = 0

    val isShowing: Boolean
        get() = mWindow.isShowing

    override fun getLocationRect(): Rect = mWindowInfoRect

    // 锚点视图可占用的最大宽度：不带箭头与带箭头时宽度之差
    val anchorViewMaxWidth: Int
        get() = max(getShowItemsWidth(false) - getShowItemsWidth(true), 0)

    val container: ViewGroup
        get() = mMenuContainer

    // 最大显示个数
    override val maxShowItem: Int
        get() = if (getRootView() == null) 0 else visibleMaxWidth / itemWidth

    /**
     * 计算当前显示的宽度
     */
    fun getShowItemsWidth(hasArrow: Boolean): Int {
        // With the arrow, only the capped item count plus the arrow is counted. Without it, every
        // non-hidden item is counted. Both add twice the horizontal space, the scroll container's
        // paddings and twice itemPadding.
        val margin = if (hasArrow) {
            itemWidth * min(mShowItemsCount, maxShowItem) + arrowWidth
        } else {
            itemWidth * (mReaderActionItems.size - mHiddenItemCount)
        }
        return margin + mContext.dimen(R.dimen.reader_quick_action_menu_space_hor) * 2 +
                mScrollContainer.paddingLeft + mScrollContainer.paddingRight + 2 * itemPadding
    }

    /**
     * Assigns the lateinit views and the non-lateinit containers from the inflated layout. Every
     * other method reads these fields, so they must be set here before the window is used.
     */
    init {
        val layout = mInflater.inflate(R.layout.quick_action_popup_horizontal, null)
        // A click on the popup's root layout closes the window.
        layout.setOnClickListener { dismiss() }
        mTrack = layout.findViewById(R.id.tracks)
        mMenuContainer = layout.findViewById(R.id.quick_action_menu_container)
        mSubMenuContainer = layout.findViewById(R.id.quick_action_submenu_container)
        mAnchorLeftView = layout.findViewById(R.id.anchor_left)
        mAnchorRightView = layout.findViewById(R.id.anchor_right)
        setMArrowDown(layout.findViewById(R.id.arrow_down))
        setMArrowUp(layout.findViewById(R.id.arrow_up))
        mSelectArrowLeft = layout.findViewById(R.id.selected_arrow_left)
        mSelectArrowRight = layout.findViewById(R.id.selected_arrow_right)
        mScroller = layout.findViewById(R.id.scroller)
        mScrollContainer = layout.findViewById(R.id.scroller_container)
        // WRAP_CONTENT lets the popup's measured size follow its items.
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView = layout
        initQuickActionEvent()
        mChildPos = 0
    }

    /**
     * 隐藏子菜单
     */
    fun hideSubMenu() {
        if (mSubMenuContainer.visibility != View.GONE) {
            mSubMenuContainer.visibility = View.GONE
        }
    }

    override fun onCalculateXPos(parentWidth: Int, rootWidth: Int, anchorRect: Rect, paddingHorizontal: Int): Int {
        // Both spacers are reset on every call, so widths from an earlier show do not linger. They
        // are only widened again when every visible item fits.
        mAnchorLeftView.layoutParams.width = 0
        mAnchorRightView.layoutParams.width = 0
        val size = mReaderActionItems.size
        // 中间为中心点
        val center = anchorRect.centerX()
        val leftPosition = center - rootWidth / 2
        var result: Int
        // Example: parentWidth 1080, rootWidth 600. With center 200, leftPosition is -100, and
        // since 200 <= 540 the bar sticks to the left at 0. With center 900, 900 + 300 >= 1080, so
        // it sticks to the right at 480.
        if (leftPosition < 0 || center + rootWidth / 2 >= parentWidth) {
            if (anchorRect.centerX() <= parentWidth / 2) {
                // 靠最左侧
                result = 0
                // 全部显示完
                if (maxShowItem >= size - mHiddenItemCount) {
                    mAnchorRightView.layoutParams.width = anchorViewMaxWidth
                }
            } else {
                // 靠最右侧
                result = parentWidth - rootWidth
                if (maxShowItem >= size - mHiddenItemCount) {
                    mAnchorLeftView.layoutParams.width = anchorViewMaxWidth
                }
            }
        } else {
            // 居中
            result = leftPosition
            // Centered on the anchor, the spare width is split evenly between the two spacers.
            if (maxShowItem >= size - mHiddenItemCount) {
                mAnchorLeftView.layoutParams.width = anchorViewMaxWidth / 2
                mAnchorRightView.layoutParams.width = anchorViewMaxWidth / 2
            }
        }
        return result
    }

    override fun onCalculateYPos(parentHeight: Int, rootHeight: Int, anchorRect: Rect, paddingVertical: Int, topFirst: Boolean): Int {
        val contentView = getRootView()!!
        val pointFourHundred = contentView.context.dip(280)
        val result: Int
        // Above is only possible when the anchor top leaves room for the bar plus padding. It is
        // then chosen if the space below is too short, or if topFirst and more than 280dp lies
        // below the anchor top, or if not topFirst and the anchor bottom is within 280dp of the
        // top.
        if (anchorRect.top > rootHeight + paddingVertical) {
            if (parentHeight - anchorRect.bottom <= rootHeight + paddingVertical ||
                topFirst && parentHeight - anchorRect.top > pointFourHundred ||
                !topFirst && anchorRect.bottom <= pointFourHundred) {
                // 下半区域成为了选中区域，显示在上面
                result = anchorRect.top - rootHeight
            } else {
                // 显示在被选中区域的下方
                result = anchorRect.bottom
            }
        } else {
            // 上半区域成为了选中区域，显示在下面
            result = anchorRect.bottom
        }
        // The submenu's gravity follows the chosen side. The cast requires the submenu's parent to
        // be a FrameLayout.
        if (result < anchorRect.top) {
            // 显示在文字上方，将子菜单放置在上方
            (mSubMenuContainer.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
        } else {
            // 显示在文字下方
            (mSubMenuContainer.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        }
        return result
    }

    /**
     * After the base preparation, the two flags are copied onto mWindow just before it is shown.
     */
    override fun preShow() {
        super.preShow()
        // 设置是否接受输入，即是否获取焦点。
        mWindow.isFocusable = isFocusable
        mWindow.isOutsideTouchable = isOutsideTouchable
    }

    override fun onMeasureForShow(): IntArray {
        val size = super.onMeasureForShow()
        val count = mReaderActionItems.size
        val max = maxShowItem
        // Case one: the visible items fit within both the cap and maxShowItem. No arrow is shown,
        // and the width covers all of them.
        if (count - mHiddenItemCount <= min(mShowItemsCount, max)) {
            size[0] = getShowItemsWidth(false)
            setCurrentStatus(QuickActionPopupViewAction.State.STATUS_NO_ARROW)
            return size
        }
        // Example: 8 visible items and mShowItemsCount 5. If maxShowItem is 10, then 10 >= 8, so
        // canShowAll is set and the full width is used. If maxShowItem is 6, the width is 5 items
        // plus the arrow.
        size[0] = if (max >= count - mHiddenItemCount) {
            canShowAll = true
            getShowItemsWidth(false)
        } else {
            canShowAll = false
            getShowItemsWidth(true)
        }
        // Arrowed layouts always start at RIGHT_ARROW. mTargetStatus records where scrolling
        // leads: NO_ARROW when everything fits, otherwise LEFT_ARROW.
        setCurrentStatus(QuickActionPopupViewAction.State.STATUS_RIGHT_ARROW)
        mTargetStatus = if (canShowAll) {
            QuickActionPopupViewAction.State.STATUS_NO_ARROW
        } else {
            QuickActionPopupViewAction.State.STATUS_LEFT_ARROW
        }
        return size
    }

    /**
     * Resets the hidden count and makes every tracked view visible again, so the next show starts
     * with all items.
     */
    override fun onDismiss() {
        mHiddenItemCount = 0
        val hiddenCount = mHiddenItems.size()
        for (i in 0 until hiddenCount) {
            val index = mHiddenItems.keyAt(i)
            mHiddenItems[index].visibility = View.VISIBLE
        }
        mHiddenItems.clear()
    }

    /**
     * Clearing the underline closes the whole toolbar.
     */
    override fun onClearUnderLine() {
        dismiss()
    }

    /**
     * 控制item view的隐藏状态.
     * @param actionId  按钮ID
     * @param toHide 是否需要隐藏
     */
    fun toggleItemViewHidden(actionId: Int, toHide: Boolean) {
        // An actionId with no registered view leaves everything unchanged.
        val itemView = mItemViews[actionId]
        if (itemView == null) {
            return
        }
        if (toHide) {
            // A view that is already GONE returns early, so repeated hide calls do not raise
            // mHiddenItemCount twice.
            if (itemView.visibility == View.GONE) {
                return
            }
            itemView.visibility = View.GONE
            if (mHiddenItems[actionId] == null) {
                mHiddenItems.append(actionId, itemView)
            }
            mHiddenItemCount++
        } else {
            // A view that is already visible returns early, so the count is not lowered below what
            // hiding raised.
            if (itemView.visibility == View.VISIBLE) {
                return
            }
            itemView.visibility = View.VISIBLE
            mHiddenItems.remove(actionId)
            mHiddenItemCount--
        }
    }
}
