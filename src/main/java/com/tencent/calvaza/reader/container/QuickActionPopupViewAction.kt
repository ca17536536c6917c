/*
 * Shows a horizontally scrolling strip of quick action items, with a left and a right arrow panel
 * whose widths show which end of the strip is hidden. Items are inflated into mTrack in the order
 * they are added, kept in mReaderActionItems, and their views are indexed by actionId in
 * mItemViews so icons and titles can be changed later. Arrow clicks and drags that reach an edge
 * call goToNextState, which swaps mCurrentStatus and mTargetStatus through setCurrentStatus, or
 * collapses the anchor views once canShowAll is set. The implementing class supplies every view
 * and counter as a property, and clearItemViews resets the shared counters before the strip is
 * rebuilt.
 */
package com.tencent.calvaza.reader.container

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import com.tencent.qbar.R
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction.State.STATUS_LEFT_ARROW
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction.State.STATUS_NO_ARROW
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction.State.STATUS_RIGHT_ARROW
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction.State.STATUS_UNKNOWN
import com.tencent.calvaza.reader.container.view.ReaderActionItem
import com.tencent.calvaza.ui.WRObservableHorizontalScrollView
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.min
import kotlin.math.roundToInt
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding

interface QuickActionPopupViewAction : OnPluginOperator {
    /**
     * Does nothing when no view is registered for actionId; otherwise it rebuilds the icon the
     * same way addActionItem does, and an iconId of 0 hides the image.
     */
    override fun setItemIcon(actionId: Int, iconId: Int) {
        mItemViews[actionId]?.let {
            val imageView = it.findViewById<ImageView>(EinkR.id.iv_icon)
            if (iconId != 0) {
                val normalDrawable = Drawables.getDrawable(imageView.context, iconId)!!
                val pressDrawable = Drawables.getDrawable(imageView.context, iconId, android.R.color.white)
                // Disabled state shows the icon at half opacity
                val defaultDrawable = Drawables.getDrawable(imageView.context, iconId)!!.mutate().apply {
                    alpha = (0.5f * 255).roundToInt()
                }
                // A StateListDrawable uses the first entry that matches, so the disabled entry
                // must come before the pressed one, and the empty set, which matches any state,
                // must come last as the fallback.
                val stateDrawable = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), defaultDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), normalDrawable)
                }
                imageView.setImageDrawable(stateDrawable)
                imageView.visibility = VISIBLE
            } else {
                imageView.visibility = GONE
            }

            // Keeps the model in step with the view; only the first item with this actionId is
            // updated.
            for (item in mReaderActionItems) {
                if (item.actionId == actionId) {
                    item.iconId = iconId
                    break
                }
            }
        }
    }

    /**
     * Unlike addActionItem, a blank title here is set as is and does not hide the text view.
     */
    override fun setItemTitle(actionId: Int, title: String) {
        mItemViews[actionId]?.let {
            val tv = it.findViewById<TextView>(EinkR.id.tv_title)
            tv.text = title
            for (item in mReaderActionItems) {
                if (item.actionId == actionId) {
                    item.title = title
                    break
                }
            }
        }
    }

    fun initQuickActionEvent() {
        mScroller.overScrollMode = View.OVER_SCROLL_NEVER
        // Any horizontal scroll closes the sub menu
        mScroller.addOnScrollChangedListener { _, x, _, oldX, _ ->
            if (x - oldX != 0) {
                hideSubMenu()
            }
        }

        // Both arrows share one listener, so a click on either one toggles the state rather than
        // moving in a fixed direction.
        val mOnClickListener = View.OnClickListener { goToNextState() }
        mSelectArrowLeft.setOnClickListener(mOnClickListener)
        mSelectArrowRight.setOnClickListener(mOnClickListener)
        // On a drag that reaches the left edge while the left arrow shows, or the right end while
        // the right arrow shows, the state flips. mIsFromScrollTag is set only around that call so
        // setCurrentStatus animates the arrows instead of snapping them. Example: content 900
        // wide, scroller 600, scrollX 300 gives 900 <= 900, which counts as the right end.
        mScroller.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                if (mScroller.scrollX <= 0) {
                    if (mCurrentStatus == STATUS_LEFT_ARROW) {
                        mIsFromScrollTag = true
                        goToNextState()
                        mIsFromScrollTag = false
                    }
                } else {
                    if (mScroller.getChildAt(0).measuredWidth <= mScroller.width + mScroller.scrollX
                            && mCurrentStatus == STATUS_RIGHT_ARROW) {
                        mIsFromScrollTag = true
                        goToNextState()
                        mIsFromScrollTag = false
                    }
                }
            }
            // Returning false leaves the scroller to handle the touch as usual.
            false
        }

    }

    private fun hideSubMenu() {
        if (mSubMenuContainer.getVisibility() != GONE) {
            mSubMenuContainer.visibility = GONE
        }
    }


    /**
     * The title's string resource id is also used as the actionId, so two items built from the
     * same title resource share an id.
     */
    fun buildActionItem(context: Context, @StringRes titleId: Int, iconId: Int, isSticky: Boolean): ReaderActionItem {
        val item = ReaderActionItem()
        item.title = context.resources.getString(titleId)
        item.iconId = iconId
        item.actionId = titleId
        item.isSticky = isSticky
        return item
    }

    /**
     * A duplicate actionId replaces the earlier entry in mItemViews, so later icon and title
     * updates reach only the newest view, while both views stay in mTrack.
     */
    fun addActionItem(action: ReaderActionItem, itemClickListener: OnItemClickListener?) {
        mReaderActionItems.add(action)
        val title: String? = action.title

        @DrawableRes val iconId = action.iconId
        val view = createActionItemView()

        view.background = ContextCompat.getDrawable(view.context, R.drawable.eink_s_normal_bg_drawable)

        val iconImage = view.findViewById<ImageView>(EinkR.id.iv_icon)
        val tv = view.findViewById<TextView>(EinkR.id.tv_title)
        tv.textSize = 13F
        if (iconId != 0) {
            val normalDrawable = Drawables.getDrawable(iconImage.context, iconId)!!
            val pressDrawable = Drawables.getDrawable(iconImage.context, iconId, android.R.color.white)
            val defaultDrawable = Drawables.getDrawable(iconImage.context, iconId)!!.mutate().apply {
                alpha = (0.5f * 255).roundToInt()
            }
            val stateDrawable = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), defaultDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), normalDrawable)
            }
            iconImage?.setImageDrawable(stateDrawable)
            iconImage?.visibility = VISIBLE
        } else {
            iconImage?.visibility = GONE
        }
        // A null or blank title hides the text, leaving only the icon.
        if (title.isNullOrBlank()) {
            tv.visibility = GONE

        } else {
            tv.text = title
            tv.visibility = VISIBLE
        }

        // childPos is captured now and indexes mReaderActionItems when clicked; this works because
        // items and views are appended in the same order. isSticky is read at click time, so a
        // later change to the item still applies.
        val childPos = mChildPos
        val actionId = action.actionId
        view.setOnClickListener {
            itemClickListener?.onItemClick(it, actionId)
            if (!mReaderActionItems[childPos].isSticky) {
                itemClickListener?.dismiss()
            }
        }
        view.isFocusable = true
        view.isClickable = true
        // The first item gets left padding. Each later item gets right padding and clears it on
        // all views added before it, so only the last item keeps trailing padding. For example,
        // when the third item is added, items one and two end with right padding 0.
        if (mInsertPos == 0) {
            view.leftPadding = itemPadding
        } else {
            view.rightPadding = itemPadding
            mItemViews.forEach { _, itemView ->
                itemView.rightPadding = 0
            }
        }
        mItemViews.append(actionId, view)
        mTrack.addView(view, mInsertPos)

        mChildPos++
        mInsertPos++
        if (mChildPos >= min(mShowItemsCount, maxShowItem)) {
            mCurrentStatus = STATUS_RIGHT_ARROW
        }
    }

    fun createActionItemView(): View {
        return mInflater.inflate(EinkR.layout.quick_action_item_horizontal, mTrack, false)
    }

    /**
     * Must run before the strip is rebuilt so that mChildPos starts again at 0 and matches the
     * indices of the new item list.
     */
    fun clearItemViews() {
        mReaderActionItems.clear()
        mItemViews.clear()
        mTrack.removeAllViews()
        mChildPos = 0
        mInsertPos = 0
        mCurrentStatus = STATUS_NO_ARROW
        mTargetStatus = STATUS_UNKNOWN
        canShowAll = false
    }

    /**
     * dismiss is called after onItemClick only for items that are not sticky.
     */
    interface OnItemClickListener {
        fun onItemClick(v: View, actionId: Int)
        fun dismiss()
        fun hasUnderline(): Boolean {
            return false
        }
    }

    /**
     * STATUS_UNKNOWN is the target after a reset; passing it to setCurrentStatus leaves both arrow
     * widths unchanged.
     */
    enum class State {
        STATUS_NO_ARROW,
        STATUS_LEFT_ARROW,
        STATUS_RIGHT_ARROW,
        STATUS_UNKNOWN
    }

    override fun onBookMarkMake() {}

    override fun onShowDictionary() {}

    val maxShowItem: Int

    val mInflater: LayoutInflater

    var canShowAll: Boolean
    val mItemViews: SparseArray<View>
    var mChildPos: Int
    var mInsertPos: Int
    var mReaderActionItems: MutableList<ReaderActionItem>

    /**
     * The state that the next goToNextState switches to; each toggle stores the previous state
     * here.
     */
    var mTargetStatus: State
    var mCurrentStatus: State


    var itemPadding: Int
    var arrowWidth: Int

    var mHiddenItemCount: Int

    var mShowItemsCount: Int
    var mIsFromScrollTag: Boolean

    var mSelectArrowLeft: RelativeLayout
    var mSelectArrowRight: RelativeLayout
    var mTrack: ViewGroup
    var mScroller: WRObservableHorizontalScrollView
    var mSubMenuContainer: LinearLayout

    var mAnchorLeftView: View
    var mAnchorRightView: View

    /**
     * Animates each anchor view's width from its current layout width down to 0, skipping any
     * anchor that is already at 0.
     */
    private fun extend() {
        val arrowLeftWidth: Int = mAnchorLeftView.layoutParams.width
        val arrowRightWidth: Int = mAnchorRightView.layoutParams.width
        if (arrowLeftWidth > 0) {
            val leftAnimatorValue = ValueAnimator.ofInt(arrowLeftWidth, 0)
            leftAnimatorValue.addUpdateListener { animation ->
                mAnchorLeftView.layoutParams.width = animation.animatedValue as Int
                mAnchorLeftView.requestLayout()
            }
            leftAnimatorValue.start()
        }

        if (arrowRightWidth > 0) {
            val rightAnimatorValue = ValueAnimator.ofInt(arrowRightWidth, 0)
            rightAnimatorValue.addUpdateListener { animation ->
                mAnchorRightView.layoutParams.width = animation.animatedValue as Int
                mAnchorRightView.requestLayout()
            }
            rightAnimatorValue.start()
        }
    }

    /**
     * Swaps the states. For example, current RIGHT and target LEFT become current LEFT and target
     * RIGHT, and the next call swaps them back. With canShowAll set, the target keeps its value
     * and the anchors collapse instead.
     */
    private fun goToNextState() {
        val nowStatus = mCurrentStatus
        setCurrentStatus(mTargetStatus)
        if (!canShowAll) {
            mTargetStatus = nowStatus
        } else {
            extend()
        }
    }

    fun setCurrentStatus(currentStatus: State) {
        mCurrentStatus = currentStatus

        val lpLeft = mSelectArrowLeft.layoutParams as RelativeLayout.LayoutParams
        val lpRight = mSelectArrowRight.layoutParams as RelativeLayout.LayoutParams

        when (currentStatus) {
            STATUS_NO_ARROW -> {
                lpLeft.width = 0
                lpRight.width = 0
            }
            STATUS_LEFT_ARROW -> {
                // During a drag, only an arrow that is not yet at its target width is animated.
                // Outside a drag, the widths are set at once.
                if (mIsFromScrollTag) {
                    if (lpLeft.width == 0) {
                        startAnim(mSelectArrowLeft, 0, arrowWidth)
                    }
                    if (lpRight.width == arrowWidth) {
                        startAnim(mSelectArrowRight, arrowWidth, 0)
                    }
                } else {
                    lpLeft.width = arrowWidth
                    lpRight.width = 0
                }
                // Posted so that the scroll runs after layout has applied the new widths; showing
                // the left arrow means the strip scrolls to its right end.
                mScroller.post { mScroller.fullScroll(View.FOCUS_RIGHT) }
            }
            STATUS_RIGHT_ARROW -> {
                if (mIsFromScrollTag) {
                    if (lpLeft.width == arrowWidth) {
                        startAnim(mSelectArrowLeft, arrowWidth, 0)
                    }
                    if (lpRight.width == 0) {
                        startAnim(mSelectArrowRight, 0, arrowWidth)
                    }
                } else {
                    lpLeft.width = 0
                    lpRight.width = arrowWidth
                }
                mScroller.post { mScroller.fullScroll(View.FOCUS_LEFT) }
            }
            else -> {}
        }
        // Assigning the params back makes the views lay themselves out again with the new widths.
        mSelectArrowLeft.layoutParams = lpLeft
        mSelectArrowRight.layoutParams = lpRight

    }


    /**
     * Runs for 300 ms and reassigns the layout params on each frame so the width change is laid
     * out as it happens.
     */
    private fun startAnim(view: View, fromValue: Int, toValue: Int) {
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        ValueAnimator.ofInt(fromValue, toValue).apply {
            duration = 300
            addUpdateListener { animation ->
                layoutParams.width = animation.animatedValue as Int
                view.layoutParams = layoutParams
            }
        }.start()
    }
}
