package com.tencent.calvaza.book.reading.fragment

/**
 * Names the user a list should scroll to, with scrollToNone as the shared no-target value. isValid
 * needs a non-empty vid and a type other than SCROLL_TO_NONE.
 */
class ReadingListScrollToUser(val scrollToUserVid: String, val scrollToType: Int) {
    companion object{
        const val SCROLL_TO_USER = 0
        const val SCROLL_TO_NONE = -1
        val scrollToNone = ReadingListScrollToUser("",SCROLL_TO_NONE)
    }
    val isValid: Boolean
        get() = (scrollToUserVid.isNotEmpty() && scrollToType != SCROLL_TO_NONE)
}
