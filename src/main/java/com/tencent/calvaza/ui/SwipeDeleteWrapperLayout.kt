/*
 * Wraps a content row in a ConstraintLayout with an action strip sitting behind it, and drives a
 * horizontal swipe that reveals the strip. The constructor gives the content an id, builds the
 * strip around a single label, and constrains the strip to the content's bounds.
 * onInterceptTouchEvent records the gesture in motionEventInfo. Once the horizontal drag passes
 * the touch slop and the interface's check agrees, it takes over the touch stream and hands moves
 * and the release to the SwipeAbleItemAction handlers. A click on the label reports view through
 * mListener.onDeleteItem.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.home.discover.view.MotionEventInfo
import com.tencent.calvaza.store.view.SwipeAbleItemAction
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import org.jetbrains.anko._FrameLayout

open class SwipeDeleteWrapperLayout(context: Context, contentView: ViewGroup): WRConstraintLayout(context), SwipeAbleItemAction {
    override var mListener: SwipeAbleItemAction.Listener? = null
    override lateinit var actionView: TextView
    override lateinit var slideViewGroup: ViewGroup
    override lateinit var bookItemGroup: ViewGroup
    override var view: ViewGroup = this

    override var enableScaleAbleAnimate = true

    override val deleteThorValue: Float = 0.5F
    override lateinit var motionEventInfo: MotionEventInfo
    /**
     * Density-scaled touch slop from ViewConfiguration; a horizontal drag must exceed it before a
     * swipe can start.
     */
    final override val swipeSlop: Int
    override var isEnableSwipeDelete: Boolean = true
    
    override var isInMove: Boolean = false
    override var isInLeftReach: Boolean = false
    override var isInResetAnimate: Boolean = false
    override var isInLeftReachAnimate: Boolean = false
    override var isInRightReachAnimate: Boolean = false

    init {
        val vc = ViewConfiguration.get(context)
        swipeSlop = vc.scaledTouchSlop
        // This runs before bookItemGroup, actionView and slideViewGroup are assigned, so those
        // lateinit properties are still unset while it executes.
        initSwipAble()

        // The content needs an id here because the action strip's constraints below refer to it.
        contentView.id = p.a()
        bookItemGroup = contentView

        setBackgroundColor(0xFFC7C7CC.toInt())

        val actionLayout = _FrameLayout(context)
        val actionTextView = WRTextView(actionLayout.context).apply {
            val padding = h.b(getContext(), 20)
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER_VERTICAL
            text = "不感兴趣"
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_white))
            textSize = 15f
            // The label starts disabled. Its click handler passes view, which defaults to this
            // layout, to the listener.
            isEnabled = false

            onClick {
                mListener?.onDeleteItem(view)
            }
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
        }
        actionLayout.addView(actionTextView)
        actionView = actionTextView
        slideViewGroup = actionLayout

        // Size 0 with all four edges bound to the content makes the strip exactly cover the
        // content's area. It is added first, so the content draws on top and hides it until slid
        // aside.
        addView(slideViewGroup, ConstraintLayout.LayoutParams(0, 0).apply {
            leftToLeft = contentView.id
            rightToRight = contentView.id
            topToTop = contentView.id
            bottomToBottom = contentView.id
        })
        
        // Constraint value 0 is ConstraintLayout's parent id, so the content spans the full width,
        // is pinned to the top, and its wrapped height sets this layout's height.
        addView(contentView, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = 0
            topToTop = 0
            rightToRight = 0
        })

    }

    /**
     * Returns true only while a swipe is active, which takes the gesture away from the children.
     * In every other case, and always when swiping is disabled, the children keep their touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {

        if (!isEnableSwipeDelete) {
            return false
        }

        when (event.action) {
            // DOWN starts a new gesture: both the origin and the last move point are set to this
            // touch, and the previous swipe flag is cleared.
            MotionEvent.ACTION_DOWN -> {
                motionEventInfo.updateTouchPoint(event.rawX.toInt(), event.rawY.toInt())
                motionEventInfo.updateTouchMovePoint(event.rawX.toInt(), event.rawY.toInt())
                isInMove = false
            }
            MotionEvent.ACTION_MOVE -> {
                val lastX = motionEventInfo.movePoint.x
                // The step is computed from the previous move point before the next line
                // overwrites it. For example, a last x of 300 and a raw x of 290 give moveBy -10.
                motionEventInfo.updateMoveBy(event.rawX - lastX)
                motionEventInfo.updateTouchMovePoint(event.rawX.toInt(), event.rawY.toInt())
                // This is the total distance from the DOWN point. DOWN at x 300 and now 270 gives
                // -30; with a slop of 24, its absolute value of 30 passes the check below.
                motionEventInfo.updateMoveDistance(event.rawX - motionEventInfo.touchPoint.x, event.rawY - motionEventInfo.touchPoint.y)

                org.jetbrains.anko.h.a(this, "BookItemSwipeAction: swipeSlop: ${swipeSlop}")
                // The check is made only until the swipe starts; once isInMove is true, later
                // moves go straight to the handling below.
                if (!isInMove && Math.abs(motionEventInfo.moveDistanceHor) > swipeSlop) {
                    if (shouldInterceptEventWhenCondReached(event)) { // 左滑大于？进行滑动事件拦截
                        isInMove = true
                    }
                }
                if (isInMove) {

                    org.jetbrains.anko.h.a(this, "BookItemSwipeAction: moveDistance: ${Math.abs(motionEventInfo.moveDistanceHor)}")

                    p.a(this, true)
                    handleActionMove()

                    mListener?.onMove()

                    // 滑动事件拦截：event.action = MotionEvent.ACTION_CANCEL
                    val cancelEvent = MotionEvent.obtain(event)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL
                    view.onTouchEvent(cancelEvent)
                    // The copy comes from MotionEvent.obtain's shared pool, so it is recycled once
                    // view has handled it. The original event is left untouched.
                    cancelEvent.recycle()

                    // Returning true makes the framework cancel the child's touch and route the
                    // rest of the gesture to this layout.
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Only an active swipe consumes the release; a plain tap falls through to the
                // child.
                if (isInMove) {
                    p.a(this, false)
                    handleActionUp()
                    return true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled swipe is animated back to its rest position instead of being settled
                // by handleActionUp.
                if (isInMove) {
                    resetWithAnimate()
                    isInMove = false
                    return true
                }
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Each override from here down only calls the SwipeAbleItemAction default, so the swipe
     * behavior comes from the interface.
     */
    override val loggerTag: String
        get() = super.loggerTag

    override fun handleActionMove() {
        super.handleActionMove()
    }

    override fun handleActionUp() {
        super.handleActionUp()
    }

    override fun initSwipAble() {
        super.initSwipAble()
    }

    override fun insertBefore(viewGroup: FrameLayout) {
        super.insertBefore(viewGroup)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return super.onTouch(v, event)
    }

    override fun resetSwipe() {
        super.resetSwipe()
    }

    override fun resetWithAnimate() {
        super.resetWithAnimate()
    }

    override fun shouldInterceptEventWhenCondReached(event: MotionEvent): Boolean {
        return super.shouldInterceptEventWhenCondReached(event)
    }
}
