/*
 * Saves a pencil note that may span a two-page spread across chapters. The left page is saved
 * unless the chapters differ, the note touches nothing in the left chapter and no left review
 * exists. The right page gets its own copy of the note only when the chapters differ and it has
 * content or an existing review. The Ref holders are read at invoke time, so callers can change
 * them after construction.
 */
package com.tencent.calvaza.reader.pencil

import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class SaveChapterNotes(private val diffChapterUid : Boolean,
					   private val leftPageView : PageView,
					   private val curReview : Ref.ObjectRef<Review?>,
                                private val recordCurReviewList: MutableList<Review>,
                                private val curRightReview : Ref.ObjectRef<Review?>,
                                private val fullScreenHandWritingView:FullScreenHandWritingView,
                                private val combinedRangeStart: Ref.IntRef,
                                private val rangeStart: Int,

                                private val rightPageView: PageView?,
                                private val cursor: WRReaderCursor,
                                private val actionHandler : PageViewActionDelegate,
                                private val rightCombinedRangeEnd : Ref.IntRef) : (PencilNote, Set<Int>) -> Unit {
    override fun invoke(node: PencilNote, chapterUidList: Set<Int>) {
        var isSaveLeftPageContent = true
        // Example: diffChapterUid true, left chapter absent from chapterUidList and curReview
        // null, so the left save is skipped.
        if (diffChapterUid && (!chapterUidList.contains(leftPageView.chapterUid) && curReview.element == null)) {
            isSaveLeftPageContent = false
        }
        // Neither current review stays in the list that is handed to doSaveOrEdit.
        recordCurReviewList.remove(curReview.element)
        recordCurReviewList.remove(curRightReview.element)
        if (isSaveLeftPageContent) {
            // The left range starts at the smaller of the combined start and rangeStart.
            fullScreenHandWritingView.doSaveOrEdit(curReview.element, recordCurReviewList, node, leftPageView, min(combinedRangeStart.element, rangeStart))
        }
        if (diffChapterUid && rightPageView != null &&
                (chapterUidList.contains(rightPageView.chapterUid) || curRightReview.element != null)) {
            // 跨章
            val node2 = PencilNote()
            node2.imageUrl = node.imageUrl
            node2.imageWidth = node.imageWidth
            node2.imageHeight = node.imageHeight
            node2.andDrawingUrl = node.andDrawingUrl
            node2.drawingUrl = node.drawingUrl
            node2.updateTime = node.updateTime
            node2.doddleDrawingUrl = node.doddleDrawingUrl
            node2.type = node.type
            node2.rangeStart = 0
            // The end is the larger of two values: the right page's end position converted to a
            // data position in characters, and the combined right end.
            node2.rangeEnd = max(cursor.uiPos2dataPosInChar(rightPageView.chapterUid, actionHandler.cursor.pageInterval(rightPageView.page.page)[1]).toInt(), rightCombinedRangeEnd.element)
            node2.contextAbstract = FullScreenHandWritingView.getContextAbs(rightPageView.page, node2.rangeStart, node2.rangeEnd)

            fullScreenHandWritingView.doSaveOrEdit(curRightReview.element,
                    if(isSaveLeftPageContent) mutableListOf() else recordCurReviewList, node2, rightPageView, 0)

        }
    }
}
