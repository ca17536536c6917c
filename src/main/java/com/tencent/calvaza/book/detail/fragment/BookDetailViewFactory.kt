/*
 * Creates the book detail view on demand from the fragment's context. The !! throws when the
 * fragment has no context.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.book.detail.view.BookDetailLightReadView

internal class BookDetailViewFactory (private val fragment: BookDetailLightReadFragment): () -> BookDetailLightReadView {
    override fun invoke(): BookDetailLightReadView {
        return BookDetailLightReadView(fragment.context!!)
    }
}
