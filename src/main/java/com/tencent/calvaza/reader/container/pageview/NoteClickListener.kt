/*
 * A View click handler that ignores the clicked view and calls
 * detailView.noteCatalogClickAction().
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.View

internal class NoteClickListener(private val detailView: ReaderDataDetailView) : (View) -> Unit{
    override fun invoke(view: View) {
        detailView.noteCatalogClickAction()
    }
}
