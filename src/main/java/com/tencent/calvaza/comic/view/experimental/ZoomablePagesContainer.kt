/*
 * Shows comic pages in a vertical RecyclerView that can be pinch-zoomed and panned. It does this
 * by drawing the children through a canvas translation (tranX, tranY) and a uniform scale, rather
 * than by resizing them. dispatchTouchEvent maps each touch into unscaled content coordinates for
 * the children, and onTouchEvent maps it back to view pixels for the pinch detector, drag panning,
 * velocity tracking and flings. The nested ZoomableLinearLayoutManager sends RecyclerView scroll
 * and fling deltas into the same state, so drags, flings and list scrolling all share scaleFactor,
 * tranX, tranY and the bounds maxTranX/maxTranY. Gestures may overshoot the allowed range; at the
 * end of a gesture or fling, onScaleEnd, smoothCorrectXY and two ValueAnimators ease scale and
 * translation back into range and then call the ScaleListener.
 */
package com.tencent.calvaza.comic.view.experimental

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.comic.view.ComicPageContainer

import kotlin.math.max
import kotlin.math.min

/**
 * pageContainer must supply a non-null pageAdapter by the time pagesAdapter is first read.
 */
open class ZoomablePagesContainer(context: Context,
                             val pageContainer: ComicPageContainer): ComicRecyclerView(context) {
    companion object {
        /**
         * Hard limits for a live pinch. A pinch may reach them, but onScaleEnd settles anything
         * below DEFAULT_SCALE_FACTOR back to 1 and anything above DEFAULT_MAX_SCALE_FACTOR back to
         * 2.
         */
        private const val MIN_SCALE_FACTOR = 0.5f
        private const val MAX_SCALE_FACTOR = 4.0f
        /**
         * At or below DEFAULT_SCALE_FACTOR the view counts as unzoomed: X translation must be 0
         * and the layout manager refuses horizontal scrolling.
         */
        private const val DEFAULT_SCALE_FACTOR = 1f
        private const val DEFAULT_MAX_SCALE_FACTOR = 2f
        /**
         * Duration in milliseconds shared by the zoom animator and the translate animator.
         */
        private const val SCALE_DURATION = 300L
        /**
         * Property keys are set in PropertyValuesHolder and read back in the update listeners, so
         * each key must match in both places.
         */
        private const val PROPERTY_SCALE = "scale"
        private const val PROPERTY_TRANSX = "tranX"
        private const val PROPERTY_TRANSY = "tranY"
        private const val TAG = "ZoomablePageContainer"

        private const val INVALID_TOUCH_POSITION = -1 //上一次的触摸点无效
        private const val INIT_OVER_SCROLL_RATIO = 2f //离界的初始速率
    }

    /**
     * These defaults are replaced in onMeasure. Each limit is how far tranY or tranX may overshoot
     * its valid range before being capped.
     */
    private var mMaxVerticalOverScroll = 400 //垂直最大可越界高度
    private var mMaxHorizontalOverScroll = 400 //水平方向最大可越界宽度
    /**
     * Upper bound, in pixels per second, passed to computeCurrentVelocity on ACTION_UP.
     */
    private val mMaxFlingVelocity: Int
    /**
     * True during a pinch and while either animator runs. It blocks drag panning and flings, and
     * tells ACTION_UP/CANCEL to settle through onScaleEnd.
     */
    private var mScaling = false //是否处于缩放状态
    /**
     * Last touch position in view pixels, rounded. It is -1 (INVALID_TOUCH_POSITION) after up or
     * cancel, which the fallback move path checks.
     */
    private var mLastTouchX = 0
    private var mLastTouchY = 0
    /**
     * Pointer that drives panning; ACTION_POINTER_UP hands it to the remaining finger.
     */
    private var mActivePointerId = 0
    private lateinit var mScaleDetector: ScaleGestureDetector
    private var mVelocityTracker: VelocityTracker? = null
    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator : ValueAnimator? = null
    private var mOnScaleListener: ScaleListener? = null
    /**
     * Set once a fling-driven overshoot starts a spring-back animation. Further fling deltas on
     * that axis are then ignored until the next fling() clears the flag.
     */
    private var mSpringingBackVertical = false// fling回弹状态量
    private var mSpringingBackHorizontal = false// fling回弹状态量
    /**
     * Focus for doZoom, which multiplies it by the scale change and therefore treats it as a
     * content coordinate.
     */
    private var mScaleCenterX = 0f
    private var mScaleCenterY = 0f
    private var mViewWidth = 0
    private var mViewHeight = 0
    /**
     * Current scale, applied in dispatchDraw; only this class changes it.
     */
    var scaleFactor = DEFAULT_SCALE_FACTOR
        private set
    /**
     * Canvas offset in view pixels, applied before scaling. While zoomed in, the valid range is
     * [maxTranX, 0] and [maxTranY, 0].
     */
    private var tranX = 0f
    var tranY = 0f
    /**
     * Equals viewSize − viewSize·scale, the most negative valid offset. For example, width 1080 at
     * scale 2 gives −1080. It is recomputed in onScale and doZoom.
     */
    private var maxTranX = 0f
    var maxTranY = 0f
        private set

    /**
     * 触摸坐标与缩放后内容坐标之间的偏移
     * */
    private var eventOffsetX = 0f
    private var eventOffsetY = 0f

    /**
     * Programmatic pinch step. scale multiplies the current factor and the center is in view
     * pixels. It leaves mScaling alone, so the caller settles with scaleEnd.
     */
    fun scale(scale: Float, centerX: Float, centerY: Float){
        onScale(scale, centerX, centerY)
        invalidate()
    }

    /**
     * Settles exactly as a finished pinch does: clamps the scale to its range and animates the
     * translation back into bounds.
     */
    fun scaleEnd(){
        onScaleEnd()
    }

    /**
     * Puts the view back to its unzoomed state: running scale or translate animations stop, the
     * scale returns to [DEFAULT_SCALE_FACTOR] and the translation to the origin.
     */
    fun restore() {
        // Cancelling first stops the update listeners from writing animated scale or translation
        // over the values reset below.
        mScaleAnimator?.cancel()
        mTranslateAnimator?.cancel()
        mScaling = false
        mSpringingBackVertical = false
        mSpringingBackHorizontal = false
        scaleFactor = DEFAULT_SCALE_FACTOR
        maxTranX = 0f
        maxTranY = 0f
        eventOffsetX = 0f
        eventOffsetY = 0f
        setTranslateXY(0f, 0f)
        resetTouch()
        invalidate()
    }

    /**
     * Reading this property for the first time wraps pageContainer.pageAdapter and installs the
     * wrapper as the RecyclerView adapter; before that read no adapter is set here.
     */
    val pagesAdapter: ZoomablePagesAdapter by lazy {
        ZoomablePagesAdapter(pageContainer.pageAdapter!!).also {
            adapter = it
        }
    }
    /**
     * When false, events are not fed to the pinch detector; drags, flings, zoomIn/zoomOut and
     * scale() still work.
     */
    var isEnableScale: Boolean = true

    init {
        // Installed during construction so every scroll and fling delta goes through the
        // zoom-aware layout manager.
        layoutManager = ZoomableLinearLayoutManager(context, this)
        val viewConfiguration = ViewConfiguration.get(context)
        mMaxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
        initGesture(context)
    }

    private fun initGesture(context: Context) {
        mScaleDetector = ScaleGestureDetector(context, ScaleGestureListener())
        // Quick scale is off, so a double-tap-and-drag does not zoom; only two-finger pinches
        // reach ScaleGestureListener.
        mScaleDetector.isQuickScaleEnabled = false
    }

    private fun resetTouch() {
        // The tracker is cleared, not recycled, and is reused by the next gesture.
        mVelocityTracker?.run {
            clear()
        }
    }

    /**
     * Returns the child's top plus the vertical translation; tranY is truncated to an Int after
     * adding 0.5, and child.top is not multiplied by the scale.
     */
    fun getChildOffset(child: View): Int {
        return child.top + (tranY + 0.5f).toInt()
    }

    /**
     * The base version ignores distance and answers true only while zoomed in. correctTranslateXY
     * and scaleOnEdgeScroll consult it, so subclasses can change both.
     */
    protected open fun canOverScrollVertically(distance:Int): Boolean{
        return this.scaleFactor > DEFAULT_SCALE_FACTOR
    }

    /**
     * 平移、缩放操作。
     * 1. 缩放倍率小于[DEFAULT_SCALE_FACTOR],默认缩放回原点并将先关参数还原(scaleFactor)
     * 2. 缩放倍数在DEFAULT_SCALE_FACTOR~DEFAULT_MAX_SCALE_FACTOR之间,直接使用
     * 3. 缩放倍数超出DEFAULT_MAX_SCALE_FACTOR,成倍缩放到DEFAULT_MAX_SCALE_FACTOR
     * */
    private fun onScaleEnd(){
        if(scaleFactor < DEFAULT_SCALE_FACTOR){
            //缩放回原始大小
            val i = -tranX / (scaleFactor - 1)
            // The fixed point of x → tranX + scale·x is tranX/(1−scale), and zooming about it to 1
            // brings the translation to 0. For example, tranX 60 at scale 0.8 gives center 300,
            // and doZoom computes 60 − 300·0.2 = 0.
            mScaleCenterX = if(i.isNaN()) 0f else i
            val j = -tranY / (scaleFactor - 1)
            mScaleCenterY = if(j.isNaN()) 0f else j
            doZoom(scaleFactor, DEFAULT_SCALE_FACTOR)
        }else if(scaleFactor == DEFAULT_SCALE_FACTOR){
            //以DEFAULT_SCALE_FACTOR进行缩放,并判断当前偏移是否有效
            if(isInvalidTransXY()){
                smoothCorrectXY()
            }else{
                // Only the exact-1 case with an in-range translation notifies directly. The
                // scale<1 and >2 branches notify through the zoom animator's end listener, and the
                // (1,2] branch does not notify the listener at all.
                notifyScaleEnd()
            }
        }else if(scaleFactor in DEFAULT_SCALE_FACTOR..DEFAULT_MAX_SCALE_FACTOR) {
            //在DEFAULT_SCALE_FACTOR ~ DEFAULT_MAX_SCALE_FACTOR直接使用
            if (isInvalidTransXY()) {
                smoothCorrectXY()
            }
        }else if(scaleFactor > DEFAULT_MAX_SCALE_FACTOR){
            //不允许超过DEFAULT_MAX_SCALE_FACTOR
            val startScale = scaleFactor
            // Converts the view-pixel focus into content coordinates. For example, focus 500 with
            // tranX −700 at scale 3 gives 400; zooming to 2 then yields −700 + 400 = −300, and
            // −300 + 2·400 = 500 keeps that point under the focus.
            mScaleCenterX = (mScaleCenterX - tranX) / startScale
            mScaleCenterY = (mScaleCenterY - tranY) / startScale
            doZoom(startScale, DEFAULT_MAX_SCALE_FACTOR)
        }
        // Cleared whichever branch ran; the animators' own listeners manage the flag while they
        // run.
        mScaling = false
    }

    /**
     * Animates scale from startScale to endScale. The translation moves to tran − center·(end −
     * start), so the content point at mScaleCenter keeps its place on screen.
     */
    private fun doZoom(startScale: Float, endScale: Float) {
        val scaleAnim = mScaleAnimator
        if(scaleAnim == null) {
            newZoomAnimation()
        }else if(scaleAnim.isRunning){
            // A zoom already in progress wins, and this request is dropped.
            return
        }
        // The bounds are computed for the end scale so the clamp below targets the final range.
        maxTranX = mViewWidth - mViewWidth * endScale
        maxTranY = mViewHeight - mViewHeight * endScale
        val tranX = this.tranX
        val tranY = this.tranY
        var newTranX = tranX - mScaleCenterX * (endScale - startScale)
        var newTranY = tranY - mScaleCenterY * (endScale - startScale)
        val tranXY = correctTranslateXY(newTranX, newTranY)
        // Only zoom-outs are clamped into range; zoom-ins keep the unclamped, focus-preserving
        // translation.
        if(startScale > endScale){
            newTranX = tranXY[0]
            newTranY = tranXY[1]
        }

        val scaleHolder = PropertyValuesHolder.ofFloat(PROPERTY_SCALE, startScale, endScale)
        val tranXHolder = PropertyValuesHolder.ofFloat(PROPERTY_TRANSX, tranX, newTranX)
        val tranYHolder = PropertyValuesHolder.ofFloat(PROPERTY_TRANSY, tranY, newTranY)
        // Not null at this point, because newZoomAnimation ran above if needed.
        mScaleAnimator?.run {
            setValues(scaleHolder, tranXHolder, tranYHolder)
            setDuration(SCALE_DURATION)
            start()
        }
    }

    /**
     *  缩放操作。
     *  tranX:以View（ZoomablePagesContainer）左上角为原点,X轴正方向为正,Y轴正方向为正
     * */
    private fun onScale(scaleChange: Float, centerX: Float, centerY: Float) {
        // Applies one incremental pinch factor and moves the translation so the content under
        // (centerX, centerY) stays still.
        val tempScale = scaleFactor
        scaleFactor = tempScale * scaleChange
        if(scaleFactor < MIN_SCALE_FACTOR){
            scaleFactor = MIN_SCALE_FACTOR
        }
        if(scaleFactor > MAX_SCALE_FACTOR){
            scaleFactor = MAX_SCALE_FACTOR
        }
        // There is nothing to update when clamping leaves the scale where it was, for example when
        // pinching further past 0.5 or 4.
        if (tempScale == scaleFactor) {
            return
        }

        //初始化当前展示页与父容器的偏移量
        maxTranX =  mViewWidth - mViewWidth * scaleFactor
        maxTranY = mViewHeight - mViewHeight * scaleFactor

        //(centerX, centerY):平移、缩放操作中心点，点传入距离View左上角的位置
        mScaleCenterX = centerX
        mScaleCenterY = centerY

        //Function: centerX|Y - (scaleFactor/pre_scaleFactor) * (centerX|Y - preTranX|Y);
        val tempTranX = centerX - scaleFactor/tempScale * (centerX - tranX)
        val tempTranY = centerY - scaleFactor/tempScale * (centerY - tranY)

        // Example: scale 1→2, tranX 0 and focus 300 give −300, and content point 300 is still
        // drawn at −300 + 2·300 = 300.
        setTranslateXY(tempTranX, tempTranY)
    }

    private fun setTranslateXY(tranX: Float, tranY: Float) {
        this.tranX = tranX
        this.tranY = tranY
    }

    /**
     * Returns a clamped copy without assigning it, so callers choose between applying it at once
     * and animating to it. It reads the current scaleFactor and maxTranX/maxTranY.
     */
    private fun correctTranslateXY(tranX:Float, tranY:Float): FloatArray {
        var newTranX = tranX
        var newTranY = tranY
        // When unzoomed, X is forced to 0. With the base canOverScrollVertically, which is false
        // at scale ≤ 1, Y is kept as it is; only an override can zero a positive Y here.
        if(scaleFactor <= DEFAULT_SCALE_FACTOR){
            //若未缩放,X轴不允许偏移
            newTranX = 0f
            //若未缩放且可越界,Y轴正向偏移归零
            if(newTranY > 0f && canOverScrollVertically(-1)){
                newTranY = 0f
            }else{
                newTranY = tranY
            }
        }else{
            //Scale大于原始值，最大仅允许一个屏幕滑动偏移距离
            if(tranX > 0){
                newTranX = 0f
            }else if(tranX < maxTranX){
                newTranX = maxTranX
            }
            if(tranY > 0){
                newTranY = 0f
            }else if(tranY < maxTranY){
                newTranY = maxTranY
            }
        }
        // Zoomed example with width 1000 at scale 2: tranX 50 becomes 0, and −1200 becomes
        // maxTranX −1000.
        return floatArrayOf(newTranX, newTranY)
    }

    /**
     * Applies the clamp immediately with no animation; the fallback MOVE path uses it.
     */
    private fun correctTranslateXY(){
        correctTranslateXY(tranX, tranY).run {
            setTranslateXY(this[0], this[1])
        }
    }

    /**
     * Protected so subclasses can fire the listener; it does nothing when no listener is set.
     */
    protected fun notifyScaleEnd(){
        mOnScaleListener?.onScaleEnd()
    }

    /**
     * Shifts the event into unscaled content coordinates before RecyclerView routes it, inverting
     * dispatchDraw's screen = tran + scale·content. For example, tranX −300, scale 2 and touch x
     * 100 give content 200, an offset of +100. The offset is kept so onTouchEvent can undo it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        eventOffsetX = (ev.x - tranX) / scaleFactor - ev.x
        eventOffsetY = (ev.y - tranY) / scaleFactor - ev.y
        ev.offsetLocation(eventOffsetX, eventOffsetY)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Undoes the shift from dispatchTouchEvent, so all gesture math below is in view pixels.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        e.offsetLocation(-eventOffsetX, -eventOffsetY)
        handleBeforeOnTouchEvent(e)
        if(isEnableScale){
            // The detector runs before the action switch, so mScaling already reflects a pinch on
            // this very event.
            mScaleDetector.onTouchEvent(e)
        }
        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain()
        }

        // Records whether ACTION_UP already added this event to the tracker, so it is not added
        // twice.
        var vtevAdded = false
        when(e.actionMasked){
            MotionEvent.ACTION_UP -> {
                mVelocityTracker?.run {
                    addMovement(e)
                    if(!mScaling){
                        // Velocities are in pixels per second (the 1000 ms unit) and capped at
                        // mMaxFlingVelocity.
                        computeCurrentVelocity(1000, mMaxFlingVelocity.toFloat())
                        // Negated because the tracker reports finger velocity while fling expects
                        // a scroll direction. Horizontal flings exist only when the layout manager
                        // allows horizontal scrolling, that is, while zoomed in.
                        val xVelocity =
                            (if(layoutManager!!.canScrollHorizontally()){
                                -getXVelocity(mActivePointerId)
                            }else{
                                0f
                            }).run {
                                // A horizontal fling is kept only if the translation has room that
                                // way: positive while tranX > maxTranX, negative while tranX < 0.
                                if((this > 0f && tranX > maxTranX)|| (this < 0f && tranX < 0f))
                                    this
                                else
                                    0f
                            }
                        val yVelocity =
                            if(layoutManager!!.canScrollVertically()){
                                -getYVelocity(mActivePointerId)
                            }else{
                                0f
                            }
                        if (xVelocity != 0f || yVelocity != 0f) {
                            fling(xVelocity.toInt(), yVelocity.toInt())
                        }
                    }
                    // Clears the pointer state; −1 marks that there is no last touch.
                    mActivePointerId = -1
                    mLastTouchX = -1
                    mLastTouchY = -1
                    resetTouch()
                    // A pinch just ended, so the scale is settled first and the translation is
                    // then pulled back if it is out of range. smoothTranslateXY does nothing while
                    // the zoom animator runs.
                    if(mScaling ){
                        onScaleEnd()
                    }
                    if(isInvalidTransXY()){
                        smoothCorrectXY()
                    }
                    vtevAdded = true
                }
            }

            MotionEvent.ACTION_DOWN -> {
                //停止动画
                mTranslateAnimator?.takeIf { it.isRunning }?.run {
                    cancel()
                }

                val i = e.actionIndex
                val x = (e.getX(i) + 0.5f).toInt()
                val y = (e.getY(i) + 0.5f).toInt()
                mLastTouchX = x
                mLastTouchY = y
                // The first finger down becomes the active pointer.
                mActivePointerId = e.getPointerId(0)
            }

            // Same cleanup as ACTION_UP, but without a fling.
            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
                mLastTouchX = -1
                mLastTouchY = -1
                resetTouch()
                if(mScaling ){
                    onScaleEnd()
                }
                if(isInvalidTransXY()){
                    smoothCorrectXY()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                try {
                    // findPointerIndex returns −1 when the active id is not in the event. Any
                    // exception while reading it drops to the catch path, which uses the primary
                    // pointer.
                    val pointerIndex = e.findPointerIndex(mActivePointerId)
                    val x = (e.getX(pointerIndex) + 0.5f).toInt()
                    val y = (e.getY(pointerIndex) + 0.5f).toInt()

                    // While this view is not visible, vertical drag distance goes to the listener
                    // instead of moving content.
                    if (visibility != View.VISIBLE) {
                        val dy = mLastTouchY - y
                        mOnScaleListener?.run {
                            onOverScrollVertical((dy + 0.5f).toInt())
                        }
                    } else {
                        if(!mScaling){
                            // Drags pan here only when zoomed in and not pinching.
                            if(scaleFactor > DEFAULT_SCALE_FACTOR){
                                val dx = x - mLastTouchX
                                val dy = y - mLastTouchY
                                // The finger delta is negated into a scroll distance. For example,
                                // a finger moving 20 px right gives dx −20, which
                                // scrollHorizontalBy turns into tranX +20.
                                scrollByInternal(e, -dx, -dy)
                            }
                        }
                        invalidate()
                    }
                    mLastTouchX = x
                    mLastTouchY = y
                }catch (ex:Exception){
                    // Fallback: applies the finger delta straight to the translation and clamps it
                    // at once, with no list scrolling or overshoot.
                    val x = (e.getX() + 0.5f).toInt()
                    val y = (e.getY() + 0.5f).toInt()
                    // This is skipped while no valid last touch exists, so the first move after a
                    // reset does not jump.
                    if(!mScaling && scaleFactor > DEFAULT_SCALE_FACTOR && mLastTouchX != INVALID_TOUCH_POSITION){
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY
                        setTranslateXY(tranX + dx, tranY + dy)
                        correctTranslateXY()
                    }
                    invalidate()
                    mLastTouchX = x
                    mLastTouchY = y
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = e.actionIndex
                val pointerId = e.getPointerId(pointerIndex)

                if (pointerId == mActivePointerId) {
                    // The other finger takes over, and the last touch is reset to its position so
                    // the pan does not jump.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = (e.getX(newPointerIndex) + 0.5f).toInt()
                    mLastTouchY = (e.getY(newPointerIndex) + 0.5f).toInt()
                    mActivePointerId = e.getPointerId(newPointerIndex)
                }
            }
        }
        if(!vtevAdded){
            mVelocityTracker?.addMovement(e)
        }
        // Every event is reported as handled, including ones this switch ignores.
        return true
    }

    /**
     * Each new fling restarts spring-back detection on both axes.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        mSpringingBackHorizontal = false
        mSpringingBackVertical = false
        return super.fling(velocityX, velocityY)
    }

    override fun smoothScrollByConst(smooth: Boolean){}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec)
        // For example, a view 2000 px tall allows 200 px of vertical overshoot, and one 1080 px
        // wide allows 135 px horizontally.
        mMaxVerticalOverScroll = mViewHeight / 10

        mMaxHorizontalOverScroll = mViewWidth / 8

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * 实现缩放功能
     * */
    private inner class ScaleGestureListener: ScaleGestureDetector.OnScaleGestureListener {
        /**
         * detector.scaleFactor is the ratio since the previous event, which is why onScale
         * multiplies it into the current scale.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            this@ZoomablePagesContainer.onScale(detector.scaleFactor, detector.focusX, detector.focusY)
            mScaling = true
            invalidate()
            return true
        }

        /**
         * Returning true accepts every pinch.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        /**
         * Left empty because settling waits for ACTION_UP or ACTION_CANCEL, which check mScaling.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }

    /**
     * 滑动操作
     * */
    private fun scrollByInternal(event: MotionEvent, dx: Int, dy: Int) {
        // Horizontal movement goes first and only changes tranX; vertical movement also handles
        // the list edges.
        scrollHorizontalBy(dx)
        scrollVerticalBy(event, dy)
    }

    /**
     * Moves tranX by −dx, damped when moving outward past an edge and capped, and returns the
     * pixels actually moved.
     */
    private fun scrollHorizontalBy(dx: Int):Int {
        var turnedDx = dx
        // over is positive only when tranX is outside [maxTranX, 0], and it measures how far past
        // that edge tranX is.
        val overHorizontal = if (tranX > 0) tranX else maxTranX - tranX
        if (overHorizontal > 0 && (turnedDx < 0 && tranX > 0 || turnedDx > 0 && tranX < maxTranX)) {
            // Damping applies only when pushing further out. The ratio 2·(over/limit + 1) divides
            // dx as an integer, so with limit 125 and over 125, dx −20 becomes −20/4 = −5, and
            // small deltas can drop to 0.
            val ratio = 2 * (overHorizontal / mMaxHorizontalOverScroll + 1)
            turnedDx /= ratio.toInt()
        }
        // The result is then capped at one overshoot limit beyond either edge.
        var newTranX = tranX - turnedDx

        // 处理越界
        if(newTranX > mMaxHorizontalOverScroll){
            newTranX = mMaxHorizontalOverScroll.toFloat()
        }else if(newTranX < maxTranX - mMaxHorizontalOverScroll){
            newTranX = maxTranX - mMaxHorizontalOverScroll
        }

        val consumed = tranX - newTranX
        tranX = newTranX
        return consumed.toInt()
    }

    /**
     * 垂直滑动:
     * 到达第一个或最后一个子View时,依次消耗列表滚动、tranY偏移,剩余部分阻尼越界或在边缘缩放;
     * 否则先消耗tranY偏移,再滚动列表
     * */
    private fun scrollVerticalBy(event: MotionEvent, dy: Int) {
        // Float amounts moved into tranY are truncated with toInt when subtracted from dyConsume.
        var dyConsume = dy
        // dy < 0 moves the view toward the list start.
        if(dyConsume < 0){
            val firstVisibleItemPosition = findFirstVisibleItemPosition()

            if(firstVisibleItemPosition == 0){
                //第一个可见元素
                var firstVisibleTop = 0
                layoutManager?.run {
                    val itemView = findViewByPosition(firstVisibleItemPosition)
                    firstVisibleTop = itemView?.top ?: 0
                }

                if(firstVisibleTop < 0){
                    //存在顶部不可见
                    val consumed = max(firstVisibleTop.toFloat(), dyConsume.toFloat()).toInt()
                    super.scrollBy(0, consumed)
                    dyConsume -= consumed
                }
                //处理顶部是否可见后仍未滑动完成
                if(dyConsume < 0){
                    if(tranY < 0f){
                        // For example, tranY −8 with −20 left moves tranY to 0 and leaves −12.
                        val consumed = max(tranY, dyConsume.toFloat())
                        tranY -= consumed
                        dyConsume -= consumed.toInt()
                    }
                }
                //处理仍未滑动完成
                if(dyConsume < 0){
                    // Below the limit, the rest moves tranY at half rate (−12 gives +6); at the
                    // limit, the pull shrinks the zoom instead.
                    if(tranY < mMaxVerticalOverScroll){
                        //阻尼越界
                        tranY -= dyConsume.toFloat() / 2
                    }else{
                        //越界时,通知缩放
                        scaleOnEdgeScroll(event, dyConsume)
                    }
                }
            }else{
                //未滑到第一个元素,优先消耗tranY偏移
                if(tranY < 0f){
                    val consumed = max(tranY, dyConsume.toFloat())
                    tranY -= consumed
                    dyConsume -= consumed.toInt()
                }
                // The remainder goes through RecyclerView.scrollBy and so through the layout
                // manager's scrollVerticallyBy.
                super.scrollBy(0, dyConsume)
            }
        }else if(dyConsume > 0){
            val findLastVisibleItemPosition = findLastVisibleItemPosition()
            // dy > 0 near the list end; the top branch above is mirrored against the bottom edge
            // and maxTranY.
            if(findLastVisibleItemPosition == adapter!!.itemCount -1){
                //是最后一个可见View,获取底部坐标
                var lastViewBottom = height
                layoutManager?.run {
                    val itemView = findViewByPosition(findLastVisibleItemPosition)
                    lastViewBottom = itemView?.bottom ?: height
                }
                //最后一个View底部未完全可见
                if(lastViewBottom - height > 0) {
                    //优先滚动列表
                    val consumed = min(lastViewBottom - height, dyConsume)
                    // The list scrolls only as far as the last item still overflows the bottom.
                    super.scrollBy(0, consumed)
                    dyConsume -= consumed
                }

                //再消耗tranY偏移
                if (dyConsume > 0) {
                    if (tranY > maxTranY) {
                        // Moves tranY down toward maxTranY but not past it.
                        val consumed = min(tranY - maxTranY, dyConsume.toFloat())
                        tranY -= consumed
                        dyConsume -= consumed.toInt()
                    }
                }
                if (dyConsume > 0) {
                    // The overshoot limit here is maxTranY minus the vertical limit.
                    if(tranY > maxTranY - mMaxVerticalOverScroll){
                        //阻尼越界
                        tranY -= dyConsume.toFloat() / 2
                    }else{
                        //越界时,通知缩放
                        scaleOnEdgeScroll(event, dyConsume)
                    }
                }

            }else{
                //优先消耗tranY偏移
                if (tranY > 0f) {
                    // Only a positive tranY is consumed before the list scrolls.
                    val consumed = min(tranY, dyConsume.toFloat())
                    tranY -= consumed
                    dyConsume -= consumed.toInt()
                }
                super.scrollBy(0, dyConsume)
            }
        }
    }

    /**
     * Turns a pull past a list edge into either a listener overshoot (when unzoomed) or a zoom-out
     * proportional to the drag length.
     */
    private fun scaleOnEdgeScroll(event: MotionEvent, dy: Int){        //未缩放时通知越界,否则缩小
        if(scaleFactor <= DEFAULT_SCALE_FACTOR){
            // A listener must have been set, since it is dereferenced with !!.
            mOnScaleListener!!.onOverScrollVertical(dy)
            return
        }else{
            val pointerIndex = event.findPointerIndex(mActivePointerId)
            // Each pixel of drag removes 8/viewHeight of scale, with a floor of 1. For example,
            // height 2000, scale 2 and dy 50 give 1.8, a factor of 0.9.
            val endScale = (scaleFactor - Math.abs(dy) * 8f / mViewHeight).coerceAtLeast(DEFAULT_SCALE_FACTOR)
            val scaleOffset= endScale / scaleFactor
            // With this center, onScale scales tranX by (new−1)/(old−1), keeping its proportional
            // place in the range. For example, width 1000 and tranX −500 at scale 2 become −400 at
            // 1.8, still halfway in [−800, 0].
            val centerX = if(scaleFactor > DEFAULT_SCALE_FACTOR)
                -tranX / (scaleFactor - 1)
            else
                0f
            // The vertical focus is halfway between the touch Y and the opposite edge: the top
            // when pulling past the bottom (dy > 0), and the bottom otherwise.
            val centerY = if(dy > 0) 0f else mViewHeight.toFloat()
            onScale(scaleOffset, centerX, (centerY + event.getY(pointerIndex)) / 2)

            // With the base canOverScrollVertically, this turns false once the scale reaches 1,
            // and the zoom then settles.
            if(!canOverScrollVertically(dy)){
                onScaleEnd()
            }
        }
    }

    /**
     * The layout manager calls this when the list cannot scroll further. It pushes tranY past its
     * range with the same damping and caps as scrollHorizontalBy, and during a fling it decides
     * when to spring back.
     */
    fun overScrollVerticallyBy(dy: Int):Int{
        // Reporting dy as consumed keeps fling steps from moving tranY while the animation pulls
        // it back.
        if(mSpringingBackVertical){
            //正在回弹,不处理
            return dy
        }

        var turnedDy = dy
        // As in scrollHorizontalBy, damping applies only when pushing further outside [maxTranY,
        // 0].
        val overVertical = if (tranY > 0) tranY else maxTranY - tranY
        if (overVertical > 0 && (turnedDy < 0 && tranY > 0 || turnedDy > 0 && tranY < maxTranY)) {
            val ratio = 2 * (overVertical / mMaxVerticalOverScroll + 1)
            turnedDy /= ratio.toInt()
        }
        var newTranY = tranY - turnedDy

        // 处理越界
        if(newTranY > mMaxVerticalOverScroll){
            newTranY = mMaxVerticalOverScroll.toFloat()
        }else if(newTranY < maxTranY - mMaxVerticalOverScroll){
            newTranY = (maxTranY - mMaxVerticalOverScroll)
        }

        tranY = newTranY

        // Only fling-driven (SETTLING) overshoot springs back here; drag overshoot waits for touch
        // release.
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            // A spring-back starts when the translation is out of range and the fling is nearly
            // spent (≤ 5 px per step), or when it overshoots by more than a quarter of the limit,
            // for example 50 px with a limit of 200.
            if((tranY > 0 || tranY < maxTranY) && Math.abs(turnedDy) <= 5){
                //不在缩放边界,已无惯性,加速回弹
                smoothCorrectXY()
                mSpringingBackVertical = true
                return turnedDy
            }else if(tranY > mMaxVerticalOverScroll/4 ||
                    tranY < maxTranY - mMaxVerticalOverScroll/4 ){
                //在缩放边界,已被拖动至一定距离,已无惯性,加速回弹
                smoothCorrectXY()
                mSpringingBackVertical = true
                return turnedDy
            }
        }
        // Cleared whenever this step starts no spring-back.
        mSpringingBackVertical = false
        return turnedDy
    }

    /**
     * True means a correction animation is needed. Zoomed in, either axis outside [max, 0] counts;
     * unzoomed, only a non-zero X counts and any vertical offset is allowed.
     */
    private fun isInvalidTransXY(): Boolean{
        if(scaleFactor > DEFAULT_SCALE_FACTOR){
            //Scale>1,校正RecyclerView整体X、Y轴正确偏移
            if(tranX > 0 || tranX < maxTranX){
                return true
            }
            if(tranY > 0 || tranY < maxTranY){
                return true
            }
        }else if(scaleFactor <= DEFAULT_SCALE_FACTOR){
            //Scale<=1,校正RecyclerView的X偏移不为0的问题,保持X偏移为0
            if(tranX != 0f){
                return true
            }
        }
        return false
    }

    /**
     * Animates from the current translation to its clamped target.
     */
    private fun smoothCorrectXY(){
        correctTranslateXY(tranX, tranY).run {
            smoothTranslateXY(tranX, this[0], tranY, this[1])
        }
    }

    /**
     * Animates translation only, with the target values passed in.
     */
    private fun smoothTranslateXY(startX: Float, endX: Float, startY: Float, endY: Float){
        //若当前在缩放,则不启动移动的Animator动画
        //若移动Animator动画为空,新建移动的Animator动画
        //若移动Animator动画在运行,先停止动画
        mScaleAnimator?.let {
            // The zoom animator also drives translation, so this animation does not start while
            // the zoom runs.
            if(it.isRunning){
                return
            }
        }
        // A running translation is cancelled and restarted from the given start values; otherwise
        // the animator is created the first time.
        mTranslateAnimator?.let {
            if(it.isRunning){
                Log.e(TAG, "#smoothTranslateXY cancel previous animation")
                it.cancel()
            }
        } ?: run {
            newTranslateAnimation()
        }
        val tranXHolder = PropertyValuesHolder.ofFloat(PROPERTY_TRANSX, startX, endX)
        val tranYHolder = PropertyValuesHolder.ofFloat(PROPERTY_TRANSY, startY, endY)

        //设置动画
        mTranslateAnimator?.let {
            // Only changing axes are animated. When neither changes, the Y holder is still set and
            // the animation runs, which still fires its end listener.
            if(startX != endX && startY != endY){
                it.setValues(tranXHolder, tranYHolder)
            }else if(startX != endX){
                it.setValues(tranXHolder)
            }else{
                it.setValues(tranYHolder)
            }
            it.setDuration(SCALE_DURATION)
            it.start()
        }
    }

    /**
     * Created once and reused for every later translation.
     */
    private fun newTranslateAnimation(){
        mTranslateAnimator = ValueAnimator().apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener(object: ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // getAnimatedValue(name) returns null for a property missing from the current
                    // holders, so an axis that is not animated keeps its present value.
                    val tranX = animation.getAnimatedValue(PROPERTY_TRANSX) as Float?
                    val tranY = animation.getAnimatedValue(PROPERTY_TRANSY) as Float?
                    setTranslateXY(tranX ?: this@ZoomablePagesContainer.tranX, tranY ?: this@ZoomablePagesContainer.tranY)
                    invalidate()
                }
            })

            addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    // The listener hears the end only when unzoomed. Cancel also triggers
                    // onAnimationEnd, so a cancelled correction notifies too.
                    if(scaleFactor <= DEFAULT_SCALE_FACTOR)
                        notifyScaleEnd()
                    mScaling = false
                }

                override fun onAnimationStart(animation: Animator) {
                    // While a translation animates, mScaling blocks drag panning and the fling on
                    // ACTION_UP.
                    mScaling = true
                }

                override fun onAnimationCancel(animation: Animator) {
                    mScaling = false
                }
            })
        }
    }

    private fun newZoomAnimation(){
        mScaleAnimator = ValueAnimator().apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // Every zoom animation sets all three properties, so the non-null casts hold.
                    scaleFactor = animation.getAnimatedValue(PROPERTY_SCALE) as Float

                    val tranX = animation.getAnimatedValue(PROPERTY_TRANSX) as Float

                    val tranY = animation.getAnimatedValue(PROPERTY_TRANSY) as Float
                    setTranslateXY(tranX, tranY)

                    invalidate()
                }
            })

            addListener(object: AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    // Notifies after each zoom animation, including cancelled ones, since cancel
                    // also delivers onAnimationEnd.
                    mScaling = false
                    notifyScaleEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    mScaling = false
                }

                override fun onAnimationStart(animation: Animator) {
                    mScaling = true
                }
            })
        }
    }

    /**
     * Animates to DEFAULT_MAX_SCALE_FACTOR with (x, y) as doZoom's content-coordinate focus. These
     * equal view pixels only at scale 1 with zero translation; for example, zoomIn(300, y) from
     * scale 1 ends at tranX −300.
     */
    fun zoomIn(x: Float, y: Float){
        mScaleCenterX = x
        mScaleCenterY = y
        doZoom(scaleFactor, DEFAULT_MAX_SCALE_FACTOR)
    }

    /**
     * Animates back to scale 1; because this is a zoom-out, doZoom clamps the target translation
     * into range.
     */
    fun zoomOut(x: Float, y: Float){
        mScaleCenterX = x
        mScaleCenterY = y
        doZoom(scaleFactor, DEFAULT_SCALE_FACTOR)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The translation is truncated to whole pixels and then scaled about the origin, giving
        // screen = tran + scale·content, the mapping dispatchTouchEvent inverts. save/restore
        // keeps the transform off other drawing.
        canvas.save()
        canvas.translate(this.tranX.toInt().toFloat(), this.tranY.toInt().toFloat())
        this.scaleFactor.run {
            canvas.scale(this, this)
        }
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    fun setOnScaleListener(scaleListener: ScaleListener){
        mOnScaleListener = scaleListener
    }

    /**
     * onScaleEnd comes after a zoom settles. onOverScrollVertical receives drag distance in pixels
     * when pulled past an edge while unzoomed or dragged while hidden.
     */
    interface ScaleListener{
        fun onScaleEnd();
        fun onOverScrollVertical(dy: Int)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the view cancels both animators; their end listeners still run, so onScaleEnd may
        // still be delivered.
        if (visibility == View.GONE) {
            mScaleAnimator?.takeIf { it.isRunning }?.run {
                cancel()
            }

            mTranslateAnimator?.takeIf { it.isRunning }?.run {
                cancel()
            }
        }
    }

    /**
     * Moves tranY by −dy, clamped to [maxTranY, 0] with no overshoot, and returns the pixels
     * moved. For example, tranY −1900, maxTranY −2000 and dy 300 end at −2000 and return 100.
     */
    fun translateVerticalBy(dy: Int): Int{
        var turnedDy = tranY - dy
        //处理越界
        if(turnedDy > 0f){
            turnedDy = 0f
        }else if(turnedDy < maxTranY){
            turnedDy = maxTranY
        }

        val consumed = tranY - turnedDy
        tranY = turnedDy
        return consumed.toInt()
    }

    /**
     * Horizontal scroll path of the layout manager. It returns dx whatever scrollHorizontalBy
     * actually moved, so the whole step reads as consumed.
     */
    fun translateHorizontalBy(dx: Int): Int{
        if(mSpringingBackHorizontal){
            return dx
        }

        scrollHorizontalBy(dx)

        // Same fling spring-back rules as overScrollVerticallyBy, here for tranX and the
        // horizontal limit.
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            if((tranX > 0 || tranX < maxTranX) && Math.abs(dx) <= 5){
                //不在缩放边界,已无惯性,加速回弹
                smoothCorrectXY()
                mSpringingBackHorizontal = true
                return dx
            }else if(tranX > mMaxHorizontalOverScroll/4 ||
                    tranX < maxTranX - mMaxHorizontalOverScroll/4){
                //在缩放边界,已被拖动至一定距离,已无惯性,加速回弹
                smoothCorrectXY()
                mSpringingBackHorizontal = true
                return dx
            }
        }
        mSpringingBackHorizontal = false
        return dx
    }

    /**
     * Horizontal scrolling exists only while zoomed in and is done entirely through translation;
     * vertical scrolling mixes translation and real list scrolling.
     */
    class ZoomableLinearLayoutManager(context: Context,
                                              private val mZoomablePagesContainer: ZoomablePagesContainer):
            LinearLayoutManager(context) {
        override fun canScrollHorizontally(): Boolean {
            return mZoomablePagesContainer.scaleFactor > DEFAULT_SCALE_FACTOR
        }

        override fun scrollHorizontallyBy(
            dx: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ): Int {
            val scrolled = mZoomablePagesContainer.translateHorizontalBy(dx)
            return scrolled
        }

        override fun scrollVerticallyBy(
            dy: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ): Int {
            val scale = mZoomablePagesContainer.scaleFactor
            if(scale > DEFAULT_SCALE_FACTOR){
                // Translation is used first when it has room in the scroll direction: dy > 0 while
                // tranY is above maxTranY, and dy < 0 while tranY is below 0.
                var dyConsume = 0
                //zoom > 1，优先移动tranY
                if(dy > 0 && mZoomablePagesContainer.tranY > mZoomablePagesContainer.maxTranY){
                    dyConsume = mZoomablePagesContainer.translateVerticalBy(dy)
                }else if(dy < 0 && mZoomablePagesContainer.tranY < 0){
                    dyConsume = mZoomablePagesContainer.translateVerticalBy(dy)
                }
                // Converts the remaining screen pixels to content pixels, rounding half away from
                // zero. For example, 45 left at scale 2 gives 23, and −45 gives −23.
                var layoutScroll = ((dy - dyConsume) / scale + 0.5f * Math.signum( dy - dyConsume.toFloat())).toInt()
                var scrolled = super.scrollVerticallyBy(layoutScroll, recycler, state)
                // When the list is already at its end, the content-unit distance goes into
                // overshoot instead.
                if (scrolled == 0 && layoutScroll != 0){
                    scrolled = mZoomablePagesContainer.overScrollVerticallyBy(layoutScroll)
                }
                // Reports the whole dy whenever the list or the overshoot moved, and otherwise
                // only the translated part.
                return if(scrolled == 0) dyConsume else dy
            }else{
                // Unzoomed scrolling is plain LinearLayoutManager behaviour.
                return super.scrollVerticallyBy(dy, recycler, state)
            }
        }
    }

}
