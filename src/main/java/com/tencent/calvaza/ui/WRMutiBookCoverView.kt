/*
 * Draws up to three book covers as an overlapping group: one large center cover and two smaller
 * side covers, each with a shadow drawable behind it and a one-pixel outline. init or
 * setCenterCoverHeight must run first, because they fill in the pixel sizes and shadow margins
 * that onMeasure and onDraw read. setBooks or setBookCovers records the ordered cover ids and then
 * starts asynchronous loads into a bitmap map keyed by id, and each arriving bitmap invalidates
 * the view. recycle and each new set call clear the pending loads and the loaded bitmaps.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.moai.diamond.annotation.NonNull
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.bookcover.BookCoverShadowHelper
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog

import kotlin.jvm.JvmOverloads

import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * Slot order comes from mCoverIds: index 0 is the center cover, index 1 and index 2 are the side
 * covers, and the type constant mirrors which edge each side cover sits on.
 */
class WRMutiBookCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Recyclable {

    /**
     * Notified from checkIsAllReady once the image fetcher has returned as many bitmaps as there
     * are cover ids.
     */
    interface ReadyListener {
        fun onReady()
    }

    private var mReadyListener: ReadyListener? = null
    /**
     * Holds every in-flight cover load, so a single clear cancels the loads of the previous cover
     * set.
     */
    private val subscription = CompositeSubscription()

    private var mSize = SIZE_MEDIUM
    private var mType = TYPE_MIDDLE_LEFT_RIGHT
    /**
     * Loaded bitmaps keyed by cover id, which is a book id or a URL; an id with no entry is drawn
     * with mDefaultDrawable.
     */
    private var mBookCovers: MutableMap<String, Bitmap> = HashMap()
    /**
     * At most three ids, in display order; onDraw looks up bitmaps by position in this list.
     */
    private var mCoverIds: List<String> = ArrayList()
    private var mCenterShadowX = 0
    var centerShadowY = 0
        private set
    private var mLeftRightShadowY = 0
    var leftRightShadowX = 0
        private set
    private var mCenterShadowDrawable: Drawable? = null
    private var mLeftRightShadowDrawable: Drawable? = null

    private var mCenterBitmapWidth = 0
    private var mCenterBitmapHeight = 0
    private var mLRBitmapWidth = 0
    private var mLRBitmapHeight = 0
    private var mCenterCoverLeftRightMargin = 0
    /**
     * Extra lift applied to the side covers' bottom edge; only the 40 and ratio sizes set it.
     */
    private var mLROffsetBottom = 0

    /**
     * Counts fetcher callbacks since the last setBookCovers or setBooks, and is compared against
     * mCoverIds.size.
     */
    private var mReadyCoverCount = 0
    private var mOnlyUseTwo = false

    private val mPaint: Paint

    /**
     * Reused by both draw methods to compute shadow bounds, so onDraw does not allocate a Rect for
     * each cover.
     */
    private val mDrawTempRect = Rect()

    /**
     * The paint strokes the 1px separator-colored outline that is drawn around every cover slot.
     */
    init {
        mPaint = Paint()
        mPaint.color = ContextCompat.getColor(context, R.color.config_color_separator)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1f
    }

    /**
     * Must be called before covers are set: it fixes the layout variant and the size preset, loads
     * the placeholder drawable, and derives the pixel sizes and then the shadows, which depend on
     * those sizes.
     */
    fun init(type: Int, size: Int) {
        mType = type
        mSize = size
        mDefaultDrawable = Drawables.cover()
        sureWidthHeight()
        sureShadow()
    }

    /**
     * Switches to SIZE_RATIO, so every other dimension is scaled from this height; the height is
     * assigned before sureWidthHeight, which reads it.
     */
    fun setCenterCoverHeight(coverHeight: Int) {
        mSize = SIZE_RATIO
        mCenterBitmapHeight = coverHeight
        sureWidthHeight()
        sureShadow()
    }

    /**
     * Measured width depends on this flag, since one side margin is dropped instead of two, so a
     * layout pass is requested as well as a redraw.
     */
    fun setOnlyUseTwo(onlyUseTwo: Boolean) {
        mOnlyUseTwo = onlyUseTwo
        requestLayout()
        invalidate()
    }

    /**
     * Pre-increments and then compares, so with three ids the listener fires on the third
     * callback, and on any callback after that.
     */
    private fun checkIsAllReady() {
        if (++mReadyCoverCount >= mCoverIds.size) {
            if (mReadyListener != null) {
                mReadyListener!!.onReady()
            }
        }
    }

    private var mDefaultDrawable: Drawable? = null

    /**
     * The center slot is horizontally centered; in two-cover mode it is pushed flush right for
     * TYPE_MIDDLE_LEFT_RIGHT or flush left otherwise. Its top is centerShadowY, so the top shadow
     * margin fits inside the measured height.
     */
    private fun drawCenterItem(canvas: Canvas, bitmap: Bitmap?) {
        var centerLeft = width / 2 - mCenterBitmapWidth / 2
        if (mOnlyUseTwo) {
            centerLeft = if (mType == TYPE_MIDDLE_LEFT_RIGHT) {
                width - mCenterBitmapWidth
            } else {
                0
            }
        }
        val centerTop = centerShadowY
        // The shadow rectangle extends past the cover by the shadow margins on every side and is
        // drawn before the bitmap, so the cover covers it.
        mDrawTempRect.set(centerLeft - mCenterShadowX,
            centerTop - centerShadowY,
            mCenterBitmapWidth + centerLeft + mCenterShadowX,
            mCenterBitmapHeight + centerTop + centerShadowY)
        if (mCenterShadowDrawable != null) {
            mCenterShadowDrawable!!.bounds = mDrawTempRect
        }
        if (mCenterShadowDrawable != null) {
            mCenterShadowDrawable!!.draw(canvas)
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null,
                RectF(centerLeft.toFloat(),
                    centerTop.toFloat(),
                    (mCenterBitmapWidth + centerLeft).toFloat(),
                    (mCenterBitmapHeight + centerTop).toFloat()), mPaint)
        } else if (mDefaultDrawable != null) {
            mDefaultDrawable!!.setBounds(centerLeft,
                centerTop,
                mCenterBitmapWidth + centerLeft,
                mCenterBitmapHeight + centerTop)
            mDefaultDrawable!!.draw(canvas)
        }
        // The outline is drawn last, whether a bitmap, the placeholder or nothing filled the slot.
        canvas.drawRect(centerLeft.toFloat(),
            centerTop.toFloat(),
            (centerLeft + mCenterBitmapWidth).toFloat(),
            (centerTop + mCenterBitmapHeight).toFloat(),
            mPaint)
    }

    /**
     * The bottom of the center cover is at height - centerShadowY, because onMeasure adds a shadow
     * margin at top and bottom; side covers sit mLROffsetBottom above that line. Example, ratio
     * size with center 200 and side 160: offset 20 gives top = centerShadowY + 20, so the side
     * cover is vertically centered on the center cover.
     */
    private fun drawLeftRightItem(canvas: Canvas, bitmap: Bitmap?, left: Int) {
        val top = height - mLRBitmapHeight - centerShadowY - mLROffsetBottom
        mDrawTempRect.set(left - leftRightShadowX,
            top - mLeftRightShadowY,
            mLRBitmapWidth + left + leftRightShadowX,
            mLRBitmapHeight + top + mLeftRightShadowY)
        if (mLeftRightShadowDrawable != null) {
            mLeftRightShadowDrawable!!.bounds = mDrawTempRect
        }
        if (mLeftRightShadowDrawable != null) {
            mLeftRightShadowDrawable!!.draw(canvas)
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null,
                RectF(left.toFloat(),
                    top.toFloat(),
                    (mLRBitmapWidth + left).toFloat(),
                    (mLRBitmapHeight + top).toFloat()), mPaint)
        } else if (mDefaultDrawable != null) {
            mDefaultDrawable!!.setBounds(left, top, mLRBitmapWidth + left, mLRBitmapHeight + top)
            mDefaultDrawable!!.draw(canvas)
        }
        canvas.drawRect(left.toFloat(),
            top.toFloat(),
            (left + mLRBitmapWidth).toFloat(),
            (top + mLRBitmapHeight).toFloat(),
            mPaint)
    }

    /**
     * Side covers are drawn first so the center cover overlaps them. For TYPE_MIDDLE_LEFT_RIGHT
     * the cover at index 2 goes at the right edge and index 1 at the left edge; the other type
     * swaps them.
     */
    override fun onDraw(canvas: Canvas) {
        val width = width
        val leftX: Int
        leftX = if (mType == TYPE_MIDDLE_LEFT_RIGHT) {
            width - mLRBitmapWidth - leftRightShadowX
        } else {
            leftRightShadowX
        }
        val centerX = if (mType == TYPE_MIDDLE_LEFT_RIGHT) {
            leftRightShadowX
        } else {
            width - mLRBitmapWidth - leftRightShadowX
        }
        // With no ids or no loaded bitmaps yet, all three slots show the placeholder; two-cover
        // mode is ignored here.
        if (mBookCovers.isEmpty() || mCoverIds.isEmpty()) {
            drawLeftRightItem(canvas, null, leftX)
            drawLeftRightItem(canvas, null, centerX)
            drawCenterItem(canvas, null)
        } else {
            val size = mCoverIds.size
            // In two-cover mode the index 2 slot is skipped entirely, even when a third bitmap is
            // loaded.
            if (!mOnlyUseTwo) {
                var left: Bitmap? = null
                if (size >= 3) {
                    left = mBookCovers[mCoverIds[2]]
                }
                drawLeftRightItem(canvas, left, leftX)
            }
            var center: Bitmap? = null
            if (size >= 2) {
                center = mBookCovers[mCoverIds[1]]
            }
            drawLeftRightItem(canvas, center, centerX)
            var main: Bitmap? = null
            if (size >= 1) {
                main = mBookCovers[mCoverIds[0]]
            }
            drawCenterItem(canvas, main)
        }
    }

    /**
     * Preset sizes read dimension resources and a fixed dp margin. SIZE_RATIO derives everything
     * from mCenterBitmapHeight instead.
     */
    private fun sureWidthHeight() {
        when (mSize) {
            SIZE_MINI -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_mini_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_mini_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_mini_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_mini_lr_height)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(8)
            }
            SIZE_CENTER_WIDTH_40 -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_40_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_40_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_40_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_40_lr_height)
                mLROffsetBottom = QMUIDisplayHelper.dp2px(context, 4)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(10)
            }
            SIZE_MEDIUM -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_lr_height)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(12)
            }
            // Example with height 200: center width 138, side height 160, side width 111, margin
            // 32, bottom offset (200-160)/2 = 20.
            SIZE_RATIO -> {
                mCenterBitmapWidth = (mCenterBitmapHeight * 0.6948052f).toInt()
                val lrHeight = (mCenterBitmapHeight * 0.8034682f).toInt()
                mLRBitmapHeight = lrHeight
                mLRBitmapWidth = (lrHeight * 0.6948052f).toInt()
                mCenterCoverLeftRightMargin = (0.29166666f * mLRBitmapWidth).toInt()
                mLROffsetBottom = ((mCenterBitmapHeight - lrHeight) / 2f).toInt()
            }
        }
    }

    /**
     * Picks a shadow level for the center and side covers, then caches the margins and drawables
     * for that level from BookCoverShadowHelper. onMeasure and the draw methods read these
     * margins.
     */
    private fun sureShadow() {
        var centerShadowSize = 2
        var lrShadowSize = 1
        when (mSize) {
            SIZE_MINI, SIZE_CENTER_WIDTH_40 -> centerShadowSize = 1
            SIZE_MEDIUM -> centerShadowSize = 2
            // For ratio sizing the level follows the computed center width: up to the small
            // dimension gives 1, up to the medium dimension gives 2, and larger gives 3.
            SIZE_RATIO -> {
                centerShadowSize = 3
                if (mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_small_center_width)) {
                    centerShadowSize = 1
                } else if (mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_center_width)) {
                    centerShadowSize = 2
                }
                // side covers follow the center shadow, except that the middle level falls back to the small one
                lrShadowSize = centerShadowSize
                if (lrShadowSize == 2) {
                    lrShadowSize = 1
                }
            }
        }
        mCenterShadowX = BookCoverShadowHelper.getShadowMarginPositiveX(centerShadowSize)
        centerShadowY = BookCoverShadowHelper.getShadowMarginPositiveY(centerShadowSize)
        mCenterShadowDrawable = BookCoverShadowHelper.getShadowDrawable(centerShadowSize)
        leftRightShadowX = BookCoverShadowHelper.getShadowMarginPositiveX(lrShadowSize)
        mLeftRightShadowY = BookCoverShadowHelper.getShadowMarginPositiveY(lrShadowSize)
        mLeftRightShadowDrawable = BookCoverShadowHelper.getShadowDrawable(lrShadowSize)
        invalidate()
    }

    /**
     * Height is always the center cover plus a shadow margin above and below. Under AT_MOST, width
     * is the center cover plus one or two side extents, each being the side shadow margin plus the
     * center margin; for example, center 138 and margin 32 with shadow margin 4 give 138 + 36 * 2
     * = 210. Any other mode takes the given size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize: Int = mCenterBitmapHeight + centerShadowY * 2
        val width =
                if (widthMode == MeasureSpec.AT_MOST) mCenterBitmapWidth + (leftRightShadowX + mCenterCoverLeftRightMargin) * (if (mOnlyUseTwo) 1 else 2) else widthSize
        setMeasuredDimension(width, heightSize)
    }

    /**
     * Cancels pending loads and drops the bitmaps but keeps mCoverIds, so the next draw shows
     * placeholders in every slot.
     */
    override fun recycle() {
        subscription.clear()
        mBookCovers.clear()
    }

    /**
     * Stores a bitmap only when it has nonzero dimensions and ids are present, but counts the
     * callback toward readiness either way. Placeholder callbacks are ignored.
     */
    private fun getBitmapFromUrl(id: String, url: String, size: Covers.Size, imageFetcher: ImageFetcher) {
        subscription.add(imageFetcher.getCover(url, size, object : BitmapTarget() {
            override fun renderBitmap(@NonNull bitmap: Bitmap) {
                val width = bitmap.width
                val height = bitmap.height
                if (width > 0 && height > 0 && !mCoverIds.isEmpty()) {
                    mBookCovers[id] = bitmap
                    invalidate()
                }
                checkIsAllReady()
            }

            override fun renderPlaceHolder(drawable: Drawable?) {
            }
        }))
    }

    /**
     * Each URL serves as both id and fetch URL. Clearing first cancels loads from the previous
     * set, so their callbacks cannot refill the map. Null or empty input leaves only placeholders.
     */
    fun setBookCovers(covers: List<String>?, imageFetcher: ImageFetcher) {
        mBookCovers.clear()
        subscription.clear()
        if (covers == null || covers.isEmpty()) {
            invalidate()
            return
        }
        mCoverIds = covers.take(3)
        mReadyCoverCount = 0
        // Fetch size follows the center cover width: up to the small dimension gives Small, up to
        // the medium dimension gives Middle, and anything wider gives Large.
        val size = if (mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_small_center_width)) {
            Covers.Size.Small
        } else if (mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_center_width)) {
            Covers.Size.Middle
        } else {
            Covers.Size.Large
        }
        for (item in covers) {
            if (item != null && !item.isEmpty()) {
                getBitmapFromUrl(item, item, size, imageFetcher)
            }
        }
    }

    /**
     * Same flow as setBookCovers, but bitmaps are keyed by bookId, so the order of the first three
     * books sets the slots.
     */
    fun setBooks(books: List<Book>?, imageFetcher: ImageFetcher) {
        mBookCovers.clear()
        subscription.clear()
        if (books == null || books.isEmpty()) {
            invalidate()
            return
        }
        mCoverIds = books.take(3).map { it.bookId }
        mReadyCoverCount = 0
        val size: Covers.Size = when {
            mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_small_center_width) -> Covers.Size.Small
            mCenterBitmapWidth <= resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.muti_book_cover_medium_center_width) -> Covers.Size.Middle
            else -> Covers.Size.Large
        }
        for (book in books) {
            if (book.isValid()) {
                // Video and article books get their cover from the service, which is rendered into
                // an MPCoverDrawable and rasterized on the main thread. If that request fails, the
                // error is logged and the load falls back to the book's cover URL through the
                // image fetcher.
                if (BookHelper.isPenguinVideo(book) || BookHelper.isMPArticleBook(book)) {
                    subscription.add(WRKotlinService.of(OfficialArticleService::class.java)
                            .getMpOrVideoCover(book.bookId, BookHelper.isPenguinVideo(book))
                            .subscribeOn(WRSchedulers.background())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ cover ->
                                val drawable: MPCoverDrawable = MPCoverDrawable(context)
                                drawable.render(cover)
                                val bitmap = QMUIDrawableHelper.createBitmapFromDrawable(drawable)
                                val width = bitmap.width
                                val height = bitmap.height
                                if (width > 0 && height > 0 && !mCoverIds.isEmpty()) {
                                    mBookCovers[book.bookId] = bitmap
                                    invalidate()
                                }
                            }, {
                                WRLog.log(Log.ERROR, TAG, "get Article cover failed", it)
                                getBitmapFromUrl(book.bookId, book.cover, size, imageFetcher)
                            }))
                } else {
                    getBitmapFromUrl(book.bookId, book.cover, size, imageFetcher)
                }
            }
        }
    }

    fun setReadyListener(readyListener: ReadyListener) {
        mReadyListener = readyListener
    }

    companion object {
        private val TAG: String = WRMutiBookCoverView::class.java.simpleName

        /**
         * Size presets select which branch sureWidthHeight and sureShadow take; SIZE_RATIO is also
         * set by setCenterCoverHeight.
         */
        const val SIZE_MINI = 0
        const val SIZE_CENTER_WIDTH_40 = 1
        const val SIZE_MEDIUM = 2
        const val SIZE_RATIO = 3

        /**
         * Layout variants only mirror the horizontal placement in onDraw and drawCenterItem.
         */
        const val TYPE_MIDDLE_LEFT_RIGHT = 0
        const val TYPE_MIDDLE_RIGHT_LEFT = 1
    }
}
