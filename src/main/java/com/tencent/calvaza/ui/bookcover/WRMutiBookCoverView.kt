/*
 * Draws up to three book covers as one group: a large center cover in front of two smaller side
 * covers, each with a shadow and a 1px outline, and a default cover in any slot without a bitmap.
 * init or setCenterCoverHeight must run first: sureWidthHeight fixes the cover sizes, then
 * sureShadow picks shadow margins from those sizes. setBooks or setBookCovers then records up to
 * three ids in display order, picks an image size tier from the center width and starts
 * asynchronous loads. Each loaded bitmap is stored in mBookCovers under its id and triggers a
 * redraw. onDraw maps positions in mCoverIds to slots, and checkIsAllReady counts finished
 * image-loader callbacks to notify a ReadyListener.
 */
package com.tencent.calvaza.ui.bookcover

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
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * 自定义view，用来表示一个系列多本书的封面。
 * 封面放在三个格子里面（左，中，右），没有图片时绘制默认封面图。
 */
class WRMutiBookCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs), Recyclable {
    companion object {
        /**
         * With TYPE_MIDDLE_LEFT_RIGHT, onDraw puts the third cover at the right edge and the
         * second at the left edge; TYPE_MIDDLE_RIGHT_LEFT mirrors this.
         */
        const val TYPE_MIDDLE_LEFT_RIGHT: Int = 0
        const val TYPE_MIDDLE_RIGHT_LEFT: Int = 1

        const val SIZE_MINI: Int = 0
        const val SIZE_CENTER_WIDTH_40: Int = 1
        const val SIZE_MEDIUM: Int = 2
        /**
         * Selects the branch that derives every size from the center height passed to
         * setCenterCoverHeight instead of reading dimension resources.
         */
        const val SIZE_RATIO: Int = 3

        private const val TAG = "WRMutiBookCoverView"
    }

    private var mType: Int = 0          //代表中间的布局方式。0 代表左，中，右。1 代表右，中，左。也就是左右的关联。
    /**
     * The default 2 equals SIZE_MEDIUM, but no size is computed until init or setCenterCoverHeight
     * calls sureWidthHeight.
     */
    private var mSize: Int = 2          //控制大小.
    /**
     * When true, the third slot is skipped while real covers are drawn, the center cover moves to
     * the edge opposite the second cover, and onMeasure counts only one side margin.
     */
    private var mOnlyUseTwo: Boolean = false      //只显示两个封面。

    //中间和左右封面的宽高
    private var mCenterBitmapWidth: Int = 0
    private var mCenterBitmapHeight: Int = 0
    private var mLRBitmapWidth: Int = 0
    private var mLRBitmapHeight: Int = 0

    //左右间隔
    private var mCenterCoverLeftRightMargin: Int = 0

    @JvmField
    var centerShadowY = 0

    @JvmField
    var leftRightShadowX = 0

    private var mCenterShadowX = 0
    /**
     * Raises side covers above the center cover's bottom edge. Only the SIZE_CENTER_WIDTH_40 and
     * SIZE_RATIO branches of sureWidthHeight assign it.
     */
    private var mLROffsetBottom = 0
    /**
     * Counts renderBitmap callbacks since the last bind and is reset by setBooks and
     * setBookCovers.
     */
    private var mReadyCoverCount = 0

    private var mDefaultDrawable: Drawable? = null
    private var mCenterShadowDrawable: Drawable? = null
    private var mLeftRightShadowDrawable: Drawable? = null
    private var mLeftRightShadowY = 0

    private var mReadyListener: ReadyListener? = null

    /**
     * Holds only the article and video cover requests started in setBooks, so a rebind or recycle
     * drops results meant for earlier data.
     */
    private val subscription = CompositeSubscription()

    /**
     * sureWidthHeight must come before sureShadow because the SIZE_RATIO shadow level reads
     * mCenterBitmapWidth. This also has to run before binding, since the load size tier depends on
     * the center width.
     */
    fun init(type: Int, size: Int) {
        mType = type
        mSize = size
        mDefaultDrawable = Drawables.cover()
        sureWidthHeight()
        sureShadow()
    }

    /**
     * Every renderBitmap counts, including bitmaps rejected for zero size. With three ids, the
     * third callback fires onReady, and because the test is >=, any later callback fires it again.
     * Article covers that load through the service path do not count, and neither do books
     * filtered out as invalid.
     */
    private fun checkIsAllReady() {
        mReadyCoverCount++
        if (mReadyCoverCount >= mCoverIds.size) {
            mReadyListener?.onReady()
        }
    }

    interface ReadyListener {
        fun onReady()
    }

    fun setReadyListener(readyListener: ReadyListener) {
        mReadyListener = readyListener
    }

    fun getCenterShadowY(): Int {
        return centerShadowY
    }

    fun getLeftRightShadowX(): Int {
        return leftRightShadowX
    }

    //id对应的封面图片，以及要显示的id
    private var mBookCovers: MutableMap<String, Bitmap> = HashMap<String, Bitmap>()
    /**
     * Index 0 is the center cover, 1 the second slot and 2 the third. An empty bind does not reset
     * it, but onDraw still draws placeholders because mBookCovers is cleared.
     */
    private var mCoverIds: List<String> = ArrayList()

    //封面描边
    private var mPaint: Paint = Paint()
    /**
     * Reused as the shadow bounds in every draw call, which is sound because setBounds copies the
     * rectangle's coordinates into the drawable.
     */
    private var mDrawTempRect: Rect = Rect()

    init {
        // The same stroke paint draws both the outline rectangle and the bitmaps; the paint's
        // style has no effect on drawBitmap.
        mPaint.color = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator);
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1f
    }

    override fun recycle() {
        // Cancels pending article and video cover requests and drops the held bitmaps, so the next
        // draw shows default covers.
        subscription.clear()
        mBookCovers.clear()
    }

    /**
     * 设置中间封面的高度，其余尺寸按比例计算
     */
    fun setCenterCoverHeight(height: Int) {
        // Switching to SIZE_RATIO first makes sureWidthHeight derive everything from this height.
        // For example, height 200 gives center width 138, side height 160, side width 111, margin
        // 32 and bottom offset 20. No relayout is requested here.
        mSize = SIZE_RATIO
        mCenterBitmapHeight = height
        sureWidthHeight()
        sureShadow()
    }

    /**
     * 是否只显示两个封面
     */
    fun setOnlyUseTwo(onlyUseTwo: Boolean) {
        mOnlyUseTwo = onlyUseTwo
        // Layout is requested because onMeasure's AT_MOST width depends on this flag.
        requestLayout()
        invalidate()
    }

    /**
     * 直接用封面地址设置封面
     * 只取前三个作为显示
     */
    fun setBookCovers(coverUrls: List<String>?) {
        // Old covers and requests are dropped before the input check, so a null or empty list
        // leaves only default covers on screen.
        mBookCovers.clear()
        subscription.clear()
        if (coverUrls == null || coverUrls.isEmpty()) {
            invalidate()
            return
        }
        // Each url serves as its own id, so bitmaps are keyed by url.
        mCoverIds = coverUrls.take(3)
        mReadyCoverCount = 0
        val size: Covers.Size;
        // Tiers by center width: up to the small dimension gives Small, up to the medium dimension
        // gives Middle, and anything wider gives Large. SIZE_MEDIUM's center width equals the
        // medium dimension, so it loads Middle.
        if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_small_center_width)) {
            size = Covers.Size.Small
        } else if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_center_width)) {
            size = Covers.Size.Middle
        } else {
            size = Covers.Size.Large
        }

        // Loads every non-empty url in the list, not just the first three, but only ids in
        // mCoverIds are drawn. An empty url among the first three keeps the default cover in its
        // slot.
        coverUrls.mapNotNull { uri -> if (uri.isNullOrEmpty()) null else uri }.forEach { uri -> getBitmapFromUrl(uri, uri, size) }
    }


    /**
     * 绑定书籍，加载各本书的封面
     *
     * @param books
     */
    fun setBooks(books: List<Book>?) {
        mBookCovers.clear()
        subscription.clear()
        if (books.isNullOrEmpty()) {
            invalidate()
            return
        }
        //绑定数据，只取前三个显示出来
        mCoverIds = books.take(3).map { it.bookId }
        mReadyCoverCount = 0
        val size: Covers.Size
        if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_small_center_width)) {
            size = Covers.Size.Small
        } else if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_center_width)) {
            size = Covers.Size.Middle
        } else {
            size = Covers.Size.Large
        }
        books
            .filter { book -> book.isValid }
            .forEach { book ->
                if (BookHelper.isPenguinVideo(book) || BookHelper.isMPArticleBook(book)) {
                    // Article or video covers come from the service on a background scheduler and
                    // are rendered into an MPCoverDrawable on the main thread, then flattened to a
                    // bitmap. On error the code falls back to the book's plain cover url.
                    subscription.add(WRKotlinService.of<OfficialArticleService>(OfficialArticleService::class.java)
                        .getMpOrVideoCover(book.bookId, BookHelper.isPenguinVideo(book))
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ mpCover ->
                            val mpCoverDrawable = MPCoverDrawable(context)
                            mpCoverDrawable.render(mpCover)
                            val bitmap = QMUIDrawableHelper.drawableToBitmap(mpCoverDrawable)
                            // A zero-sized bitmap is discarded, and so is any result that arrives
                            // while no ids are bound.
                            if (bitmap.width > 0 && bitmap.height > 0 && !mCoverIds.isEmpty()) {
                                mBookCovers[book.bookId] = bitmap
                                invalidate()
                            }
                        }, { throwable ->
                            WRLog.log(Log.ERROR, TAG, "get Article cover failed", throwable)
                            getBitmapFromUrl(book.bookId, book.cover, size)
                        }))
                } else {
                    getBitmapFromUrl(book.bookId, book.cover, size)
                }
            }
    }

    private fun getBitmapFromUrl(id: String, cover: String, size: Covers.Size) {
        // Placeholders are ignored, so the slot keeps the default cover until the real bitmap
        // arrives. Every renderBitmap reaches checkIsAllReady, whether or not the bitmap is kept.
        WRImgLoaderFix.getCover(context, cover, size).into(object : BitmapTarget() {
            override fun renderBitmap(bitmap: Bitmap) {
                if (bitmap.width > 0 && bitmap.height > 0 && !mCoverIds.isEmpty()) {
                    mBookCovers[id] = bitmap
                    invalidate()
                }
                checkIsAllReady()
            }

            override fun renderPlaceHolder(drawable: Drawable?) {
            }
        })
    }

    /**
     * 先画左右两个封面，再画中间封面，区域计算借助 mDrawTempRect
     */
    override fun onDraw(canvas: Canvas) {
        // Side covers are drawn first so the center cover paints over them.
        val width = width
        var leftLeft = 0
        var rightLeft = 0
        if (mType == TYPE_MIDDLE_LEFT_RIGHT) {
            leftLeft = width - mLRBitmapWidth - leftRightShadowX
            rightLeft = leftRightShadowX
        } else {
            leftLeft = leftRightShadowX
            rightLeft = width - mLRBitmapWidth - leftRightShadowX
        }
        // True until the first bitmap arrives. In that state both side slots and the center get
        // default covers, even when mOnlyUseTwo is set.
        val isEmpty = mBookCovers.isEmpty() || mCoverIds.isEmpty();
        var thirdId: String? = null
        var secondId: String? = null
        var firstId: String? = null
        if (!isEmpty) {
            val count = mCoverIds.size
            if (!mOnlyUseTwo) {
                // With fewer ids, the slot's id stays null, the map lookup returns null and the
                // default cover is drawn. The slot is not hidden.
                if (count >= 3) {
                    thirdId = mCoverIds[2]
                }
                drawLeftRightItem(canvas, mBookCovers[thirdId], leftLeft)
            }
            if (count >= 2) {
                secondId = mCoverIds[1]
            }
            drawLeftRightItem(canvas, mBookCovers[secondId], rightLeft)
            if (count >= 1) {
                firstId = mCoverIds[0]
            }
            drawCenterItem(canvas, mBookCovers[firstId])
        } else {
            drawLeftRightItem(canvas, null, leftLeft)
            drawLeftRightItem(canvas, null, rightLeft)
            drawCenterItem(canvas, null)
        }
    }

    /**
     * 绘制中间的封面
     * */
    private fun drawCenterItem(canvas: Canvas, bitmap: Bitmap?) {
        var left = 0;
        // The cover is centered by default; for example, width 300 and center width 138 give left
        // 81.
        left = width / 2 - mCenterBitmapWidth / 2
        // With only two covers, the center cover sits flush with the edge opposite the second
        // cover.
        if (mOnlyUseTwo) {
            if (mType == TYPE_MIDDLE_LEFT_RIGHT) {
                left = width - mCenterBitmapWidth
            } else {
                left = 0
            }
        }
        // The cover starts centerShadowY down so its shadow, which extends by the shadow margins
        // on every side, stays inside the view.
        val top = centerShadowY
        mDrawTempRect.left = left - mCenterShadowX
        mDrawTempRect.top = top - centerShadowY
        mDrawTempRect.right = left + mCenterBitmapWidth + mCenterShadowX
        mDrawTempRect.bottom = top + mCenterBitmapHeight + centerShadowY

        //描绘阴影效果
        mCenterShadowDrawable?.bounds = mDrawTempRect
        mCenterShadowDrawable?.draw(canvas)

        //绘制图片,如果有图片，将图片绘制出来，没图，绘制底图
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, null, RectF(left.toFloat(), top.toFloat(),
                (left + mCenterBitmapWidth).toFloat(), (top + mCenterBitmapHeight).toFloat()), mPaint)
        } else {
            mDefaultDrawable?.setBounds(left, top, left + mCenterBitmapWidth, top + mCenterBitmapHeight)
            mDefaultDrawable?.draw(canvas)
        }

        // The outline is drawn last so it sits on top of both real and default covers.
        canvas.drawRect(left.toFloat(), top.toFloat(), (left + mCenterBitmapWidth).toFloat(), (top + mCenterBitmapHeight).toFloat(), mPaint)
    }


    private fun drawLeftRightItem(canvas: Canvas, bitmap: Bitmap?, left: Int) {
        // Worked with the ratio example and shadow margin s: height is 200+2s, so top is 20+s and
        // the bottom is 180+s. That is 20 above the center bottom of 200+s, which centers the side
        // cover vertically against the center cover.
        val top = height - mLRBitmapHeight - centerShadowY - mLROffsetBottom
        mDrawTempRect.left = left - leftRightShadowX
        mDrawTempRect.top = top - mLeftRightShadowY
        mDrawTempRect.right = left + mLRBitmapWidth + leftRightShadowX
        mDrawTempRect.bottom = top + mLRBitmapHeight + mLeftRightShadowY

        //描绘阴影效果
        mLeftRightShadowDrawable?.bounds = mDrawTempRect
        mLeftRightShadowDrawable?.draw(canvas)

        if (null != bitmap) {
            canvas.drawBitmap(bitmap, null, RectF(left.toFloat(), top.toFloat(),
                (left + mLRBitmapWidth).toFloat(), (top + mLRBitmapHeight).toFloat()), mPaint)
        } else {
            mDefaultDrawable?.setBounds(left, top, left + mLRBitmapWidth, top + mLRBitmapHeight)
            mDefaultDrawable?.draw(canvas)
        }
        canvas.drawRect(left.toFloat(), top.toFloat(), (left + mLRBitmapWidth).toFloat(), (top + mLRBitmapHeight).toFloat(), mPaint)
    }


    override
    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In AT_MOST mode the width is the center width plus one margin-and-shadow per visible
        // side, e.g. 138+(32+x)*2. Any other mode takes the spec's size, and the height ignores
        // the spec entirely.
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val realWidth = if (modeWidth == MeasureSpec.AT_MOST)
            (mCenterBitmapWidth + (mCenterCoverLeftRightMargin + leftRightShadowX) * (if (mOnlyUseTwo) 1 else 2)) else widthSize
        val realHeight = mCenterBitmapHeight + centerShadowY * 2
        setMeasuredDimension(realWidth, realHeight)
    }

    private fun sureWidthHeight() {
        // Sizes come from dimension resources, except SIZE_RATIO, which derives them from
        // mCenterBitmapHeight. Unknown sizes leave every value unchanged.
        when (mSize) {
            SIZE_MINI -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_mini_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_mini_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_mini_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_mini_lr_height)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(8)
            }
            SIZE_CENTER_WIDTH_40 -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_40_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_40_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_40_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_40_lr_height)
                mLROffsetBottom = QMUIDisplayHelper.dp2px(context, 4)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(10)
            }
            SIZE_MEDIUM -> {
                mCenterBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_center_width)
                mCenterBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_center_height)
                mLRBitmapWidth = resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_lr_width)
                mLRBitmapHeight = resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_lr_height)
                mCenterCoverLeftRightMargin = UIUtil.dpToPx(12)
            }
            SIZE_RATIO -> {
                // Covers keep a width-to-height ratio of 0.6948, and a side cover is 0.8035 of the
                // center height. Half the height difference as the bottom offset centers side
                // covers vertically.
                mCenterBitmapWidth = (mCenterBitmapHeight * 0.6948052f).toInt()
                mLRBitmapHeight = (mCenterBitmapHeight * 0.8034682f).toInt()
                mLRBitmapWidth = (mLRBitmapHeight * 0.6948052f).toInt()
                mCenterCoverLeftRightMargin = (mLRBitmapWidth * 0.29166666f).toInt()
                mLROffsetBottom = ((mCenterBitmapHeight - mLRBitmapHeight) / 2f).toInt()
            }
            else -> {
            }
        }
    }

    private fun sureShadow() {
        // Shadow levels 1 to 3 are passed to BookCoverShadowHelper, which supplies both the
        // margins and the drawable for each level.
        var centerShadowPosition = 1
        var leftRightShadowPosition = 1
        when (mSize) {
            SIZE_MINI -> {
                centerShadowPosition = 1
                leftRightShadowPosition = 1
            }
            SIZE_CENTER_WIDTH_40 -> {
                centerShadowPosition = 1
                leftRightShadowPosition = 1
            }
            SIZE_MEDIUM -> {
                centerShadowPosition = 2
                leftRightShadowPosition = 1
            }
            SIZE_RATIO -> {
                centerShadowPosition = 3
                // Uses the same width thresholds as the load size tier. The side level is 1 when
                // the center is 2 and otherwise matches the center, so it is 1 or 3.
                if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_small_center_width)) {
                    centerShadowPosition = 1
                } else if (mCenterBitmapWidth <= resources.getDimensionPixelSize(R.dimen.muti_book_cover_medium_center_width)) {
                    centerShadowPosition = 2
                }
                leftRightShadowPosition = if (centerShadowPosition == 2) 1 else centerShadowPosition
            }
            else -> {
                centerShadowPosition = 2
                leftRightShadowPosition = 1
            }
        }
        mCenterShadowX = BookCoverShadowHelper.getShadowMarginPositiveX(centerShadowPosition)
        centerShadowY = BookCoverShadowHelper.getShadowMarginPositiveY(centerShadowPosition)
        mCenterShadowDrawable = BookCoverShadowHelper.getShadowDrawable(centerShadowPosition)

        leftRightShadowX = BookCoverShadowHelper.getShadowMarginPositiveX(leftRightShadowPosition)
        mLeftRightShadowY = BookCoverShadowHelper.getShadowMarginPositiveY(leftRightShadowPosition)
        mLeftRightShadowDrawable = BookCoverShadowHelper.getShadowDrawable(leftRightShadowPosition)
        // Only a redraw is issued here; the measured size is recomputed on the next layout pass.
        invalidate()
    }
}
