/*
 * Applies a book result to the fragment, refreshes its cover and renders with argument 0, in that
 * order.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.model.domain.Book
import moai.rx.ObservableResult

internal class RenderBookInfoHandler(private val fragment: BookBuyGiftFragment) : (ObservableResult<Book>) -> Unit {
    override fun invoke(bookObservableResult: ObservableResult<Book>) {
        fragment.updateBookInfo(bookObservableResult)
        fragment.refreshCover()
        fragment.render(0)
    }
}
