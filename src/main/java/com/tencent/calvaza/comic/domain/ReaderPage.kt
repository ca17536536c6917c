/*
 * One page of the comic reader, tagged with a type constant and its chapter. Derived flags group
 * the types, and ReviewPage carries the review data that ComicSources attaches to review pages.
 */
package com.tencent.calvaza.comic.domain

import com.tencent.calvaza.comic.ComicUrls
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.review.model.ReviewWithExtra

class ReaderPage(val type: Int, val chapter: Chapter) {

    companion object {
        const val TYPE_COVER = 0
        const val TYPE_IMAGE = 1
        const val TYPE_REVIEW = 3
        const val TYPE_ERROR = 4
        const val TYPE_SOLDOUT = 5
        const val TYPE_FINISH = 6
        const val TYPE_FLYLEAF = 7
        const val TYPE_RECOMMEND = 8
        const val TYPE_TOP_REVIEW = 9
    }
    /**
     * Cover, image and sold-out pages count as comic body; review, error and flyleaf pages match
     * neither flag.
     */
    val isComicBody = (type == TYPE_COVER || type == TYPE_IMAGE || type == TYPE_SOLDOUT)
    val isFinishPage = (type == TYPE_RECOMMEND || type == TYPE_TOP_REVIEW || type == TYPE_FINISH)
    /**
     * Throws when the chapter has no bookId, so every page needs a chapter with one.
     */
    val bookId = chapter.bookId!!
    val chapterUid = chapter.chapterUid
    val chapterIdx = chapter.chapterIdx
    /**
     * pageIdx is the index across the reader, chapterPage the position within the chapter; both
     * start at 0 until ComicSources sets them.
     */
    var pageIdx = 0
    var chapterPage = 0
    var comicImage: ComicImage? = null
    var reviewPage: ReviewPage? = null
    var data: Any? = null
    var loading: Boolean = false

    fun getChapterPreview(page: Int): String {
        return ComicUrls.getPreview(chapter.bookId!!, chapter.chapterUid, page)
    }

    override fun toString(): String {
        return "{type:$type,chapter:${chapterUid},page:$chapterPage}"
    }

    /**
     * Holds a chapter's reviews, its chapter review and totalCount, which ComicSources sets to the
     * size of the local list.
     */
    class ReviewPage {
        var reviews: List<ReviewWithExtra> = arrayListOf()
        var chapterReview: ChapterFakeReview? = null
        var totalCount:Int = 0
    }
}
