/*
 * Shows one book cover, loaded when render is called. render reads a fixed book id through
 * BookService.getBook on a background scheduler and falls back to loadBookInfo when that returns
 * null. It then loads the large cover into the BookCoverView on the main thread. Because it
 * implements DemoViewInf, ExpandItemView calls render after attaching it.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.util.WRCoverSizeCalculator
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookCoverDemoView(context: Context) : _QMUILinearLayout(context), DemoViewInf {

    private val bookCoverView: BookCoverView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // With clipping off, the cover child can draw outside this layout's bounds and padding.
        clipToPadding = false
        clipChildren = false

        bookCoverView = BookCoverView(context).apply {
            // The width comes from WRCoverSizeCalculator measured against this layout; the height
            // wraps the cover.
            layoutParams = LinearLayout.LayoutParams(WRCoverSizeCalculator.getCoverSize(this@BookCoverDemoView).width,
                    wrapContent)
        }
        addView(bookCoverView)
    }

    override fun render() {
        // fromCallable defers the lookup until subscription, so it runs on the background
        // scheduler set below.
        Observable.fromCallable {
            WRKotlinService.of(BookService::class.java)
                    .getBook("921825")
        }
                .flatMap {
                    // A null cached book triggers the remote load, whose response is mapped to its
                    // result field.
                    if (it == null) {
                        WRKotlinService.of(BookService::class.java)
                                .loadBookInfo("921825")
                                .map { it?.result }
                    } else {
                        Observable.just(it)
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ book ->
                    WRImgLoaderFix.getCover(this.context,
                            book!!.cover, Covers.Size.Large).intoCover(bookCoverView.coverView)
                },{
                    // errors are ignored
                })
    }
}
