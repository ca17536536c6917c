/*
 * Builds comic image URLs from a host prefix, the book id, an optional chapter uid and a suffix.
 */
package com.tencent.calvaza.parseutil

object ComicUrls {
    private const val HOST = "https://res.reader.example/wrcopreview/WO_"

    fun getVerticalCover(bookId: String) = HOST + bookId + "_v"
    fun getHorizontalCover(bookId: String) = HOST + bookId + "_h"

    fun getThumbnail(bookId: String, chapterUid: Int) = "$HOST${bookId}_${chapterUid}_t0"
    fun getThumbnail1(bookId: String, chapterUid: Int) = "$HOST${bookId}_${chapterUid}_t1"
    fun getThumbnail11(bookId: String, chapterUid: Int) = "$HOST${bookId}_${chapterUid}_t11"
    fun getThumbnail2(bookId: String, chapterUid: Int) = "$HOST${bookId}_${chapterUid}_t2"

    /**
     * The suffix is index plus one, so index 0 gives _t1, the same as getThumbnail1.
     */
    @JvmOverloads
    fun getPreview(bookId: String, chapterUid: Int, index: Int = 0) = "$HOST${bookId}_${chapterUid}_t${index + 1}"
    
    /**
     * Checks only the prefix, so every URL built here matches.
     */
    fun isComicUrl(url: String): Boolean = url.startsWith(HOST)
}
