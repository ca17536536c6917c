/*
 * Holds one comic reading position as six immutable integers and prints all of them on a single
 * line via toString.
 */
package com.tencent.calvaza.comic

class ReadPosition(
        val chapterUid: Int,
        val chapterIdx: Int,
        val chapterPage: Int,
        val pageOffset: Int,
        val pageIndex: Int,
        val progress: Int) {
    override fun toString(): String {
        return "{uid:$chapterUid,chapterIdx:$chapterIdx chapterPage:$chapterPage offset:$pageOffset" +
                " page:$pageIndex progress=$progress}"

    }
}
