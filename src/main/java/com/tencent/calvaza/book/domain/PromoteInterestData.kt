/*
 * Promotion block whose style decides whether books, a banner or both count as content.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo

import java.util.ArrayList

class PromoteInterestData {
    var style: Int = 0
    var books: List<SearchBookInfo> = ArrayList()
    var banner: Banner? = null

    /**
     * Style 2 needs books or a banner; any other unknown style counts as empty, e.g. style 5 with
     * books returns false.
     */
    fun isNotEmpty(): Boolean {
        return when (style) {
            STYLE_BOOKS -> books.isNotEmpty()
            STYLE_BANNER -> banner != null
            STYLE_BOOK_WITH_BANNER -> books.isNotEmpty() || banner != null
            else -> false
        }
    }

    /**
     * Fields are appended without separators and books only as a count, e.g.
     * PromoteInterestData:{style:0banner:nullbooks(3)}.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("PromoteInterestData:{")
        builder.append("style:").append(style)
        builder.append("banner:").append(banner)
        builder.append("books(").append(books.size).append(')')
        builder.append("}")
        return builder.toString()
    }

    companion object {

        const val STYLE_BOOKS = 0
        const val STYLE_BANNER = 1
        const val STYLE_BOOK_WITH_BANNER = 2
    }

}
