/*
 * Builds comic image URLs by joining one fixed host prefix, the book id and a suffix. Cover
 * suffixes depend only on the book id; thumbnail and preview suffixes also carry the chapter
 * index.
 */
package com.tencent.calvaza.comic

import kotlin.jvm.JvmOverloads

object ComicUrls {
    private var HOST = "https://res.reader-cdn.example/wrcopreview/WO_"

    fun getThumbnail(bookId: String, chapterIndex: Int): String {
        return "$HOST${bookId}_${chapterIndex}_t0"
    }

    @JvmOverloads
    fun getPreview(bookId: String, chapterIndex: Int, pageIndex: Int = 0): String {
        // Preview suffixes are one-based: page 0 gives t1, the same URL as getThumbnail1, and page
        // 10 gives t11, matching getThumbnail11.
        return "$HOST${bookId}_${chapterIndex}_t${pageIndex + 1}"
    }

    fun getVertialCover(bookId: String): String {
        return "$HOST${bookId}_v"
    }

    fun getHoriCover(bookId: String): String {
        return "$HOST${bookId}_h"
    }

    fun getThumbnail1(bookId: String, chapterIndex: Int): String {
        return "$HOST${bookId}_${chapterIndex}_t1"
    }

    fun getThumbnail11(bookId: String, chapterIndex: Int): String {
        return "$HOST${bookId}_${chapterIndex}_t11"
    }

    fun getThumbnail2(bookId: String, chapterIndex: Int): String {
        return "$HOST${bookId}_${chapterIndex}_t2"
    }
}
