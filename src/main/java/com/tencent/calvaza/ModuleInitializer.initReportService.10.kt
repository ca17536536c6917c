package com.tencent.calvaza

internal object LastReadSaver : (String, com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType?) -> Unit {
    override fun invoke(bookId: String, type: com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType?) {
        // A null progress value is ignored and nothing is saved.
        if (type == null) return
        val _chapter = com.tencent.calvaza.storage.BookStorage.getChapter(bookId, type.chapterUid)
        // If the chapter is not stored locally, -2 is saved as its index.
        val _chapterIdx = if (_chapter != null) _chapter.sequence else -2
        com.tencent.calvaza.storage.BookStorage.saveLastRead(bookId, type.chapterUid, _chapterIdx, type.chapterOffset, 0, java.util.Date())
    }
}
