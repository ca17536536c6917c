/*
 * Shows a search-result row that reuses the base row layout and changes only its text. When a
 * search item has been set, the title or the author is highlighted over the matched range,
 * depending on where the match was found. Without a search item, the row keeps the base class's
 * text.
 */
package com.tencent.calvaza.note.view

import android.content.Context

import com.tencent.calvaza.model.domain.BookNotesInfo
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.search.LocalSearchMatchType
import com.tencent.calvaza.search.LocalSearchResultItem
import com.tencent.calvaza.util.WRUIUtil

class AccountNotesSearchItemView(context: Context) : AccountNotesItemView(context) {
    private var searchResultItem: LocalSearchResultItem<BookNotesInfoIntegration>? = null

    override fun renderNormal(info: BookNotesInfo) {
        super.renderNormal(info)
        val book = info.book
        // With a search item, the subtitle shows the author instead of the base interaction count.
        // Only the field named by the match type is highlighted over start..end; the other field
        // gets plain text.
        searchResultItem?.let {
            if (it.type == LocalSearchMatchType.TITLE) {
                mBookTitleView.text = WRUIUtil.highLightMatched(mBookTitleView.context, book.title, it.start, it.end)
            } else {
                mBookTitleView.text = book.title
            }
            if (it.type == LocalSearchMatchType.SUB_TITLE) {
                mBookAuthorView.text = WRUIUtil.highLightMatched(mBookAuthorView.context, book.author, it.start, it.end)
            } else {
                mBookAuthorView.text = book.author
            }
        }
    }

    /**
     * renderNormal reads this value, so it has to be set before render is called. Passing null
     * leaves the base class's title and interaction count in place.
     */
    fun setSearchResultItem(searchResultItem: LocalSearchResultItem<BookNotesInfoIntegration>?) {
        this.searchResultItem = searchResultItem
    }
}
