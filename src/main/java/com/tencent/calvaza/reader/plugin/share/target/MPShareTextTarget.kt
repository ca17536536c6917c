/*
 * Contract for share targets that receive a saved review, its selected range, its book and its
 * text.
 */
package com.tencent.calvaza.reader.plugin.share.target

import android.content.Context
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review

interface MPShareTextTarget {

    fun titleResId(): Int

    fun doShare(context: Context, review: Review, start: Int, end: Int, book: Book, text: String)
}
