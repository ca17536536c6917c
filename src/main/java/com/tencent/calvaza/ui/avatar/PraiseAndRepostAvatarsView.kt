/*
 * Shows a horizontal row of items, one CollapseAvatarsAddonView per ItemData, each given an icon,
 * a count text and a distinct user list. setData matches the child count to the data, parks
 * removed rows in a deque pool that getItemView reuses, then binds every row and requests a new
 * layout. onMeasure divides the content width evenly among the visible children, and onLayout
 * places the children left to right in slots of that width. A QMUILayoutHelper draws optional
 * dividers and a round border on top of the children. The cap on avatars per row is the screen
 * width divided by the avatar size, recomputed whenever the size or padding changes.
 */
package com.tencent.calvaza.ui.avatar

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.common.collect.Lists
import com.qmuiteam.qmui.layout.QMUILayoutHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.R
import java.util.ArrayDeque
import com.tencent.calvaza.ui.imgloader.ImageFetcher

/**
 * 评论卡片添加圆形头像间隔
 */

open class PraiseAndRepostAvatarsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ViewGroup(context, attrs) {

    companion object {
        /**
         * Adds three dimension resources and reads no instance state, so a caller can reserve the
         * height before any view exists.
         */
        fun getEstimatedHeight(context: Context): Int {
            return (context.resources.getDimensionPixelSize(R.dimen.avatar_size_medium) +
                    context.resources.getDimensionPixelSize(R.dimen.review_detail_praiseAndRepost_paddingTop) +
                    context.resources.getDimensionPixelSize(R.dimen.review_detail_praiseAndRepost_paddingBottom))
        }
    }


    /**
     * Screen width minus this view's horizontal padding, divided by mAvatarSize with integer
     * division; e.g. (1080 - 40) / 96 = 10. setData caps each row's avatar count with it.
     */
    private var mMaxAvatarCount = 0

    /**
     * Rows removed by detach wait here and are handed out again last-in-first-out by getItemView.
     */
    private val mCachePool: ArrayDeque<CollapseAvatarsAddonView> by lazy {
        ArrayDeque<CollapseAvatarsAddonView>()
    }

    /**
     * 头像之间的间距
     */
    private var mAvatarSpace = QMUIDisplayHelper.dp2px(context, 6)

    /**
     * 头像选取策略
     */
    private var mStrategy = 2

    /**
     * 头像大小
     */
    private var mAvatarSize = resources.getDimensionPixelSize(R.dimen.avatar_size_small)

    /**
     * 图标和信息之间的间距
     */
    private var mIconMarginRight = resources.getDimensionPixelSize(R.dimen.collapse_avatars_addon_icon_margin_right)

    /**
     * 和上面的头像之间的间距
     */
    private var mInfoMarginLeft = resources.getDimensionPixelSize(R.dimen.collapse_avatars_addon_info_margin_left)

    /**
     * Built from the same attrs as the view; its dividers and border are drawn in dispatchDraw.
     */
    private val mLayoutHelper = QMUILayoutHelper(context, attrs, 0, this)

    /**
     * When false, setData reverses each distinct user list before passing it on; it is read only
     * in setData, so a change shows on the next bind.
     */
    var fromOldToNew = true

    /**
     * One params instance is shared by every row added in setData; onMeasure sets the real widths.
     */
    private val mDefaultLayoutParam =  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)

    /**
     * Uses the padding known at construction; later padding changes go through the setPadding
     * override.
     */
    init {
        getMaxAvatarCount()
    }

    /**
     * Removes up to pCount children from the end and stops early when none are left; e.g. 5
     * children and detach(2) remove indices 4 and 3. Only CollapseAvatarsAddonView children are
     * pooled.
     */
    fun detach(pCount:Int) {
        var count = pCount
        while (childCount>0 && count >0){
            val child = getChildAt(childCount-1)
            if (child is CollapseAvatarsAddonView){
                mCachePool.push(child)
            }

            removeView(child)
            --count
        }

    }

    /**
     * Drawn after the children so dividers and border sit above them; the divider setters only
     * invalidate because drawing happens here.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mLayoutHelper.drawDividers(canvas, width, height)
        mLayoutHelper.dispatchRoundBorderDraw(canvas)
    }

    /**
     * Size, spacing and margins are reapplied on every call, so a pooled row picks up setter
     * changes made after it was detached.
     */
    fun getItemView(): CollapseAvatarsAddonView {
        val itemView = if (mCachePool.isEmpty()) {
            CollapseAvatarsAddonView(context)
        } else {
            mCachePool.pop()
        }
        itemView.setAvatarSize(mAvatarSize)
        itemView.setAvatarSpace(mAvatarSpace)
        itemView.setIconMarginRight(mIconMarginRight)
        itemView.setInfoMarginLeft(mInfoMarginLeft)
        return itemView
    }

    fun getMaxAvatarCount() {
        mMaxAvatarCount = (QMUIDisplayHelper.getScreenWidth(context) -
                paddingLeft -
                paddingRight) / mAvatarSize

    }

    /**
     * Slot width is the content width divided by the number of VISIBLE children; e.g. width 1000,
     * padding 20 + 20 and 2 visible give 480, so the second child starts at 20 + 480 = 500. GONE
     * children are skipped, and each child keeps its measured width, so it may be narrower than
     * its slot.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = childCount
        if (childCount <= 0) return
        var visibleChildCount = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val visibility = childView.visibility
            if (visibility == View.VISIBLE) {
                visibleChildCount++
            }
        }
        if (visibleChildCount == 0) return
        val childLeft = paddingLeft

        val childRight = right - left - paddingLeft - paddingRight
        val childTop = paddingTop
        val measureWidth = childRight / visibleChildCount

        var i =0
        var j = i
        while (j < childCount){
            val childView = getChildAt(j)
            val visibility = childView.visibility
            if (visibility != View.GONE) {
                val childWidth = childView.measuredWidth
                val childHeight = childView.measuredHeight
                val childViewLeft = childLeft + measureWidth * i
                val childViewRight = childViewLeft + childWidth
                val childViewTop = childTop
                val childViewBottom = childViewTop + childHeight
                childView.layout(childViewLeft, childViewTop, childViewRight, childViewBottom)

                i++
            }
            j++
        }

    }

    /**
     * Always takes the full spec width; the height is the tallest visible child plus vertical
     * padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        val measureHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        val childCount = childCount
        var visibleChildCount = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val visibility = childView.visibility
            if (visibility == View.VISIBLE) {
                visibleChildCount++
            }
        }
        if (visibleChildCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val childWidth = (measureWidth - paddingLeft - paddingRight) / visibleChildCount
        var childHeightSpec = heightMeasureSpec
        // With a bounded parent, children get AT_MOST the height left after padding; an
        // UNSPECIFIED spec is passed through unchanged.
        if (measureHeightMode != MeasureSpec.UNSPECIFIED) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                measureHeight - paddingTop - paddingBottom,
                MeasureSpec.AT_MOST
            )
        }
        var visibleChildIndex = 0
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val childVisibility = childView.visibility
            if (childVisibility != View.VISIBLE) continue
            val childMeasureWidth: Int
            if (visibleChildIndex == i) {
                childMeasureWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
            } else {
                childMeasureWidth = MeasureSpec.makeMeasureSpec(
                    childWidth - mAvatarSpace,
                    MeasureSpec.EXACTLY
                )
            }
            visibleChildIndex++
            childView.measure(childMeasureWidth, childHeightSpec)
            // The row is told the slot width as its avatar limit and measured a second time so its
            // size reflects that limit.
            if (childView is CollapseAvatarsAddonView) {
                childView.setAvatarsViewMaxWidth(childWidth)
                childView.measure(childMeasureWidth, childHeightSpec)
            }
            maxChildHeight = Math.max(maxChildHeight, childView.measuredHeight)
        }
        setMeasuredDimension(measureWidth, maxChildHeight + paddingTop + paddingBottom)
    }

    fun onlyShowBottomDivider(
        bottomInsetLeft: Int, bottomInsetRight: Int, bottomDividerHeight: Int,
        bottomDividerColor: Int
    ) {
        mLayoutHelper.onlyShowBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor)
        invalidate()
    }

    fun onlyShowTopDivider(
        topInsetLeft: Int, topInsetRight: Int, topDividerHeight: Int,
        topDividerColor: Int
    ) {
        mLayoutHelper.onlyShowTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor)
        invalidate()
    }

    /**
     * Rows already attached keep their size; only rows handed out later by getItemView get the new
     * value.
     */
    fun setAvatarSize(avatarSize: Int) {
        mAvatarSize = avatarSize
        getMaxAvatarCount()
    }

    fun setAvatarSpace(avatarSpace: Int) {
        mAvatarSpace = avatarSpace
    }

    /**
     * The call form that hands over the caller's image fetcher: the avatar views load their pictures
     * themselves, so only the rows count.
     */
    fun setData(itemData: List<ItemData>?, imageFetcher: ImageFetcher?) {
        // A null list stays null, and the other overload treats it as empty.
        setData(itemData?.toMutableList())
    }

    fun setData(itemData: MutableList<ItemData>?) {

        // A null list empties the view: every child is detached.
        val itemList = itemData ?: Lists.newArrayList()

        val dataCount = itemList.size
        val childCount = childCount
        if (childCount > dataCount) {
            detach(childCount - dataCount)

        } else if (childCount < dataCount) {
            for (i in 0 until dataCount - childCount) {
                addView(getItemView(), mDefaultLayoutParam)
            }
        }
        for (i in 0 until dataCount) {
            // The cast holds because setData adds only rows from getItemView.
            val itemView = getChildAt(i) as CollapseAvatarsAddonView
            val dataItem = itemList.get(i)
            val dataItemUserCount = dataItem.userCount
            val dataItemUserList = dataItem.users
            // Duplicates are dropped by User equality before counting.
            val dataItemUserDistinctList = dataItemUserList?.distinct()
            val dataItemUserDistinctCount = dataItemUserDistinctList?.size ?: 0
            // A row is hidden only when both the total count and the distinct list are empty; GONE
            // rows take no slot.
            if (dataItem.userCount == 0 && dataItemUserDistinctCount == 0) {
                itemView.visibility = View.GONE
            } else {
                itemView.visibility = View.VISIBLE
                itemView.setIcon(dataItem.icon)
                // The "more" format is used when the list shows only part of the total; e.g.
                // userCount 12 with 5 distinct users uses infoMoreFormat with 12, while 12 users
                // or no list uses infoFormat.
                if (dataItemUserDistinctCount > 0 && dataItemUserDistinctCount < dataItemUserCount) {
                    itemView.setInfo(String.format(dataItem.infoMoreFormat, dataItemUserCount))
                } else {
                    itemView.setInfo(String.format(dataItem.infoFormat, dataItemUserCount))
                }
                // Without avatars there is nothing to the left of the text to space from.
                itemView.setInfoMarginLeft(if (dataItemUserDistinctCount > 0) mInfoMarginLeft else 0)
                // Smaller of the item's own cap and the screen-based cap; with the default
                // Int.MAX_VALUE the screen cap wins, e.g. 10.
                val avatarsCount = Math.min(dataItem.maxShowCount, mMaxAvatarCount)
                itemView.setAvatars(if(fromOldToNew) dataItemUserDistinctList else dataItemUserDistinctList?.reversed(), avatarsCount)
                itemView.setStrategy(mStrategy)
                val dataItemOnClickListener = dataItem.onClickListener
                // A null listener leaves whatever listener a recycled row already carries.
                if (dataItemOnClickListener != null) {
                    itemView.setOnClickListener(dataItemOnClickListener)
                }
                // The row reports a count, and the format is chosen again from that count instead
                // of the distinct count; e.g. 6 reported of 10 users gives infoMoreFormat. Both
                // texts can change width, hence the new layout.
                itemView.setDrawCountChangeListener {
                    if (it > 0 && it < dataItemUserCount) {
                        itemView.setInfo(String.format(dataItem.infoMoreFormat, dataItemUserCount))
                    } else {
                        itemView.setInfo(String.format(dataItem.infoFormat, dataItemUserCount))
                    }
                    requestLayout()
                    invalidate()
                }
            }
        }
        requestLayout()
        invalidate()
    }

    fun setIconMarginRight(iconMarginRight: Int) {
        mIconMarginRight = iconMarginRight
    }

    fun setInfoMarginLeft(infoMarginLeft:Int) {
        mInfoMarginLeft = infoMarginLeft
    }

    /**
     * Keeps mMaxAvatarCount in step with the new horizontal padding; rows already bound keep their
     * old cap until the next setData.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        getMaxAvatarCount()
    }

    /**
     * One row's content: an icon resource, two format strings each filled with userCount, the
     * users to show, the total count, and an optional per-row avatar cap.
     */
    class ItemData @JvmOverloads constructor(
        val icon: Int,
        val infoFormat: String,
        val infoMoreFormat: String,
        val users : List<User>?,
        val userCount: Int,
        val maxShowCount :Int = Int.MAX_VALUE
    ) {
        /**
         * Set after construction; setData applies it only when it is non-null.
         */
        var onClickListener: View.OnClickListener? = null
    }

}
