/*
 * Renders up to four shelf-book covers as a 2x2 grid into an offscreen bitmap, which draw() then
 * scales onto the drawable's bounds, or shows a centered empty icon when no books are set.
 * updateCovers records each slot's cover URL, book id and cover type and moves the slot through a
 * small state machine; update() then starts an image load or article-cover request for Ready slots
 * and blanks Dirty ones. Asynchronous results are drawn only if the slot still holds the same URL
 * or book id, so a stale load cannot overwrite a newer cover. Each repaint of a slot is followed
 * by invalidateSelf() so the host view redraws.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseArray

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.util.WRLog

import moai.core.utilities.string.StringExtention

import rx.android.schedulers.AndroidSchedulers

import kotlin.math.min

class BookArchiveCoverDrawable(private val mContext: Context, mWidth: Int, mHeight: Int) : Drawable(), Recyclable {
    /**
     * One MPCoverDrawable per slot index, created for the first article or video cover in that
     * slot and reused afterwards.
     */
    private val mpCoverDrawableCache = SparseArray<MPCoverDrawable>(COVERS_COUNT)

    private val mCoverSourceRect = Rect()
    private val mCoverTargetRect = Rect()
    private val mCoverBorderTargetRect = Rect()
    private val mEmptyDrawable = QMUIDrawableHelper.getVectorDrawable(mContext, R.drawable.icon_bookshelf_archive_empty)
    private val mLectureDrawable = QMUIDrawableHelper.getVectorDrawable(mContext, R.drawable.icon_book_cover_audio_play_small)
    private val mErasePaint = Paint().also {
        it.color = Color.WHITE
    }

    /**
     * Per-slot data indexed 0 to 3 in row-major order; a null URL or id marks an unused slot.
     */
    private val mCoverUrls = arrayOfNulls<String>(COVERS_COUNT)
    private val mBookIds = arrayOfNulls<String>(COVERS_COUNT)
    private val mCoverTypes = arrayOfNulls<CoverType>(COVERS_COUNT)
    /**
     * Slot lifecycle: Ready means a load must start, Complete means something was drawn, Dirty
     * means a previously drawn slot must be blanked, and Idle means blank. A Ready slot stays
     * Ready until a load callback draws it.
     */
    private val mStates = Array(COVERS_COUNT) { CoverState.Idle }.also {
        it.fill(CoverState.Idle)
    }
    /**
     * Number of leading slots holding books, at most four; zero makes draw() show the empty icon
     * instead of the bitmap.
     */
    private var mRealCoverCount = 0

    private val mPaddingH = mContext.resources.getDimensionPixelSize(R.dimen.bookshelf_archive_cover_padding_horizontal)
    private val mPaddingV = mContext.resources.getDimensionPixelSize(R.dimen.bookshelf_archive_cover_padding_vertical)
    private val mGapH = mContext.resources.getDimensionPixelSize(R.dimen.bookshelf_archive_cover_spacing)
    private val mGapV = mContext.resources.getDimensionPixelSize(R.dimen.bookshelf_archive_cover_spacing)

    private val mCoverBorderPaint = Paint().also {
        it.color = ContextCompat.getColor(mContext, com.tencent.qbar.R.color.divider)
        it.style = Paint.Style.STROKE
        it.strokeWidth = mContext.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.list_divider_height).toFloat()
    }

    /**
     * Covers are painted into this bitmap one slot at a time as loads finish; its size is fixed at
     * construction, and it is scaled to the bounds when drawn.
     */
    private var mDrawableBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
    private var mBitmapCanvas = Canvas(mDrawableBitmap)
    /**
     * Width left after both paddings and the inner gap, split between two columns; e.g. width 200,
     * padding 10 and gap 8 give (200 - 20 - 8) / 2 = 86.
     */
    private var mCoverWidth: Int = (mWidth - mPaddingH * 2 - mGapH * (COVERS_COUNT_COLUMN - 1)) / 2
    private var mCoverHeight: Int = (mHeight - mPaddingV * 2 - mGapV * (COVERS_COUNT_ROW - 1)) / 2

    private enum class CoverState {
        Idle, Ready, Complete, Dirty
    }

    private enum class CoverType {
        Normal, Lecture, MPArticle, PenguinVideo
    }

    /**
     * Defaults the offscreen bitmap to the middle cover size.
     */
    constructor(context: Context) : this(context, Covers.Size.Middle.width(), Covers.Size.Middle.height())

    init {
        // Bounds sit at the origin with the intrinsic size; draw() centers the icon by translating
        // the canvas instead of moving these bounds.
        mEmptyDrawable?.setBounds(0, 0, mEmptyDrawable.intrinsicWidth, mEmptyDrawable.intrinsicHeight)
    }

    /**
     * Paints one slot: the bitmap scaled into the cell, or else the given drawable, then a border
     * and, for lecture books, a centered play icon. Marks the slot Complete even when both inputs
     * are null.
     */
    private fun drawCover(index: Int, bitmap: Bitmap?, drawable: Drawable?) {
        mStates[index] = CoverState.Complete
        mBitmapCanvas.let { canvas ->
            val x = mPaddingH + (mGapH + mCoverWidth) * (index % COVERS_COUNT_COLUMN)
            val y = mPaddingV + (mGapV + mCoverHeight) * (index / COVERS_COUNT_COLUMN)
            if (bitmap != null) {
                mCoverSourceRect.left = 0
                mCoverSourceRect.top = 0
                mCoverSourceRect.right = bitmap.width
                mCoverSourceRect.bottom = bitmap.height
                mCoverTargetRect.left = x
                mCoverTargetRect.top = y
                mCoverTargetRect.right = x + mCoverWidth
                mCoverTargetRect.bottom = y + mCoverHeight
                // The whole source bitmap is stretched into the cell, so the drawn aspect ratio
                // follows the cell, not the image.
                canvas.drawBitmap(bitmap, mCoverSourceRect, mCoverTargetRect, null)
            } else if (drawable != null) {
                drawable.setBounds(x, y, x + mCoverWidth, y + mCoverHeight)
                drawable.draw(canvas)
            }

            mCoverBorderTargetRect.left = x
            mCoverBorderTargetRect.top = y
            // eraseCover later clears the cell widened by the stroke width on every side, which
            // takes this border with it.
            mCoverBorderTargetRect.right = x + mCoverWidth - mCoverBorderPaint.strokeWidth.toInt()
            mCoverBorderTargetRect.bottom = y + mCoverHeight - mCoverBorderPaint.strokeWidth.toInt()
            canvas.drawRect(mCoverBorderTargetRect, mCoverBorderPaint)

            var decoration = when (mCoverTypes[index]) {
                CoverType.Lecture -> {
                    mLectureDrawable
                }
                CoverType.MPArticle -> null
                CoverType.PenguinVideo -> null
                else -> null
            }
            // Centered on the cover, scaled to a fixed fraction of the cover width
            decoration?.let {
                val decorationWidth = (mCoverWidth * 0.4347826f).toInt()
                // Height keeps the icon's intrinsic aspect ratio at the computed width.
                val decorationHeight = (decorationWidth.toFloat() / it.intrinsicWidth * it.intrinsicHeight).toInt()
                val decorationX = x + (mCoverWidth - decorationWidth) / 2
                val decorationY = y + (mCoverHeight - decorationHeight) / 2
                it.setBounds(decorationX, decorationY, decorationX + decorationWidth, decorationY + decorationHeight)
                it.draw(canvas)
            }
        }
    }

    /**
     * Blanks one slot by filling its cell, grown by the border stroke width on every side, with
     * white, and marks the slot Idle.
     */
    private fun eraseCover(index: Int) {
        val startTime = System.currentTimeMillis()
        mStates[index] = CoverState.Idle
        // Here xIndex holds the row and yIndex the column; the resulting position matches the cell
        // that drawCover paints.
        val xIndex = index / COVERS_COUNT_COLUMN
        val yIndex = index - xIndex * COVERS_COUNT_COLUMN
        val x = 0f + mPaddingH + (mGapH + mCoverWidth) * yIndex - mCoverBorderPaint.strokeWidth
        val y = 0f + mPaddingV + (mGapV + mCoverHeight) * xIndex - mCoverBorderPaint.strokeWidth
        mBitmapCanvas.drawRect(x, y, x + mCoverWidth + mCoverBorderPaint.strokeWidth * 2, y + mCoverHeight + mCoverBorderPaint.strokeWidth * 2, mErasePaint)
        String.format("Time consumed on eraseCover:%d ms", System.currentTimeMillis() - startTime)
    }

    /**
     * Requests the article or video cover for a book id; nothing happens when the id is null.
     */
    private fun fetchArticleCover(bookId: String?, index: Int, isVideo: Boolean) {
        bookId?.let { id ->
            val cache = WRKotlinService.of(OfficialArticleService::class.java).getMpOrVideoCover(id, isVideo)
            // The request runs on a background scheduler, and results are handled on the main
            // thread, where the bitmap and slot arrays are touched.
            cache.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.let { cover ->
                        if (id == mBookIds[index]) {
                            val drawable = mpCoverDrawableCache[index] ?: MPCoverDrawable(mContext).also { created ->
                                mpCoverDrawableCache.put(index, created)
                            }
                            // The article drawable can repaint later; each time it asks for a
                            // refresh, this slot is redrawn from it and this drawable is
                            // invalidated.
                            drawable.onNeedInvalidate = { mpCoverDrawable ->
                                drawCover(index, null, mpCoverDrawable)
                                invalidateSelf()
                            }
                            drawable.render(cover)
                        }
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "getArticleCover[$id]", it)
                    // On failure, falls back to the plain cover URL currently stored for the slot.
                    fetchCover(mCoverUrls[index], index)
                })
        }
    }

    /**
     * Loads a center-cropped, middle-size cover; a null URL starts nothing, and the slot stays
     * Ready.
     */
    private fun fetchCover(url: String?, index: Int) {
        url?.let { coverUrl ->
            WRImgLoaderFix.getCover(mContext, coverUrl, Covers.Size.Middle)
                .centerCrop()
                .into(object : BitmapTarget() {
                    override fun renderBitmap(bitmap: Bitmap) {
                        // Drops bitmaps whose URL no longer matches the slot, so a late load
                        // cannot draw over a newer book.
                        if (StringExtention.equals(coverUrl, mCoverUrls[index])) {
                            drawCover(index, bitmap, null)
                            invalidateSelf()
                        }
                    }

                    override fun renderPlaceHolder(holder: Drawable?) {
                        // A placeholder blanks the slot rather than drawing into it.
                        eraseCover(index)
                        invalidateSelf()
                    }
                })
        }
    }

    /**
     * Acts only on Ready or Dirty slots; Idle and Complete slots are left untouched, so unchanged
     * covers are not reloaded.
     */
    private fun update() {
        for (i in 0 until COVERS_COUNT) {
            if (mStates[i] != CoverState.Idle && mStates[i] != CoverState.Complete) {
                if (mStates[i] == CoverState.Ready) {
                    if (mCoverTypes[i] == CoverType.MPArticle) {
                        fetchArticleCover(mBookIds[i], i, false)
                    } else if (mCoverTypes[i] == CoverType.PenguinVideo) {
                        fetchArticleCover(mBookIds[i], i, true)
                    } else {
                        fetchCover(mCoverUrls[i], i)
                    }
                } else if (mStates[i] == CoverState.Dirty) {
                    eraseCover(i)
                }
            }
        }
    }


    override fun draw(canvas: Canvas) {
        // Fills the bounds with white first, so nothing from an earlier frame shows around the
        // bitmap or the icon.
        canvas.drawRect(bounds, mErasePaint)
        if (mRealCoverCount == 0) {
            canvas.save()
            // Centers the icon on the canvas; this relies on the bounds set in init starting at
            // the origin.
            canvas.translate((canvas.width / 2 - mEmptyDrawable!!.intrinsicWidth / 2).toFloat(), (canvas.height / 2 - mEmptyDrawable.intrinsicHeight / 2).toFloat())
            mEmptyDrawable.draw(canvas)
            canvas.restore()
        } else {
            // The bitmap is scaled to the size of the bounds but placed at the canvas origin, not
            // at bounds.left and bounds.top.
            canvas.drawBitmap(mDrawableBitmap, null, Rect(0, 0, bounds.width(), bounds.height()), null)
        }
    }

    /**
     * Clears all slot data and the book count, blanks only the slots that were not Idle, and
     * invalidates only if at least one was blanked.
     */
    fun eraseAll() {
        mRealCoverCount = 0
        var shouldInvalidate = false
        for (i in 0 until COVERS_COUNT) {
            mCoverUrls[i] = null
            mBookIds[i] = null
            mCoverTypes[i] = CoverType.Normal
            if (mStates[i] != CoverState.Idle) {
                eraseCover(i)
                shouldInvalidate = true
            }
        }
        if (shouldInvalidate) {
            invalidateSelf()
        }
    }

    override fun recycle() {
        eraseAll()
    }

    /**
     * Uses the first four books; a slot is reloaded only when its cover URL is new or has changed,
     * so repeating the same list starts no loads. Slots past the list size are cleared and, if
     * they held anything, marked Dirty for update() to blank.
     */
    fun updateCovers(bookList: List<ShelfBook>) {
        val startTime = System.currentTimeMillis()
        mRealCoverCount = min(bookList.size, COVERS_COUNT)
        for (i in 0 until mRealCoverCount) {
            val book = bookList[i]
            // Book id and type are refreshed only together with the URL.
            if (mCoverUrls[i] == null || !StringExtention.equals(book.cover, mCoverUrls[i])) {
                mCoverUrls[i] = book.cover
                mBookIds[i] = book.bookId
                // shelf type 1: lecture (audio) book
                if (book.shelfType == 1) {
                    mCoverTypes[i] = CoverType.Lecture
                } else if (com.tencent.calvaza.book.BookHelper.isMPArticleBook(book)) {
                    mCoverTypes[i] = CoverType.MPArticle
                } else if (com.tencent.calvaza.book.BookHelper.isPenguinVideo(book)) {
                    mCoverTypes[i] = CoverType.PenguinVideo
                } else {
                    mCoverTypes[i] = CoverType.Normal
                }
                mStates[i] = CoverState.Ready
            }
        }
        // For example, a one-book list after a four-book list marks slots 1 to 3 Dirty.
        for (i in mRealCoverCount until COVERS_COUNT) {
            mCoverUrls[i] = null
            mBookIds[i] = null
            mCoverTypes[i] = CoverType.Normal
            if (mStates[i] != CoverState.Idle) {
                mStates[i] = CoverState.Dirty
            }
        }
        update()
        String.format("Time consumed on updateCovers:%d ms", System.currentTimeMillis() - startTime)
    }


    /**
     * 0 equals PixelFormat.UNKNOWN.
     */
    override fun getOpacity(): Int = 0

    override fun setAlpha(alpha: Int) {
        // Do nothing
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Do nothing
    }

    companion object {
        private const val TAG = "BookArchiveCoverDrawable"
        private const val COVERS_COUNT_ROW = 2
        private const val COVERS_COUNT_COLUMN = 2
        /**
         * Four slots, filled row by row.
         */
        private const val COVERS_COUNT = COVERS_COUNT_ROW * COVERS_COUNT_COLUMN
    }

}
