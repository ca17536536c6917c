/*
 * Applies a shelf-membership result to the fragment, updating its flag and, once the book is
 * loaded, the shelf button.
 */
package com.tencent.calvaza.book.detail.fragment

@Suppress("PrivatePropertyName")
class ShelfStateAction(private val fragment: BookDetailLightReadFragment) : (Boolean) -> Unit {
    override operator fun invoke(inMyShelf: Boolean) {
        // A result equal to the current state does nothing.
        if (inMyShelf != fragment.isBookInMyShelf) {
            fragment.setBookInMyShelf(inMyShelf)
            if (fragment.mIsBookLoad) {
                fragment.mBookDetailView.refreshShelfButtonState(fragment.isBookInMyShelf)
            }
        }
    }
}
