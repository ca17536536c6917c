/*
 * Holds one book's chapter list with its sold-out, price and paid fields; chapters and updated are
 * both views onto data, so all three read and write the same list.
 */
package com.tencent.calvaza.book.model

import com.tencent.calvaza.book.domain.ChapterPrice
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class ChapterList : GlobalListInfo<Chapter>() {

    var soldOut: Int = 0
    var bookId: String? = null
    var book: Book? = null
    var isChapterPaidChanged: Boolean = false
    override var data: List<Chapter>? = null
    var price: MutableList<ChapterPrice>? = null
    var paid: String? = null

    var chapters: MutableList<Chapter>?
        get() = data as? MutableList<Chapter>
        set(data) {
            this.data = data
        }

    /**
     * Updated shares storage with data: this returns data, and setting it replaces data.
     */
    override var updated: List<Chapter>?
        get() = data
        set(updated) {
            data = updated
        }

    fun hasUpdate(): Boolean {
        // True if updated (which is data), removed or paid is non-empty; a null value counts as
        // empty.
        return (updated ?: listOf<Chapter>()).isNotEmpty()
                || (removed ?: listOf<Chapter>()).isNotEmpty()
                || paid.orEmpty().isNotEmpty()
    }
}
