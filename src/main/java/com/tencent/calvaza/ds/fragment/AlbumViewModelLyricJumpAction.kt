/*
 * Callback that either opens the reader at a chapter and character position or pops the player
 * fragment's back stack.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.fragment.BookFrom
import kotlin.jvm.internal.Ref

private class AlbumViewModelLyricJumpAction(
    private val goReadPopBack: Ref.BooleanRef,
    private val charPos: Ref.IntRef,
    private val fragment: WHPlayerFragment,
    private val bookId: Ref.ObjectRef<String>,
    private val bookType: Int,
    private val chapterUid: Ref.IntRef
) : Function0<Unit> {
    override fun invoke() {
        // The Ref holders are read when the callback runs, so values set after construction are
        // the ones used. A set goReadPopBack or a negative charPos leads to popping back, and a
        // null bookId is passed as an empty string.
        if (!this.goReadPopBack.element && this.charPos.element >= 0) {
            this.fragment.startActivity(ReaderFragmentActivity.createIntentForReadBook(
                this.fragment.context, this.bookId.element ?: "", this.bookType, this.chapterUid.element, this.charPos.element, BookFrom.Default, null))
        } else {
            this.fragment.popBackStack()
        }
    }
}
