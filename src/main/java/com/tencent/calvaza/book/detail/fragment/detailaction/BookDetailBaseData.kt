/*
 * Declares the shared state that the book detail action interfaces read and write: the hosting
 * fragment, its construction data, the current book with its extra data, id and mCpName, where the
 * page was opened from, the book and gift services, and a Resources handle. It extends
 * FragmentCommendAction, so implementers supply all of it.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import android.content.res.Resources
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.fragment.BookDetailLightReadFragment
import com.tencent.calvaza.book.detail.model.BookDetailConstructData
import com.tencent.calvaza.gift.model.GiftEvent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.fragment.base.FragmentCommendAction

interface BookDetailBaseData: FragmentCommendAction {

    val bookDetailFragment: BookDetailLightReadFragment

    val constructData: BookDetailConstructData

    var mBook: Book

    var mBookExtra: BookExtra

    var mBookId: String

    var mCpName: String

    val bookDetailFrom: BookDetailFrom

    val mBookService: BookService

    val mGiftEvent: GiftEvent

    var resourcesFetcher: Resources
}
