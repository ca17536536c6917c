/*
 * Tests a chapter against two fixed index, uid and title triples.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.model.domain.Chapter

// Matches the leading cover and copyright chapters
private object PlayChapterListFilterNotAction: (Chapter) -> Boolean {
    override fun invoke(it: Chapter): Boolean {
        // && binds tighter than ||, so all three fields must match within one triple, and idx 1
        // with uid 2 gives false.
        return it.chapterIdx == 1 && it.chapterUid == 1 && it.title == "封面" ||
                it.chapterIdx == 2 && it.chapterUid == 2 && it.title == "版权信息"
    }
}
