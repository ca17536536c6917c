/*
 * Specializes the story detail screen for a book reader. Through StoryDetailTopRichBookController,
 * the top area holds the reader page, and the bottom panel lists chapter reviews. Chapter reviews
 * written here are sent to the reader layout, and the view tracks whether its nested scroll layout
 * is moving. A custom top-area behavior stops the scroll layout from taking touches while text in
 * the reader is selected.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import org.jetbrains.anko.dimen

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopBaseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopRichBookController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.container.readerLayout.StoryReaderLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class StoryBookDetailView(
        fragment: CalvaZaFragment,
        viewModel: StoryDetailViewModel,
        callback: StoryDetailView.Callback,
        val readerLayout: StoryReaderLayout

) : StoryDetailView(fragment, viewModel, callback) {

    override var storyDetailTopController: StoryDetailTopBaseController

    /**
     * Init blocks and property initializers run in declaration order, so the top controller is
     * built and installed before isScrolling is initialized and the scroll listener is added.
     */
    init {
        storyDetailTopController = StoryDetailTopRichBookController(fragment.context, viewModel, this, readerLayout)
        getCoordinatorLayout().setTopAreaView(storyDetailTopController.view, storyDetailTopController.createLayoutParam().apply {
            setBehavior(TopAreaBehavior(context))
        })
    }

    /** Whether the detail's scroll layout is being dragged or is still settling. */
    var isScrolling = false
        private set

    init {
        getCoordinatorLayout().addOnScrollListener(object : QMUIContinuousNestedScrollLayout.OnScrollListener {
            override fun onScroll(scrollLayout: QMUIContinuousNestedScrollLayout?, topCurrent: Int, topRange: Int,
                                  offsetCurrent: Int, offsetRange: Int, bottomCurrent: Int, bottomRange: Int) {
            }

            override fun onScrollStateChange(scrollLayout: QMUIContinuousNestedScrollLayout?, newScrollState: Int, fromTopBehavior: Boolean) {
                // Updated on each state change; it stays true until the layout reports idle again.
                isScrolling = newScrollState != IQMUIContinuousNestedScrollCommon.SCROLL_STATE_IDLE
            }
        })
    }

    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(isChanged, left, top, right, bottom)
    }

    override fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout {
        return ReviewDetailOperatorLayout(context, callback, 2, true)
    }

    /**
     * Hands the text and selection type to the reader, then scrolls the coordinator so its bottom
     * view is brought to the top.
     */
    override fun addChapterReview(text: String, textSelectionType: Int) {
        readerLayout.onSendPageReview(text, textSelectionType, true)
        getCoordinatorLayout().scrollBottomViewToTop()
    }

    override fun onCreateBottomPanel(frag: CalvaZaFragment, vm: ReviewDetailViewModel, callback: BaseReviewDetailBottomPanel.Callback): BaseReviewDetailBottomPanel {
        // The cast throws if the view model passed in is not a ChapterReviewListViewModel.
        return StoryChapterReviewBottomPanel(frag, vm as ChapterReviewListViewModel, callback)
    }

    override fun onDragScrollBarEnd() {
        // Posted so the relayout runs on a later pass of the message queue rather than inside the
        // drag callback; nothing happens when the fragment is not a BookFragment.
        post(object : Runnable {
            override fun run() {
                (fragment as? BookFragment)?.relayout(false)
            }
        })

    }

    override fun shouldShowChatEditorWhenClickComment2(): Boolean {
        // True only when the chapter has no reviews yet.
        return viewModel.chapterReviewCount == 0
    }


    /**
     * Returning false without calling super means the scroll layout does not intercept a gesture
     * while a selection exists. Children that are not delegate layouts, or whose delegate is not a
     * BaseReaderLayout, get the default interception.
     */
    class TopAreaBehavior(context: Context) : QMUIContinuousNestedTopAreaBehavior(context) {
        override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
            if (child is QMUIContinuousNestedTopDelegateLayout) {
                val delegateView = child.delegateView
                // keep touches for the reader while text is selected
                if (delegateView is BaseReaderLayout) {
                    if (delegateView.pageContainer.selection.hasSelection()) {
                        return false
                    }
                }
            }
            return super.onInterceptTouchEvent(parent, child, ev)
        }
    }

}
