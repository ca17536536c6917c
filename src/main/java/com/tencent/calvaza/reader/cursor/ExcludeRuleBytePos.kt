/*
 * Maps a chapter's character range to a byte range by passing start and end separately through
 * charPosToBytePos for the stored chapter uid.
 */
package com.tencent.calvaza.reader.cursor

private class ExcludeRuleBytePos(private val impl: WRReaderCursorImpl,
                                 private val chapterUid: Int) : (Int, Int) -> Pair<Int, Int> {

    override fun invoke(start: Int, end: Int): Pair<Int, Int> {
        return impl.charPosToBytePos(this.chapterUid, start) to
                impl.charPosToBytePos(this.chapterUid, end)
    }
}
