/*
 * Shows a book's cover at the same screen position it had before, then opens either the reading
 * fragment or the lecture fragment, using the cover's rect as that fragment's animation start.
 * RootView converts the screen-space start rect into its own coordinates in mUseRect on every
 * layout. onCreateAnimation moves that rect and animates from it, and handle() passes it on to the
 * next fragment. handle() runs from the cover image callbacks and starts the next fragment no
 * sooner than 60ms after onResume. When that fragment returns with REQUEST_CODE_DESTROY, the next
 * onResume pops this fragment once its animation finishes.
 */
package com.tencent.calvaza.book.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.tencent.moai.diamond.annotation.NonNull
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.anim.BookCoverOpenAnimation
import com.tencent.calvaza.ui.base.WRFuture
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.imgloader.WRImgLoader

import java.util.HashMap

/**
 * mStartRect is in screen coordinates, because RootView.onLayout subtracts its own screen location
 * from it. isReviewBook chooses the lecture path instead of the reading path.
 */
class BookCoverFragment @JvmOverloads constructor(private val mBookId: String?,
                        private val mStartRect: Rect,
                        private val mBookCover: String,
                        isReviewBook: Boolean = false) : CalvaZaFragment(){
    companion object {
        const val REQUEST_CODE_DESTROY = 100
    }

    private var mIsReadBook: Boolean = true
    private var mGetBookCover = false
    /**
     * Stays -1 until the first onResume, and handle() reads it to decide how long to delay.
     */
    private var mResumeTime = -1L
    private var mShouldPopBackWhenResume = false
    /**
     * The cover rect relative to RootView. It is rewritten on every RootView layout and shifted in
     * onCreateAnimation, and handle() gives this same object to the next fragment.
     */
    private val mUseRect = Rect()
    /**
     * Lazy, so the view is built on first access with the fragment's context at that moment.
     */
    private val mRootView: RootView by lazy {
        RootView(context)
    }

    init {
        mIsReadBook = !isReviewBook
    }

    /**
     * Builds the next fragment for the current mode and schedules it on mRootView, so it must run
     * after the view exists.
     */
    private fun handle(){
        val fragment: CalvaZaFragment
        var preloadFuture: WRFuture<Boolean>? = null
        if (mIsReadBook) {
            if (mBookId == null) {
                WRLog.log(Log.ERROR, "BookCoverFragment", "bookId is null")
            }
            fragment = BookFragment(mBookId)
            // Only the reading path has a future, and the runnable calls get() on it before
            // starting the fragment.
            preloadFuture = object : WRFuture<Boolean>() {
                override fun init(): Boolean {
                    return true
                }
            }
            (fragment as BookFragment).animStartRect = mUseRect
        } else {
            //阅读书听
            fragment = BookLectureFragment.create(LectureConstructorData(mBookId!!, BookLectureFrom.Shelf))
            (fragment as BookLectureFragment).setAnimStartRect(mUseRect)
        }

        val future = preloadFuture

        val runnable = Runnable {
            // The runnable runs later, so it skips the start if the fragment has detached in the
            // meantime.
            if (isAttachedToActivity()){
                future?.get()
                startFragmentForResult(fragment, REQUEST_CODE_DESTROY)
            }
        }

        // Example: resumed at 1000 and now 1030 gives a 30ms delay, so the start lands at about
        // 1060. At now 1100 it posts at once, and before any resume it waits a full 60ms.
        val now = System.currentTimeMillis()
        if (mResumeTime <= 0){
            //还没有resume过，延迟60ms
            mRootView.postDelayed(runnable, 60)
        }else if (now - mResumeTime > 60){
            //距resume已超过60ms，直接post
            mRootView.post(runnable)
        }else{
            //不足60ms时，补足到从resume算起的60ms
            mRootView.postDelayed(runnable, 60 - (now - mResumeTime))
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The custom animation is used on exit, or on enter when nextAnim is slide_still. Every
        // other case falls through to the default.
        if (!enter || nextAnim == R.anim.slide_still) {
            if (enter){
                val targetLeft = BookCoverOpenAnimation.FIRST_BOOK_ITEM_LEFT
                val targetTop = BookCoverOpenAnimation.FIRST_BOOK_ITEM_TOP
                // On enter, both rects shift so the cover's top-left lands on the first-item
                // position. Example: left 40 with target 20 gives xOffset -20. Shifting mStartRect
                // too keeps later onLayout passes consistent with the shift.
                val xOffset = targetLeft - mUseRect.left
                val yOffset = targetTop - mUseRect.top
                mStartRect.offset(xOffset, yOffset)
                mUseRect.offset(xOffset, yOffset)
                mRootView.coverView.layout(mUseRect.left, mUseRect.top, mUseRect.right, mUseRect.bottom)
            }
            // Enter lasts 400ms and exit 800ms. Only the enter animation forwards its start and
            // end to this fragment's own handlers.
            return BookCoverOpenAnimation(mUseRect, if (enter) 400L else 800L, enter).apply {
                if (enter){
                    setAnimationListener(object: Animation.AnimationListener{
                        override fun onAnimationRepeat(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            this@BookCoverFragment.onAnimationEnd(animation)
                        }

                        override fun onAnimationStart(animation: Animation) {
                            this@BookCoverFragment.onAnimationStart(animation)
                        }
                    })
                }
            }
        }
        return super.onCreateAnimation(transit, true, nextAnim)
    }

    override fun onCreateView(): View {
        if (mIsReadBook){
            // The reading path always uses 0. The lecture path uses 2 while that book's lecture is
            // playing and 1 otherwise.
            mRootView.coverView.showCenterIcon(0, 2)
        }else{
            //按书听的播放状态显示中心图标
            mRootView.coverView.showCenterIcon(if (AudioUIHelper.isBookLecturePlaying(mBookId)) 2 else 1, 2)
        }
        // Either a failed load or the first bitmap triggers handle(), so the book opens even
        // without a cover image.
        WRImgLoader.getInstance().getCover(context, mBookCover, Covers.Size.Middle).into(object : BitmapTarget(){
            override fun onErrorAccept(throwable: Throwable): Boolean {
                mGetBookCover = true
                handle()
                return true
            }

            override fun renderBitmap(@NonNull bitmap: Bitmap) {
                // Ignores any later bitmap deliveries, so handle() runs only once from this
                // callback.
                if (!mGetBookCover){
                    mGetBookCover = true
                    mRootView.coverView.coverView.setImageBitmap(bitmap)
                    handle()
                }
            }

            // Placeholders are ignored, so the cover stays blank until the bitmap arrives.
            override fun renderPlaceHolder(drawable: Drawable?) {

            }
        })
        return mRootView
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_DESTROY){
            // The pop is deferred to onResume, which runs when this fragment comes back to the
            // front.
            mShouldPopBackWhenResume = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Records the resume time that handle() uses for its 60ms delay.
        mResumeTime = System.currentTimeMillis()
        if (mShouldPopBackWhenResume){
            //等动画播放完成后再popBackStack
            runAfterAnimation(Runnable {
                popBackStack()
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //更新阴影的图层
        ViewCompat.setElevation(view, 100f)
    }

    /**
     * Hosts the cover view and places it by hand in onLayout rather than through layout params.
     */
    private inner class RootView(context: Context?) : FrameLayout(context) {
        private val mScreenLocation = IntArray(2)
        val coverView: BookCoverView

        init {
            coverView = BookCoverView(context, 2)
            // Sized to the start rect, so the cover matches the size of the original item.
            coverView.setLayoutParams(LayoutParams(mStartRect.width(), mStartRect.height()))
            coverView.setPivotX(0.0f)
            coverView.setPivotY(0.5f)
            addView(coverView)
            // Lets children draw outside their own bounds while the cover animates.
            clipChildren = false
        }

        /**
         * Ignores the given bounds. Example: screen location (0,72) and start rect
         * (100,300,250,500) give mUseRect (100,228,250,428).
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            getLocationOnScreen(mScreenLocation)
            mUseRect.left = mStartRect.left - mScreenLocation[0]
            mUseRect.top = mStartRect.top - mScreenLocation[1]
            mUseRect.right = mUseRect.left + mStartRect.width()
            mUseRect.bottom = mUseRect.top + mStartRect.height()
            coverView.layout(mUseRect.left, mUseRect.top, mUseRect.right, mUseRect.bottom)
        }
    }
}
