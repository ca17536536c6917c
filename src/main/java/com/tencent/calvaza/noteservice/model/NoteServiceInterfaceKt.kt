/*
 * Decides, once per book and NoteMode, whether a synckey should be reset while the book is shown
 * in traditional translate mode. The check returns false early for a null book, when
 * ServiceHolder.needResetTranslateSynckey is off, or when the showing mode is not traditional.
 * Otherwise it reads the mode's KVBook flag, sets that flag to true and saves it.
 */
@file:JvmName("NoteServiceInterfaceKt")

package com.tencent.calvaza.noteservice.model

import com.tencent.calvaza.kvDomain.generate.KVBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.serviceholder.ServiceHolder

fun Long.needResetTranslateSynckey(book: Book?, mode: NoteMode): Boolean {
    if (book == null) {
        return false
    }
    val serviceHolder = ServiceHolder
    if (!serviceHolder.needResetTranslateSynckey.invoke()) {
        return false
    }
    if (!serviceHolder.showingTranslateMode.invoke(book).isTraditionTranslate) {
        return false
    }
    val kvBook = KVBook(book.bookId)
    val needUpdateSynckey = when (mode) {
        NoteMode.BOOKMARK -> {
            val resetBookmark = kvBook.translateBookmarkReset
            kvBook.translateBookmarkReset = true
            !resetBookmark
        }
        NoteMode.MYREVIEW -> {
            val resetReview = kvBook.translateMyReviewReset
            kvBook.translateMyReviewReset = true
            !resetReview
        }
        NoteMode.FRIENDREVIEW -> {
            val resetFriendReview = kvBook.translateFriendReviewReset
            kvBook.translateFriendReviewReset = true
            !resetFriendReview
        }
        NoteMode.BESTMARK -> {
            val resetBestMark = kvBook.translateBestMarkReset
            kvBook.translateBestMarkReset = true
            !resetBestMark
        }
    }
    kvBook.update()
    // The flag is used up even when the receiver is 0. For synckey 500 with the flag unset, the
    // first call returns true and later calls return false; synckey 0 returns false but still sets
    // the flag.
    return needUpdateSynckey && this != 0L
}

/**
 * The same check with the synckey passed as the first argument.
 */
@JvmName("needResetTranslateSynckeyOf")
fun needResetTranslateSynckey(synckey: Long, book: Book?, mode: NoteMode): Boolean =
    synckey.needResetTranslateSynckey(book, mode)
