/*
 * Shows a small guide popup near the bottom of the screen that invites the user to share a review
 * as a picture. Setting review changes the tip text, lays out an offscreen share-picture view and
 * marks the content as changed. onShowConfig later draws that view into a cached bitmap, capped in
 * height, for the tip. safeShow holds back the show until the share picture reports ready or 300
 * ms pass. Clicking the tip dismisses the popup, opens the full share dialog and logs the current
 * share type.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.view.View

import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.ReviewSharePicture
import com.tencent.calvaza.review.view.ReviewSharePictureDialog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ShareReviewGuidePopup(context: Context) : QMUIBasePopup(context) {
    /**
     * Scaled snapshot of mFakeView; cleared on every review change so the next show rebuilds it.
     */
    var mCacheBitmap: Bitmap? = null
    /**
     * True from a review change until the share picture calls onReady; while true, safeShow defers
     * showing.
     */
    var mContentChanged = false
    var mDialogContent: ReviewSharePicture = ReviewSharePicture(mContext, 1)
    var mFakeView: View? = null
    /**
     * Deferred show, run at most once, because onReady and the delayed runnable each clear it
     * after running it.
     */
    var mPenddingAction: (() -> Unit)? = null
    private val mSharePictureGuide: ReaderSharePageToolTipView = ReaderSharePageToolTipView(context)
    val maxHeight: Int
    var review: Review? = null
        set(value) {
            field = value
            // Only a review with type 4 and a non-null book gets the second tip text; a null
            // review gets the first.
            if (value == null || value.type != 4 || value.book == null) {
                this.mSharePictureGuide.setTips("分享此想法")
            } else {
                this.mSharePictureGuide.setTips("分享此书评")
            }
            this.mContentChanged = true
            this.mCacheBitmap = null
            this.mDialogContent.setReview(value)
            val fakeView = this.mDialogContent.view
            this.mDialogContent.render()
            // Measures at five times the f.t(mContext, 72) width with a zero height spec, then
            // lays out, so the view can be drawn without being attached to a window.
            fakeView.measure(View.MeasureSpec.makeMeasureSpec(f.t(this.mContext, 72) * 5, 1073741824), 0)
            fakeView.layout(0, 0, fakeView.measuredWidth, fakeView.measuredHeight)
            this.mFakeView = fakeView
        }

    override fun onWindowSizeChange() {}

    protected override fun onShowConfig() {
        super.onShowConfig()
        val view = this.mFakeView
        if (this.mCacheBitmap == null && view != null) {
            // The scale is the f.t(mContext, 72) value over a measured width five times that
            // value, so the snapshot is one fifth of the view's size.
            val bitmap = g.f(view, f.t(this.mContext, 72).toFloat() / view.measuredWidth.toFloat())!!
            val width = bitmap.width
            var height = bitmap.getHeight()
            val bitmapHeight = this.maxHeight
            // Crops from the bottom only: with maxHeight 300 and a 450 px snapshot, the top 300
            // rows are kept.
            if (height > bitmapHeight) {
                height = bitmapHeight
            }
            this.mCacheBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
        }
        this.mSharePictureGuide.setBitmap(this.mCacheBitmap)
    }

    protected override fun onShowBegin(parent: View, attachedView: View): Point {
        this.mWindow.setAnimationStyle(R.style.WRReaderListPopupAnimation)
        this.mWindow.setOutsideTouchable(true)
        // The window starts non-focusable with outside touches allowed; onShowEnd turns focus on
        // once the window is up.
        this.mWindow.setFocusable(false)
        // Centres the window horizontally and places its bottom the f.t(mContext, 12) amount above
        // the screen's bottom edge.
        return Point(
                (this.mScreenSize.x - this.mWindowWidth) / 2,
                (this.mScreenSize.y - this.mWindowHeight) - f.t(this.mContext, 12))
    }

    fun safeShow(view: View) {
        // Content is already rendered, so show at once and drop any stale pending show.
        if (!this.mContentChanged) {
            this.mPenddingAction = null
            super.show(view)
            return
        }
        // Show once the content is ready, or after the delay, whichever comes first
        this.mPenddingAction = { super.show(view) }
        this.mSharePictureGuide.postDelayed(Runnable {
            val action = mPenddingAction
            if (action != null) {
                action.invoke()
            }
            mPenddingAction = null
        }, 300)
    }

    protected override fun onShowEnd() {
        super.onShowEnd()
        // Sets the tip's system UI visibility before making the window focusable and applying that
        // with update().
        this.mSharePictureGuide.setSystemUiVisibility(5894)
        this.mWindow.setFocusable(true)
        this.mWindow.update()
    }

    companion object {
        private val TAG = WriteReviewPopup::class.java.getSimpleName()

        @JvmStatic
        fun showSharePictureDialog(context: Context, review: Review) {
            ReviewSharePictureDialog.createDialogForReview(context, review).show()
        }
    }

    init {
        // Marks the content as current and runs any show that safeShow deferred.
        this.mDialogContent.onReadyListener = object : ReviewSharePicture.OnReadyListener {
            public override fun onReady() {
                mContentChanged = false
                val action = mPenddingAction
                if (action != null) {
                    action.invoke()
                }
                mPenddingAction = null
            }
        }
        this.mSharePictureGuide.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // A dialog opens only when a review is set, but the click is logged by
                // currentSharePicType either way.
                dismiss()
                val review = this@ShareReviewGuidePopup.review
                if (review != null) {
                    OsslogCollect.logReport(OsslogDefine.ReviewShareItem.REVIEW_SHARE_IMAGE_GUIDE)
                    showSharePictureDialog(mContext, review)
                }
                if (ReviewSharePicture.currentSharePicType == 2) {
                    OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_RIGHTTOP_RATE_SHARE_CLICK)
                } else if (ReviewSharePicture.currentSharePicType == 3) {
                    OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_FINISH_READ_SHARE_CLICK)
                } else if (ReviewSharePicture.currentSharePicType == 6) {
                    OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_WRITE_REVIEW_SHARE_CLICK)
                } else if (ReviewSharePicture.currentSharePicType == 7) {
                    OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_CHOOSE_TEXT_SHARE_TIMELINE_CLICK)
                } else {
                    if (ReviewSharePicture.currentSharePicType == 8) {
                        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_CHOOSE_TEXT_SHARE_TIMELINE_CLICK)
                    }
                }
            }
        })
        setContentView(this.mSharePictureGuide)
        // maxHeight caps the cached bitmap height in onShowConfig.
        this.maxHeight = f.t(context, 108)
    }
}
