/*
 * Handles a string action from the add-to-shelf flow of a ComicFragment by moving the current book
 * or taking it off the shelf.
 */
package com.tencent.calvaza.comic

import rx.functions.Action1

internal class AddBookInMyShelfActionListener<T>(private val fragment: ComicFragment) : Action1<String?> {

    override fun call(action: String?) {
        // A null action or any string other than "moveTo" and "moveOut" does nothing; after
        // removal the top bar and shelf state are refreshed.
        action?.let {
            when (it) {
                "moveTo" -> {
                    fragment.moveBook(fragment.mBookId, 0)
                }
                "moveOut" -> {
                    fragment.removeBookFromShelf(fragment.mBook, 0) {
                        fragment.mReaderLayout.notifyActionFrameTopBarChanged()
                        fragment.mPageAdapter.notifyAddShelfChanged()
                    }
                }
            }
        }
    }
}
