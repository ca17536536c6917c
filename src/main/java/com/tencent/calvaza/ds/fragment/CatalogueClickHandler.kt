/*
 * Click listener that opens the catalogue fragment for this book, passing the current chapter uid
 * as a string.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class CatalogueClickHandler(private val fragment: WHPlayerFragment): (View) -> Unit {
    override fun invoke(it: View) {
        val info = fragment.viewModel.currentInfo
        // A null chapterUid is passed on as null rather than as the text "null".
        fragment.startFragment(WhCatalogueFragment(fragment.bookId, info.chapterUid?.toString()))
    }
}
