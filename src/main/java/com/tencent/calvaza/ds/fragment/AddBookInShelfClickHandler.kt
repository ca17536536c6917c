/*
 * Click listener that hands every tap to the fragment view model's addBookInShelf.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class AddBookInShelfClickHandler(private val fragment: WHPlayerFragment): (View) -> Unit {
    override fun invoke(it: View) {
        fragment.viewModel.addBookInShelf()
    }
}
