/*
 * Predicate object: paying members keep every chapter, others lose readAhead ones; the paying
 * status is read on each call.
 */
package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Chapter

private object FilterChapterReadAheadPredicate: (Chapter) -> Boolean {
    override fun invoke(chapter: Chapter): Boolean {
        return AccountManager.getInstance().memberCardSummary.isPaying != 0 || !chapter.readAhead
    }
}
