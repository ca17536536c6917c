/*
 * Mutable container of chapters, kept in the order addChapter is called.
 */
package com.tencent.calvaza.comic.domain

class ComicChapterList {

    var chapters: MutableList<ComicChapterData> = mutableListOf()

    fun addChapter(chapter: ComicChapterData) {
        chapters.add(chapter)
    }
}
