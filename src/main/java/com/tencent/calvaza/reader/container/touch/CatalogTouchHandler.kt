/*
 * Routes touches while a catalog panel is open, deciding between the catalog view itself and a
 * ReaderGestureDetector. Events go to the catalog view first, translated into its coordinates. The
 * detector takes over in two cases: a move past the touch slop is mostly horizontal and the
 * catalog cannot scroll that way, or the catalog reports handledTouchEvent() == 2. Then a
 * synthetic cancel goes to the catalog and the rest of the gesture goes to the detector. While
 * ownership is undecided a copy of the DOWN is held, so the detector can replay it when it takes
 * over. The takeover flag resets on UP or CANCEL.
 */
package com.tencent.calvaza.reader.container.touch

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import kotlin.math.abs

class CatalogTouchHandler(private val readerLayout: ViewGroup,
                          private val catalogContainer: CatalogContainer, readerGesture: ReaderGestureDetector.ReaderGesture) : TouchInterface {
    private val mGestureDetector: ReaderGestureDetector

    /**
     * A catalog that closes on a tap beside it: a tap that reaches the detector outside the
     * catalog's horizontal extent calls [closeCatalog] (taps on the catalog are its own).
     */
    constructor(readerLayout: ViewGroup, catalogContainer: CatalogContainer, closeCatalog: () -> Unit) :
            this(readerLayout, catalogContainer, object : ReaderGestureDetector.ReaderGesture() {
                override fun onClick(ev: MotionEvent): Boolean {
                    val catalogView = catalogContainer as? View
                    // Compares the event x with the catalog's x to x + width; a container that is
                    // not a View always counts as outside.
                    if (catalogView == null || ev.x < catalogView.x || ev.x > catalogView.x + catalogView.width) {
                        closeCatalog()
                    }
                    return true
                }
            })

    private var mInitialMotionX = 0F
    private var mInitialMotionY = 0F
    //记录当前 touch 是否已移动超过 touchSlop
    private var mPassedTouchSlop = false
    private val mTouchSlopSquare: Int
    /**
     * 0 means undecided and 1 means the detector owns the current gesture; the value 2 only makes
     * onLogicTouchEvent drop a held DOWN.
     */
    private var hasInterceptCatalogTouchEvent = 0
    /**
     * Owned copy of an undecided gesture's DOWN, recycled once replayed or dropped; while it is
     * set, interceptTouch does not consult the detector.
     */
    private var delayCatalogDownEvent: MotionEvent? = null

    private fun cancelChildViewTouch(child: View) {
        // The synthetic cancel makes the catalog drop its own gesture state, then the held DOWN is
        // replayed so the detector sees the gesture start before the moves that follow.
        val now = SystemClock.uptimeMillis()
        val cancelEvent = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
        child.dispatchTouchEvent(cancelEvent)
        cancelEvent.recycle()
        delayCatalogDownEvent?.let {
            //完成未分发的down事件
            mGestureDetector.onLogicTouchEvent(it)
            it.recycle()
            delayCatalogDownEvent = null
        }
    }

    init {
        mGestureDetector = ReaderGestureDetector(readerLayout.context, "CatalogTouchHandler")
        val viewConfiguration = ViewConfiguration.get(readerLayout.context)
        val touchSlop = viewConfiguration.scaledTouchSlop
        // Kept squared so moves compare squared distances without a square root; a slop of 8 gives
        // 64, so a move of (6, 6) with 72 passes.
        mTouchSlopSquare = touchSlop * touchSlop
        mGestureDetector.setReaderGesture(readerGesture)
    }

    override fun cancel() {
        mGestureDetector.cancel()
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        // While the catalog is open every event is intercepted; otherwise the detector decides,
        // except while a held DOWN is pending.
        return catalogContainer.isCatalogOpen() || (delayCatalogDownEvent == null && mGestureDetector.interceptTouch(ev))
    }

    /**
     * 目录打开时处理触摸：先分发给目录 View，横向滑动或目录要求拦截时取消子 View 的触摸，交由手势处理。
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        val catalogView = catalogContainer as View
        if (!catalogContainer.isCatalogOpen()) {
            return false
        }

        with(ev) {
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mInitialMotionX = x
                    mInitialMotionY = y
                    mPassedTouchSlop = false
                }
                // The slop check runs only until the first move that passes it in each gesture.
                MotionEvent.ACTION_MOVE -> if (!mPassedTouchSlop) {
                    val offsetX = x - mInitialMotionX
                    val offsetY = y - mInitialMotionY
                    val distance = offsetX * offsetX + offsetY * offsetY
                    if (distance >= mTouchSlopSquare) {
                        mPassedTouchSlop = true
                    }
                    // Takes over only if the catalog cannot scroll toward offsetX and the motion
                    // is mostly horizontal: an offset of (30, 10) switches to the detector, while
                    // (10, 30) stays with the catalog.
                    if (mPassedTouchSlop && !catalogContainer.canChildScrollHorizontally(offsetX.toInt())) {
                        if (abs(offsetX) > abs(offsetY)) {
                            hasInterceptCatalogTouchEvent = 1
                            //标记为已拦截，后续事件交给手势处理
                            cancelChildViewTouch(catalogView)
                        }
                    }
                }
            }
        }

        // The catalog can also hand the gesture over by reporting 2, but only once per gesture.
        if (catalogContainer.handledTouchEvent() == 2 && hasInterceptCatalogTouchEvent == 0) {
            hasInterceptCatalogTouchEvent = 1
            cancelChildViewTouch(catalogView)
        }
        return (if (hasInterceptCatalogTouchEvent == 1) {
            mGestureDetector.onLogicTouchEvent(ev)
        } else {
            when (hasInterceptCatalogTouchEvent) {
                2 -> delayCatalogDownEvent?.also {
                    it.recycle()
                    delayCatalogDownEvent = null
                }
                0 -> {
                    // Uses action rather than actionMasked, so only a first-pointer DOWN is held.
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        delayCatalogDownEvent = MotionEvent.obtain(ev)
                    }
                }
            }
            //分发给目录 View，坐标转换到目录的坐标系
            var target = false
            val newMotionEvent = MotionEvent.obtain(ev)
            // Shifts from reader-layout coordinates, scroll included, into the catalog's local
            // space: with scrollX 0 and catalog left 100, x 150 becomes 50.
            newMotionEvent.offsetLocation((readerLayout.scrollX - catalogView.left).toFloat(),
                    (readerLayout.scrollY - catalogView.top).toFloat())
            target = catalogView.dispatchTouchEvent(newMotionEvent)

            // When the catalog declines the event, the detector gets it directly and any held DOWN
            // copy is dropped.
            if (!target) {
                target = mGestureDetector.onLogicTouchEvent(ev)
                delayCatalogDownEvent?.also {
                    it.recycle()
                    delayCatalogDownEvent = null
                }
            }
            newMotionEvent.recycle()
            target
        }).also {
            // Resets after the result is computed, so the last event of the gesture is still
            // routed by the old owner.
            if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                hasInterceptCatalogTouchEvent = 0
            }
        }
    }


}
