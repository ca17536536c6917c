/*
 * Handles a book result by updating the fragment's book info, refreshing its cover, then rendering
 * with argument 0.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.model.domain.Book
import moai.rx.ObservableResult

class RefreshBookInfoHandler(private val fragment: BookBuyGiftFragment): (ObservableResult<Book>) -> Unit {
    override fun invoke(result: ObservableResult<Book>) {
        fragment.updateBookInfo(result)
        fragment.refreshCover()
        fragment.render(0)
    }
}
