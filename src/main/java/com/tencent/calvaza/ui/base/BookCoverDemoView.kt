/*
 * Shows one book cover in a vertical, horizontally centred column for the demo list. The cover
 * view is sized to the shelf item width and added during construction. render() looks the book up
 * by a fixed id off the main thread, and uses a network load when that lookup returns null. It
 * then loads the large cover image into the cover's inner view on the main thread.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookCoverDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {

    /**
     * Property initialisers run before the init block, so the cover is added first and is the only
     * child.
     */
    private val bookCoverView = BookCoverView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
                WRShelfItemSizeCalculator.shelfItemWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT)
        this@BookCoverDemoView.addView(this)
    }

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        clipToPadding = false
        clipChildren = false
    }

    override fun render() {
        // Both branches of flatMap emit a single book: either the local result, or the unwrapped
        // result of loadBookInfo for the same id.
        Observable.fromCallable { WRKotlinService.of(BookService::class.java).getBook("921825") }
                .flatMap { book ->
                    if (book == null){
                        val service = WRKotlinService.of(BookService::class.java)
                        service.loadBookInfo("921825").map { it.result }
                    } else {
                        Observable.just(book)
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ book ->
                    WRImgLoader.getInstance().getCover(
                            context, book.cover, Covers.Size.Large)
                            .into(CoverTarget(bookCoverView.getCoverView()))
                }, { })
    }
}
