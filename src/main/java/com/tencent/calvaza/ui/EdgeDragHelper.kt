/*
 * Detects a drag that begins near one edge of a view and forwards its scroll and release to a
 * Callback. shouldInterceptTouchEvent must see ACTION_DOWN first: it records the start point,
 * clears onEdgeDragged and feeds the event to the GestureDetector. On a later ACTION_MOVE past
 * touch slop, it classifies the edge and sets onEdgeDragged if that edge is tracked and
 * canDragEdge allows it. onTouchEvent feeds every non-DOWN event to the detector. The detector's
 * scroll and fling callbacks reach the Callback only while onEdgeDragged is set, and ACTION_UP or
 * ACTION_CANCEL also reports a release with zero velocity.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class EdgeDragHelper(private val view: View, val callback: Callback) {
    private var initialMotionX: Float = 0.toFloat()
    private var initialMotionY: Float = 0.toFloat()
    private var onEdgeDragged: Boolean = false

    private val context: Context = view.context
    /**
     * Holds the squared touch slop, so the move check can compare squared distances without a
     * square root.
     */
    private val touchSlopSquare: Int
    var edgeSize: Int
    var trackingEdges: Int
        set

    private val mGestureDetector: GestureDetector

    interface Callback {
        /**
         * 边际拉动拉动的回调
         * @param edges 边际的位置
         * @param distanceX
         * @param distanceY
         */
        fun onScroll(edges: Int, distanceX: Float, distanceY: Float)

        /**
         * 拉动结束时的回调
         * @param edges 边际的位置
         * @param xVelocity
         * @param yVelocity
         */
        fun onEdgeReleased(edges: Int, xVelocity: Float, yVelocity: Float)

        //是否可以拉动边缘
        fun canDragEdge(edge: Int): Boolean

    }

    /**
     * The edges are bit flags, so trackingEdges can OR several of them together; EDGE_ALL sets all
     * four bits.
     */
    companion object {
        const val EDGE_NONE = 0x00
        const val EDGE_LEFT = 0x01
        const val EDGE_RIGHT = 0x02
        const val EDGE_TOP = 0x04
        const val EDGE_BOTTOM = 0x08
        const val EDGE_ALL = 0x0F
    }

    init {
        val vc = ViewConfiguration.get(context)
        touchSlopSquare = vc.scaledTouchSlop * vc.scaledTouchSlop

        // Width in pixels of the strip along each edge where a drag may start; it defaults to the
        // platform edge slop.
        edgeSize = ViewConfiguration.get(context).scaledEdgeSlop
        // By default only drags from the right edge are tracked.
        trackingEdges = EDGE_RIGHT

        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Returning true tells the detector that the fling was consumed, but only during
                // an edge drag.
                return if (onEdgeDragged) {
                    callback.onEdgeReleased(trackingEdges, velocityX, velocityY)
                    true
                } else {
                    false
                }
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return if (onEdgeDragged) {
                    callback.onScroll(trackingEdges, distanceX, distanceY)
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * 获取触摸边界
     */
    private fun getTouchedEdge(event: MotionEvent): Int {
        // The dominant axis of the movement decides which edge is chosen: the drag must move away
        // from the edge it started at. E.g. with a view width of 1080 and an edgeSize of 24, a
        // start at x 1070 and a current x of 1040 gives x -30, which is EDGE_RIGHT; any other case
        // is EDGE_NONE.
        var touchedEdge = EDGE_NONE
        val x = event.x - initialMotionX
        val y = event.y - initialMotionY
        if (Math.abs(x) > Math.abs(y)) {
            if (x < 0 && initialMotionX >= view.width - edgeSize)
                touchedEdge = EDGE_RIGHT
            else if (x > 0 && initialMotionX < edgeSize)
                touchedEdge = EDGE_LEFT
        } else {
            if (y < 0 && initialMotionY >= view.height - edgeSize)
                touchedEdge = EDGE_BOTTOM
            else if (y > 0 && initialMotionY < edgeSize)
                touchedEdge = EDGE_TOP
        }
        return touchedEdge
    }

    /**
     * 拦截接触监听回调
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked

        // The detector gets ACTION_DOWN only from shouldInterceptTouchEvent, so that method must
        // see the down event before scroll and fling can be recognised here.
        if (action != MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(ev)
            if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && onEdgeDragged) {
                callback.onEdgeReleased(trackingEdges, 0f, 0f)
                onEdgeDragged = false
                // Returns true only when an edge drag ends; the flag is cleared so the next
                // gesture starts fresh.
                return true
            }
        }
        return false
    }

    /**
     * 事件拦截处理
     */
    fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                initialMotionX = ev.x
                initialMotionY = ev.y
                onEdgeDragged = false
                mGestureDetector.onTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - initialMotionX
                val dy = ev.y - initialMotionY
                // E.g. a slop of 8 gives a square of 64; dx 6 and dy 6 sum to 72, which passes.
                if (dx * dx + dy * dy >= touchSlopSquare) {
                    val touchedEdgeRegion = getTouchedEdge(ev)
                    // The infix and binds tighter than !=, so this tests whether the touched
                    // edge's bit is set in trackingEdges before asking the callback.
                    if (trackingEdges and touchedEdgeRegion != 0 &&
                            callback.canDragEdge(touchedEdgeRegion)) {
                        onEdgeDragged = true
                        return true
                    }
                }
            }
        }

        // Any other action, or a move that is not an edge drag, leaves the event to the view.
        return false
    }

}
