package com.tencent.calvaza.reader.util.monitor

/**
 * One row of the reader's chapter table as CoordinateReport saves it in "chapter_raw" (as JSON,
 * written in the column order of getRawChapterInfo) and ChapterDataRecovery reads it back: the
 * chapter's uid, sequence, title, length and word count, its chapter config JSON, and the raw
 * blob columns (lines, pages, page offsets in chars and in the index, style ids, salt).
 * A field the JSON lacks stays null.
 */
class ChapterStorageInfo {
    var uid: Int? = null
    var seq: Int? = null
    var title: String? = null
    var length: Int? = null
    var wordCount: Int? = null
    var lines: ByteArray? = null
    var pages: ByteArray? = null
    var pagesInChar: ByteArray? = null
    var pagesInIndex: ByteArray? = null
    var chapterConfig: String? = null
    var styleIds: ByteArray? = null
    var salt: ByteArray? = null
}
