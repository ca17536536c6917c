/*
 * Default ChapterFilePathGetter that passes each book id and chapter uid unchanged to
 * PathStorage.getStoragePath and returns its result.
 */
@file:JvmName("ChapterFilePathGetterKt")

package com.tencent.calvaza.ds

import com.tencent.calvaza.cleaner.PathStorage

val defChapterFilePathGetter = object : ChapterFilePathGetter {
    override fun getPath(bookId: String, chapterUid: Int): String {
        return PathStorage.getStoragePath(bookId, chapterUid)
    }
}
