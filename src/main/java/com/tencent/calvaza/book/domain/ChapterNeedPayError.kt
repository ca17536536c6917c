package com.tencent.calvaza.book.domain

class ChapterNeedPayError {
    var errcode :Int = 0
    var errmsg :Int = 0
    /**
     * Defaults to null; check it before reading payment details.
     */
    var info: ChapterNeedPayInfo? = null
    /**
     * For a comic chapter, the preview pages the server sends with the pay request; null
     * otherwise.
     */
    var data: com.tencent.calvaza.comic.domain.ComicChapterPreview? = null
}
