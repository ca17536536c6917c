/*
 * List adapter that shows each BookNotesInfoIntegration item in an AccountNotesItemView, reusing
 * convertView when one is given.
 */
package com.tencent.calvaza.note.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration

class NotesAdapter(context: Context): IncrementalDataAdapter<BookNotesInfoIntegration>(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The safe cast means a reused view of any other type is returned without being rendered.
        val resultView: View = convertView ?: AccountNotesItemView(mContext)
        (resultView as? AccountNotesItemView)?.render(getItem(position))

        val listView = parent as AbsListView
        // Clicks go to the list's item-click listener with id 0L, so that listener still receives
        // taps on this view.
        resultView.setOnClickListener { listView.onItemClickListener?.onItemClick(listView, it, position, 0L) }
        resultView.setOnLongClickListener { false }
        return resultView
    }
}
