/*
 * Groups the reader's optional feature handlers. Each one is nullable, so a container can leave
 * any of them unset, and callers reach them with safe calls, as BookmarkActionImpl does with
 * noteAction. getNextPage may return null.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction

interface ExtraAction {
    val bookmarkAction: BookmarkAction?
    val underlineAction: UnderlineAction?
    val noteAction: NoteAction?
    val referenceAction: ReferenceAction?
    val reviewAction: ReviewAction?
    val myReviewAction: MyReviewAction?
    val KOLReviewAction: KOLReviewAction?
    val lastPageAction: LastPageAction?
    val contentSearch: ContentSearch?
    val recommendAction: RecommendAction?
    val bestBookMarkAction: BestBookMarkAction?
    val autoRead: AutoRead?
    val pageViewAction: PageViewAction?

    fun getNextPage(page: Int): Page?
}
