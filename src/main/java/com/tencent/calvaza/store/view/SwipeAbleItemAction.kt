/*
 * Gives a list item a swipe-left-to-dismiss gesture, as an interface whose default methods run on
 * state the implementer holds in properties. insertBefore builds a grey backing layer with a
 * right-aligned action label, and initSwipAble installs the item view as its own touch listener.
 * onTouch tracks raw coordinates in motionEventInfo; once horizontal travel passes swipeSlop it
 * claims the gesture, moving bookItemGroup with handleActionMove and settling it with
 * handleActionUp. The boolean flags are shared with the end actions of 300 ms animations, and
 * resetSwipe returns both layers and all flags to rest without animating.
 */
package com.tencent.calvaza.store.view

import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.home.discover.view.MotionEventInfo
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

interface SwipeAbleItemAction : View.OnTouchListener, AnkoLogger {
    var view: ViewGroup
    /**
     * 是否打开侧滑删除操作
     */
    var isEnableSwipeDelete : Boolean
    //  深色的触发阈值
    val deleteThorValue: Float
    /**
     * Pixels of horizontal travel from the touch-down point that onTouch needs before it takes
     * over the gesture.
     */
    val swipeSlop: Int

    /**
     * When null, every listener callback in these methods is skipped.
     */
    var mListener: Listener?
    var enableScaleAbleAnimate: Boolean

    var motionEventInfo: MotionEventInfo
    var bookItemGroup: ViewGroup
    /**
     * Assigned by insertBefore; it rests at translationX equal to its width and is revealed at 0.
     */
    var actionView: TextView
    var slideViewGroup: ViewGroup

    //  深色滑动压过了
    var isInLeftReach: Boolean
    /**
     * True only while the matching animation runs; the start action sets it and the end action
     * clears it.
     */
    var isInLeftReachAnimate: Boolean
    var isInRightReachAnimate: Boolean
    //  是否将纳入手指的处理中
    var isInMove: Boolean  // from onTouch

    // is in reset animate
    var isInResetAnimate: Boolean

    /**
     * 处理touch 为move是的操作
     */
    fun handleActionMove() {
        // moveByHor is the change since the previous move event, so translation accumulates: at
        // -50 with a delta of -10 the item goes to -60. Positive results are ignored, so the item
        // never moves right of rest.
        val translationX = bookItemGroup.translationX + motionEventInfo.moveByHor
        info {
            "SwipeAbleItemAction: MoveBy: ${motionEventInfo.moveByHor}, tranX: $translationX"
        }
        //  保证不能像右移动
        if (translationX <= 0) {
            bookItemGroup.translationX = translationX
            // Fires on every applied move event, not just the first.
            mListener?.onStartMove(view)

            // The snap-back line sits 20dp inside the reach line, giving hysteresis. With width
            // 1000, deleteThorValue 0.5 and 20dp = 60px, the label pins at 500 and only springs
            // back under 440. Otherwise the label trails the finger, clamped so it never goes left
            // of 0.
            if (Math.abs(bookItemGroup.translationX) <= view.width * deleteThorValue - view.context.dip(20)
                    && !isInRightReachAnimate
                    && isInLeftReach) {

                //  如果不在触及浅色线 且上次是深色位置，那么触发深色回弹动画
                actionView.animate().translationX(0f)
                        .setDuration(300)
                        .withEndAction { isInRightReachAnimate = false;isInLeftReach = false }
                        .withStartAction { isInRightReachAnimate = true }
                        .start()
            } else if (isInLeftReach) {
                // While reached, the label stays on the item's right edge: item at -600 with a
                // 200px label puts the label at -400.
                actionView.translationX = bookItemGroup.translationX + actionView.width
            } else if (Math.abs(bookItemGroup.translationX) >= view.width * deleteThorValue
                    && !isInLeftReachAnimate) {
                //  如果手指推动中，推动过了阈值，但并不在阈值到达动画中，那么触发进入阈值的动画
                actionView.animate().translationX(bookItemGroup.translationX + actionView.width)
                        .setDuration(300)
                        .withEndAction { isInLeftReachAnimate = false;isInLeftReach = true }
                        .withStartAction { isInLeftReachAnimate = true }
                        .start()
            } else {
                //  否则只需要随着手指滑动，但不超过 actionView 的宽度
                actionView.translationX = actionView.width + Math.max(-actionView.width.toFloat(), translationX)
            }
        }
    }

    /**
     * swipe Aciton 抬起的状态，需要处理 item 以及 item Delete Action
     */
    fun handleActionUp() {
        // The label stays disabled while it settles; only the end action below can enable it
        // again.
        actionView.isEnabled = false
        isInLeftReach = false
        // The item must be past the negative threshold, e.g. left of -500 for width 1000 and 0.5.
        if (bookItemGroup.translationX < -view.width * deleteThorValue) {
            // Delete Action
            view.let {
                // pivotY was set to 0 in initSwipAble, so the collapse shrinks toward the top
                // edge.
                if (enableScaleAbleAnimate) {
                    it.animate().alpha(0.0f).scaleY(0.0f).setDuration(300).start()
                }
            }

            bookItemGroup.animate()
                    .translationX(-view.width.toFloat()).setDuration(300).start()
            // Both callbacks fire at once, before the slide-out animation ends.
            onDeleteItem(view)
            mListener?.onRemoveFromSight(view)
        } else {
            // 如果只移动的程度不够，需要使item回到初始状态

            val reachActionWidth = if (bookItemGroup.translationX < -actionView.width) {

                -actionView.width.toFloat()
            } else {
                0f
            }
            // Dragged past the label width the item settles open at minus that width, otherwise
            // closed: with a 200px label, -250 settles at -200 and -150 settles at 0.
            bookItemGroup.animate().translationX(reachActionWidth)
                    .setDuration(300).start()

            // The label moves opposite to the item, to 0 when open and to its width when closed.
            actionView.animate()
                    .translationX(if (reachActionWidth == 0.0f) actionView.width.toFloat() else 0f)
                    .withEndAction { actionView.isEnabled = actionView.translationX == 0f
                        // Enabled only when fully revealed, so a tap reaches it only in the open
                        // state; the listener learns which state was reached.
                        if (actionView.translationX == 0.0f) {
                            mListener?.onRemainToSight(view)
                        } else {
                            mListener?.onRemoveFromSight(view)
                        }
                    }
                    .setDuration(300).start()
        }
    }

    fun initSwipAble() {
        view.isFocusable = true
        view.setOnTouchListener(this)
        // Scaling pivots on the top edge during the delete collapse.
        view.pivotY = 0.0f
        motionEventInfo = MotionEventInfo()
    }

    fun insertBefore(viewGroup: FrameLayout) {
        // Grey layer seen behind the item as it slides away.
        viewGroup.backgroundColor = Color.parseColor("#C7C7CC")

        viewGroup.apply {
            relativeLayout {

                actionView = ankoView({ WRTextView(it) }, 0) {

                    val padding = dip(20)
                    setPadding(padding, 0, padding, 0)
                    gravity = Gravity.CENTER_VERTICAL
                    text = "不感兴趣"
                    textColor = ContextCompat.getColor(context, R.color.config_color_white)
                    textSize = 15f
                    // Starts disabled; only animation end actions enable it, and only once it sits
                    // at 0.
                    isEnabled = false

                    // A tap only notifies the listener; no animation or onRemoveFromSight happens
                    // here.
                    onClick {
                        onDeleteItem(view)
                    }
                }.lparams(width = wrapContent, height = matchParent) {
                    alignParentRight()
                }
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }.apply {
                // The built layer is kept in slideViewGroup for implementers.
                slideViewGroup = this
            }
        }
    }

    private fun onDeleteItem(view: View) {
        mListener?.onDeleteItem(view)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        info {
            "BookItemSwipeAction: ${event.action}"
        }
        // Returning false lets the view handle touches as usual.
        if (!isEnableSwipeDelete) {
            return false
        }
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {

                // Down sets both the start point and the last move point, so the first move delta
                // is measured from here.
                motionEventInfo.updateTouchPoint(event.rawX.toInt(), event.rawY.toInt())
                motionEventInfo.updateTouchMovePoint(event.rawX.toInt(), event.rawY.toInt())
                isInMove = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Must read movePoint before the next line overwrites it, or every delta would be
                // zero.
                motionEventInfo.updateMoveBy(event.rawX - motionEventInfo.movePoint.x)
                motionEventInfo.updateTouchMovePoint(event.rawX.toInt(), event.rawY.toInt())
                motionEventInfo.updateMoveDistance(event.rawX - motionEventInfo.touchPoint.x,
                        event.rawY - motionEventInfo.touchPoint.y)
                info {
                    "BookItemSwipeAction: swipeSlop: $swipeSlop"
                }
                // Once claimed, the gesture stays claimed until up or cancel.
                if (!isInMove && Math.abs(motionEventInfo.moveDistanceHor) > swipeSlop && shouldInterceptEventWhenCondReached(event)) {
                    isInMove = true
                }
                if (isInMove) {

                    info {
                        "BookItemSwipeAction: moveDistance: ${Math.abs(motionEventInfo.moveDistanceHor)}"
                    }

                    // Keeps the parent from taking the gesture back, e.g. for scrolling.
                    QMUIViewHelper.safeRequestDisallowInterceptTouchEvent(v, true)
                    handleActionMove()
                    mListener?.onMove()

                    isInMove = true
                    /**
                     * dispatch the clone event for make sure the selected layer not stayed in pressed-state
                     */
                    val clone = MotionEvent.obtain(event)
                    // A cancel copy sent to the view clears its pressed state; the original event
                    // is consumed.
                    clone.action = MotionEvent.ACTION_CANCEL
                    view.onTouchEvent(clone)
                    clone.recycle()
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                // An up without a claimed swipe returns false, so an ordinary click still goes
                // through.
                if (isInMove) {
                    // Releases the parent's interception lock before the item settles.
                    QMUIViewHelper.safeRequestDisallowInterceptTouchEvent(v, false)
                    handleActionUp()
                    isInMove = false
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                if (isInMove) {
                    // A cancelled gesture always slides closed and never deletes.
                    resetWithAnimate()
                    isInMove = false
                    return true
                }
            }

        }
        return false
    }

    fun resetSwipe() {
        // Resets at once with no animation, so running animation end actions can still change the
        // label state afterwards.
        bookItemGroup.translationX = 0f
        view.translationX = 0f
        view.translationY = 0f
        view.alpha = 1f
        view.scaleY = 1f
        actionView.isEnabled = false
        isInLeftReachAnimate = false
        isInRightReachAnimate = false
        isInLeftReach = false

        view.requestLayout()
    }

    fun resetWithAnimate() {
        // Does nothing when already at rest; isInResetAnimate stays true until the label animation
        // ends.
        if (bookItemGroup.translationX != 0f) {
            isInResetAnimate = true
            bookItemGroup.animate().translationX(0.0f).setDuration(300).start()
            actionView.animate().translationX(actionView.width.toFloat())
                    .withEndAction { actionView.isEnabled = actionView.translationX == 0f;isInResetAnimate=false }
                    .setDuration(300).start()
        }
    }

    /**
     * 触发条件已决的prop, 们更建议使用module 级别的前置条件已决prop决定是否
     * 拦截事件，而非这里做event 拦截
     */
    fun shouldInterceptEventWhenCondReached(event: MotionEvent): Boolean {
        // Always true here; implementers may override it to refuse a swipe after the slop is
        // passed.
        return true
    }

    /**
     * Callbacks for a host that tracks which items are open, removed or being dragged.
     */
    interface Listener {
        fun onRemoveFromSight(view: View) // item 移除

        fun onRemainToSight(view: View) // item 回弹

        fun onDeleteItem(view: View) // 触发删除逻辑

        fun onStartMove(view: View) // 触发移动逻辑

        fun onMove() // 移动中
    }
}
