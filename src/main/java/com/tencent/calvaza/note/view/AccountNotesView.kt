/*
 * Lists book-notes entries on top of the generic incremental list view. It supplies the notes
 * adapter, a rule for counting entries, a placeholder footer entry and an item limit for the
 * footer.
 */
package com.tencent.calvaza.note.view

import android.content.Context

import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration

class AccountNotesView(context: Context) : IncrementalDataListView<BookNotesInfoIntegration>(context) {
    override fun initAdapter(context: Context): NotesAdapter = NotesAdapter(context)

    // A trailing entry without a book is not counted
    override fun getTotalCount(items: List<BookNotesInfoIntegration>): Int {
        // For example, 10 items whose last entry has no book give 9. An empty list gives 0, and so
        // does a single book-less entry.
        return if (!items.isNullOrEmpty() && items.last().bookNotesInfo.book == null) items.size - 1 else items.size
    }

    /**
     * The footer placeholder is a freshly constructed entry, not one of the loaded items.
     */
    override fun initFooterFakeData(): BookNotesInfoIntegration {
        return BookNotesInfoIntegration()
    }

    override fun getLimitItemCountForFooter(): Int {
        return 9
    }
}
