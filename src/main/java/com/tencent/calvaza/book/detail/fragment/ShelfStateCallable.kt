/*
 * Reports whether mBookId is in the shelf by asking the fragment's mShelfService each time call
 * runs.
 */
package com.tencent.calvaza.book.detail.fragment

import java.util.concurrent.Callable

@Suppress("PrivatePropertyName")
class ShelfStateCallable(private val fragment: BookDetailLightReadFragment) : Callable<Boolean> {
    override fun call(): Boolean {
        return fragment.mShelfService.isBookInMyShelf(fragment.mBookId)
    }
}
