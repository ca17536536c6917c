package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction

/**
 * Each getter has a nullable return type, so callers must handle a missing feature. getNextPage
 * may return null as well.
 */
interface ExtraAction {
    fun getBookmarkAction(): BookmarkAction?
    fun getUnderlineAction(): UnderlineAction?
    fun getNoteAction(): NoteAction?
    fun getReferenceAction(): ReferenceAction?
    fun getReviewAction(): ReviewAction?
    fun getMyReviewAction(): MyReviewAction?
    fun getKOLReviewAction(): KOLReviewAction?
    fun getLastPageAction(): LastPageAction?
    fun getContentSearch(): ContentSearch?
    fun getRecommendAction(): RecommendAction?
    fun getBestBookMarkAction(): BestBookMarkAction?
    fun getAutoRead(): AutoRead?
    fun getPageViewAction(): PageViewAction?

    fun getNextPage(page: Int): Page?
}
