/*
 * Shows the detail of a comic story, with a comic reader controller above the shared review bottom
 * panel. At construction the top controller is placed into the coordinator layout as its scrolling
 * top area. When a chapter review is posted, the chapter is looked up through the reader layout's
 * cursor on a background scheduler. The request then goes to the reader's action handler, and the
 * bottom view is scrolled to the top. The bottom panel is always a StoryChapterReviewBottomPanel,
 * so the view model it gets must be a ChapterReviewListViewModel.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior
import com.tencent.calvaza.comic.ComicFragment
import com.tencent.calvaza.comic.layout.StoryComicReaderLayout
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopBaseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopRichComicController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

import rx.Observable

class StoryComicBookDetailView(fragment: CalvaZaFragment, viewModel: StoryDetailViewModel, callback: StoryDetailView.Callback, val readerLayout: StoryComicReaderLayout) : StoryDetailView(fragment, viewModel, callback) {

    /**
     * Declared above the init block, so this property is already set when init reads it.
     */
    override var storyDetailTopController: StoryDetailTopBaseController = StoryDetailTopRichComicController(fragment.context, viewModel, this, readerLayout)

    init {
        val param = storyDetailTopController.createLayoutParam()
        // This behavior makes the top view take part in the coordinator's continuous nested
        // scrolling as its top area.
        param.behavior = QMUIContinuousNestedTopAreaBehavior(context)
        coordinatorLayout.setTopAreaView(storyDetailTopController.view, param)
    }

    override fun addChapterReview(text: String, secret: Int) {
        // Runs on WRSchedulers.background(); any exception, such as a chapterUid that is not
        // numeric, ends the stream empty, so a failed post is dropped silently.
        Observable.fromCallable {
            val chapterUidStr = mReview?.chapterUid
            // A missing review or chapterUid becomes Int.MIN_VALUE and is then skipped by the
            // check below.
            val chapterUid = chapterUidStr?.toInt() ?: Int.MIN_VALUE
            // Skip the sentinel values used for reviews without a real chapter
            if (chapterUid != Int.MIN_VALUE && chapterUid != Int.MIN_VALUE + 1) {
                // If the cursor has no such chapter, nothing is posted.
                val chapter = readerLayout.cursor.getChapter(chapterUid)
                if (null != chapter) {
                    val readerActionListener = readerLayout.readerActionHandler
                    // A missing chapter title is passed as an empty string, and nothing happens
                    // when the layout has no action handler.
                    readerActionListener?.newReview(
                            chapter.chapterUid,
                            chapter.chapterIdx,
                            chapter.title
                                    ?: "",
                            text,
                            secret,
                            ComicFragment.REQUEST_ID_ADD_REVIEW
                    )
                }
            }
        }.onErrorResumeNext(Observable.empty<Unit>()).subscribeOn(WRSchedulers.background()).subscribe()
        // Runs at once on the calling thread, without waiting for the background lookup to finish.
        coordinatorLayout.scrollBottomViewToTop()
    }

    override fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout {
        return ReviewDetailOperatorLayout(context, callback, 2, true)
    }

    override fun onCreateBottomPanel(frag: CalvaZaFragment, vm: ReviewDetailViewModel, callback: BaseReviewDetailBottomPanel.Callback): BaseReviewDetailBottomPanel {
        // The cast throws ClassCastException if the caller passes any other ReviewDetailViewModel.
        return StoryChapterReviewBottomPanel(frag, vm as ChapterReviewListViewModel, callback)
    }

    override fun shouldShowChatEditorWhenClickComment2(): Boolean {
        // True only when the story has no chapter reviews yet.
        return (viewModel.chapterReviewCount == 0)
    }
}
