/*
 * Opens a book in ReaderFragmentActivity from its id, type, chapter position and content info.
 * Both paths build the same Intent: handleHasAccount launches it at once, while
 * intentWhenNoAccount only returns it.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

/**
 * When not given, chapterUid and chapterPos default to -2147483646 and from defaults to
 * BookFrom.Default. All of them are forwarded unchanged to createIntentForReadBook.
 */
class ReadBookScheme(context: Context, baseFragment: CalvaZaFragment?, private val bookId: String, private val bookType: Int = 0, private var decodeBookContentInfo: String = "", private val chapterUid: Int = -2147483646, private val chapterPos: Int = -2147483646, private val from: BookFrom = BookFrom.Default, promoteId: String) : Scheme(context, baseFragment) {

    init {
        this.mPromoteId = promoteId
    }

    internal override fun handleHasAccount() {
        val intent = ReaderFragmentActivity.Companion.createIntentForReadBook(this.mContext, this.bookId, this.bookType, this.chapterUid, this.chapterPos, this.from, this.decodeBookContentInfo)
        this.mContext.startActivity(intent)
    }

    internal override fun intentWhenNoAccount(): Intent {
        return ReaderFragmentActivity.Companion.createIntentForReadBook(this.mContext, this.bookId, this.bookType, this.chapterUid, this.chapterPos, this.from, this.decodeBookContentInfo)
    }
}
