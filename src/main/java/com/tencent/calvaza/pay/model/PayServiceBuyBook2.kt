/*
 * Side effect run after a book purchase result arrives: it triggers a bookshelf preload and
 * ignores the result itself.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.book.PreloadManager

import rx.functions.Action1
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult

internal object PayServiceBuyBook2: Action1<BuyBookOrChapterResult> {
    override fun call(result: BuyBookOrChapterResult) {
        PreloadManager.preloadBookShelf()
    }
}
