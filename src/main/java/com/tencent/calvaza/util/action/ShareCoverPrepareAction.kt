/*
 * Loads and caches cover bitmaps for sharing: a plain cover, a small cover and a cover processed
 * for a mini program share. Each prepare method returns early if its field already holds a bitmap
 * or the URL is null or empty, so repeated calls don't reload. Results arrive asynchronously, so
 * the fields stay null until loading finishes and readers must check for null. For article and
 * video books, OfficialArticleService supplies a cover that is rendered into an MPCoverDrawable;
 * if that request fails, coverUrl is loaded instead. Implementers supply the three mutable fields
 * and a context.
 */
package com.tencent.calvaza.util.action

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.qmuiteam.qmui.c.g
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.view.MiniProgramCoverPrepare
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.imgloader.WRImgLoader
import rx.android.schedulers.AndroidSchedulers

interface ShareCoverPrepareAction: ContextProvider {
    var mCover: Bitmap?
    var mSmallCover: Bitmap?
    var mCoverForMiniProgram: Bitmap?

    fun prepareCoverForMiniProgram(book: Book?, coverUrl: String?) {
        // The empty-URL check also stops the article and video path, even though that path
        // requests the cover by bookId and only needs coverUrl for its fallback.
        if (mCoverForMiniProgram != null ||
                coverUrl.isNullOrEmpty()) {
            return
        }

        if (BookHelper.isPenguinVideo(book) || BookHelper.isMPArticleBook(book)) {
            // The request runs on WRSchedulers.background(), and results are delivered on the main
            // thread, where the drawable is built with context.
            WRKotlinService.of(OfficialArticleService::class.java)
                    .getMpOrVideoCover(book!!.bookId, BookHelper.isPenguinVideo(book))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ cover ->
                        val mpCoverDrawable = MPCoverDrawable(context)
                        mpCoverDrawable.render(cover)
                        val bitmap = g.B(mpCoverDrawable)
                        mCoverForMiniProgram = MiniProgramCoverPrepare().createCoverForMiniProgram(bitmap)
                    }, {
                        // Fall back to the plain cover image when the article/video cover can't be fetched
                        WRLog.log(Log.ERROR, "ShareCoverPrepareAction", "network error", it)
                        WRImgLoader.getInstance().getCover(context, coverUrl, Covers.Size.Middle).into(object : BitmapTarget() {
                            override fun renderBitmap(cover: Bitmap) {
                                mCoverForMiniProgram = MiniProgramCoverPrepare().createCoverForMiniProgram(cover)
                            }

                            // Placeholders are ignored, so the field is set only once the real
                            // bitmap renders.
                            override fun renderPlaceHolder(drawable: Drawable?) {}
                        })
                    })
        } else {
            WRImgLoader.getInstance().getCover(context, coverUrl, Covers.Size.Middle).into(object : BitmapTarget() {
                override fun renderBitmap(cover: Bitmap) {
                    mCoverForMiniProgram = MiniProgramCoverPrepare().createCoverForMiniProgram(cover)
                }

                override fun renderPlaceHolder(drawable: Drawable?) {

                }
            })
        }
    }

    /**
     * Any size may be passed, but the result always lands in mCover, and once it is set no later
     * call replaces it, even with another URL or size.
     */
    fun prepareMiddleCover(cover: String?, coversSize: Covers.Size = Covers.Size.Middle) {
        if (mCover == null && cover != null && cover.isNotEmpty()) {
            WRImgLoader.getInstance().getCover(context, cover, coversSize).into(object : BitmapTarget() {
                override fun renderBitmap(cover: Bitmap) {
                    mCover = cover
                }

                override fun renderPlaceHolder(drawable: Drawable?) {

                }
            })
        }
    }

    /**
     * Same caching rule as prepareMiddleCover, applied to mSmallCover with Small as the default
     * size.
     */
    fun prepareSmallCover(cover: String?, coversSize: Covers.Size = Covers.Size.Small) {
        if (mSmallCover == null && cover != null && cover.isNotEmpty()) {
            WRImgLoader.getInstance().getCover(context, cover, coversSize).into(object : BitmapTarget() {
                override fun renderBitmap(cover: Bitmap) {
                    mSmallCover = cover
                }

                override fun renderPlaceHolder(drawable: Drawable?) {

                }
            })
        }
    }
}
