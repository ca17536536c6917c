/*
 * Stores a received BookLightReadList on the fragment and draws the light-read view only once the
 * book has loaded.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.book.model.BookLightReadList

import moai.rx.ObservableResult

@Suppress("PrivatePropertyName")
class LightReadSubscriber(private val fragment: BookDetailLightReadFragment) : SimpleRenderSubscriber<BookLightReadList>() {
    override fun render(bookLightReadList: BookLightReadList?, type: ObservableResult.ResultType) {
        // A null list leaves the previously stored list in place and draws nothing.
        if (bookLightReadList != null) {
            fragment.mBookLightReadList = bookLightReadList
            if (fragment.mIsBookLoad) {
                fragment.mBookDetailView.renderBookLightView(fragment.mBookLightReadList)
            }
        }
    }
}
