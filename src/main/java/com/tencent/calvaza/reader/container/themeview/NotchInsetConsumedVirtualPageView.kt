/*
 * A base page view whose touch input goes through onLogicTouchEvent instead of the normal
 * dispatch. Events reach the children first through the superclass dispatch, then reach a
 * TouchHandler whose only candidate is a ReaderGestureDetector that reports clicks to
 * interceptClick. The view remembers the DOWN x position and whether the children handled the last
 * UP; cancel and resetTouch clear both. It also pads itself by the notch safe insets when
 * attached, and on configuration changes when notch support isn't official.
 */
package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent

import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector

import org.jetbrains.anko.dip

abstract class NotchInsetConsumedVirtualPageView: VirtualFramePageView, TouchInterface, INotchInsetConsumer{

    val touchHandler: TouchHandler = TouchHandler()

    private var lastDownX: Float = -1f

    constructor(context: Context) : super(context) {
        initGesture()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initGesture()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle){
        initGesture()
    }

    private fun initGesture(){
        val readerGestureDetector = ReaderGestureDetector(context, javaClass.simpleName)
        readerGestureDetector.setReaderGesture(object :ReaderGestureDetector.ReaderGesture(){
            override fun onClick(ev: MotionEvent): Boolean {
                return interceptClick(this@NotchInsetConsumedVirtualPageView, ev)
            }
        })
        // This replaces any earlier candidates. Every constructor calls this method, so the
        // handler starts with this detector alone.
        touchHandler.candidates = arrayOf(readerGestureDetector)
    }


    override fun cancel() {
        touchHandler.cancel()
        lastDownX = -1f
        superHandled = false
    }

    /**
     * Returning true for every event keeps the whole gesture coming to this view. Whether the
     * event was really handled is tracked in superHandled and the TouchHandler.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            onLogicTouchEvent(event)
            return true
    }

    /**
     * This can be true only after an UP, because superHandled is set only on UP events.
     */
    override fun interceptTouch(event: MotionEvent): Boolean {
        return touchHandler.interceptTouch(event) || superHandled
    }

    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(QMUINotchHelper.getSafeInsetLeft(this), QMUINotchHelper.getSafeInsetTop(this),
                QMUINotchHelper.getSafeInsetRight(this), QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    /**
     * True when the children handled the most recent UP that was not a swipe.
     */
    private var superHandled = false
    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_DOWN){
            lastDownX = event.x
        }

        // An UP far from the DOWN position is treated as a swipe: the children get a cancel instead
        if(event.action == MotionEvent.ACTION_UP){
            // Only horizontal movement counts. For example, at density 3 the 10dp limit is 30px,
            // so a DOWN at x=100 followed by an UP at x=140 moves 40px and counts as a swipe.
            if(Math.abs(event.x - lastDownX) > context.dip(10)){
                // The children get a synthetic CANCEL instead of the UP, so they don't treat the
                // swipe as a click. The real UP still goes to touchHandler.
                val cancelEvent = MotionEvent.obtain(0L,0L,MotionEvent.ACTION_CANCEL,0f,0f,0)
                super.dispatchTouchEvent(cancelEvent)
                superHandled = false
                touchHandler.onLogicTouchEvent(event)
                return false
            }
        }
        // Only the result for UP is kept, and interceptTouch uses it.
        val handled = super.dispatchTouchEvent(event)
        if(event.action == MotionEvent.ACTION_UP){
            superHandled = handled
        }
        touchHandler.onLogicTouchEvent(event)
        return false
    }

    override fun resetTouch() {
        touchHandler.resetTouch()
        lastDownX = -1f
        superHandled = false
    }
}
