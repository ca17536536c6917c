/*
 * Decides which shelf footer a book shows and its text. getFootType picks a ShelfType, getFootText
 * maps it to a string resource or the foot title, and getFootTextWithStyle underlines clickable
 * types.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.BookFoot

class ReaderBookFootPresenter {
    fun getFootType(isBookInMyShelf: Boolean, bookFoot: BookFoot?, forceShowAddedShelf: Boolean): ShelfType {
        // Checks run in order. A book not on the shelf always gets ADD_SHELF, and for a shelved
        // book the force flag wins next. For example, a shelved, unforced book with a supported
        // foot titled "" gives NOTHING.
        return if (!isBookInMyShelf) {
            ShelfType.ADD_SHELF
        } else if (forceShowAddedShelf) {
            ShelfType.ADDED_SHELF
        } else {
            val title = bookFoot?.title.orEmpty()
            if (bookFoot?.isSupportType() == true && title.isNotEmpty()) {
                ShelfType.BOOK_FOOT
            } else ShelfType.NOTHING
        }
    }

    fun getFootText(resources: Resources, foot: BookFoot?, footType: ShelfType): String? {
        return when (footType) {
            ShelfType.ADD_SHELF -> resources.getString(R.string.chapter_footer_add_shelf)
            ShelfType.ADDED_SHELF -> resources.getString(R.string.added_shelf)
            ShelfType.BOOK_FOOT -> foot?.title
            else -> null
        }
    }

    fun getFootTextWithStyle(resources: Resources, foot: BookFoot?, footType: ShelfType): CharSequence? {
        val footText = getFootText(resources, foot, footType)
        // The underline spans the whole text, from 0 to its length.
        return if (footType.clickable) {
            SpannableString(footText).apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else footText
    }

    enum class ShelfType(val clickable: Boolean) {
        ADD_SHELF(true),
        BOOK_FOOT(true),
        ADDED_SHELF(false),
        NOTHING(false),
    }
}
