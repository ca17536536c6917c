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
    private var data: MutableList<out Chapter>? = null
    var price: MutableList<ChapterPrice>? = null
    var paid: String? = null

    /**
     * Another view of the same data list, with no copy.
     */
    var chapters: MutableList<Chapter>?
        get() = getData()
        set(data) {
            this.data = data
        }


    override fun getData(): MutableList<Chapter>? {
        return data as? MutableList<Chapter>
    }

    override fun setData(data: MutableList<out Chapter>?) {
        this.data = data as? MutableList<Chapter>
    }

    /**
     * Updated shares storage with data: this returns data, and setUpdated replaces data.
     */
    override fun getUpdated(): MutableList<Chapter>? {
        return data as? MutableList<Chapter>
    }

    fun hasUpdate(): Boolean {
        // Null lists count as empty. A null or empty paid string means no change.
        return (updated ?: listOf<Chapter>()).isNotEmpty()
                || (removed ?: listOf<Chapter>()).isNotEmpty()
                || paid.orEmpty().isNotEmpty()
    }

    override fun setUpdated(updated: MutableList<out Chapter>?) {
        data = updated
    }


}
