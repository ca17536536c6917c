/*
 * Shows a comic story's detail page by placing the comic reader layout in the top view as its
 * delegate, filling the whole coordinator. This screen draws no next-chapter preview. The nested
 * ComicNextController builds a footer inside a given constraint layout as three rows: a "read next
 * chapter" row, a book info block and an add-to-shelf tip, each anchored below the one before by
 * view id. Its views are added when it is constructed. Callers then call render with the next
 * review and renderBookInfo with the current one. The click handlers read the review stored by
 * render and the view model's current review.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.comic.layout.StoryComicReaderLayout
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.view.StoryDetailAddShelfTip
import com.tencent.calvaza.home.storyFeed.view.StoryDetailBookInfoLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onGuestClick
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko.g_2

class StoryDetailTopRichComicController(context: Context, viewModel: StoryDetailViewModel, callback: StoryDetailTopBaseController.Callback, val readerLayout: StoryComicReaderLayout) : StoryDetailTopDelegateController(context, viewModel, callback), g_2 {
    init {
        // Runs at construction, so the top view hosts the comic reader before any lifecycle
        // callback.
        topView.setDelegateView(readerLayout)
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
    }

    fun renderNextChapterView(review: ChapterFakeReview?) {
        // 漫画不处理
    }

    /**
     * Both dimensions match the parent, so the comic reader takes the whole coordinator area.
     */
    override fun createLayoutParam(): CoordinatorLayout.LayoutParams {
        return CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }



    override fun doRefresh(reviewWithExtra: ReviewWithExtra) {
        super.doRefresh(reviewWithExtra)
    }

    class ComicNextController(
            val parent: WRConstraintLayout,
            val callback: StoryDetailTopBaseController.Callback,
            viewModel: StoryDetailViewModel
    ) {
        /**
         * Set by render and read by the top row's click; until render gives a non-null review, a
         * click navigates nowhere.
         */
        private var nextReview: ReviewWithExtra? = null
        private val paddingHor = h.b(parent.context, 20)

        /**
         * Clickable row holding the title and arrow; a click replaces the current detail page with
         * the stored next review and logs the report even when there is no next review.
         */
        private val topView = WRConstraintLayout(parent.context).apply {
            id = p.a()
            setBackgroundResource(com.tencent.calvaza.ui.R.drawable.s_list_item_bg_no_border_1)
            setPadding(paddingHor, h.b(context, 17), paddingHor, h.b(context, 17))
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View?): Boolean {
                    nextReview?.let {
                        callback.gotoStoryDetailAndDestroyCurrent(it)
                    }
                    OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_From_NextChapter)
                    return true
                }
            })
        }

        /**
         * Bold title whose text is only set in render.
         */
        private val titleTv = WRQQFaceView(parent.context).apply {
            id = View.generateViewId()
            setTextSize(h.c(context, 17))
            setTextColor(a.a(context, com.tencent.calvaza.ui.R.color.config_color_black))
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        private val arrrowIv = AppCompatImageView(parent.context).apply {
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_cell_arrow)
            id = View.generateViewId()
        }

        /**
         * Book info block drawn with only a top divider inset by paddingHor on both sides; a click
         * opens book detail for the view model's current review and logs only when that review
         * exists.
         */
        val infoLayout = StoryDetailBookInfoLayout(parent.context).apply {
            id = View.generateViewId()
            val paddingVer = h.a(context, com.tencent.calvaza.eink.R.dimen.story_detail_book_info_padding_ver)
            setPadding(0, paddingVer, 0, paddingVer)
            onlyShowTopDivider(paddingHor, paddingHor, 1,
                    a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator_lighten))
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View?): Boolean {
                    viewModel.currentReview?.let {
                        callback.gotoBookDetail(it)
                        OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Open_BookDetail_End)
                    }
                    return true
                }
            })
        }

        /**
         * Guest-aware click that hands the event to the callback's shelf-add handler.
         */
        val addShelfBox = StoryDetailAddShelfTip(parent.context).apply {
            onGuestClick {
                callback.handleShelfAdd(it)
            }
        }

        /**
         * All rows use width 0 with left and right constraints, so they stretch between the
         * parent's edges; infoLayout refers to topView's id and addShelfBox to infoLayout's, which
         * are assigned when the views are created.
         */
        init {
            val topViewLp = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            topViewLp.leftToLeft = 0
            topViewLp.topToTop = 0
            topViewLp.rightToRight = 0
            parent.addView(topView, topViewLp)

            val infoLayoutLp = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            infoLayoutLp.leftToLeft = 0
            infoLayoutLp.topToBottom = topView.id
            infoLayoutLp.rightToRight = 0
            parent.addView(infoLayout, infoLayoutLp)

            val addShelfBoxLp = ConstraintLayout.LayoutParams(0,
                    h.a(parent.context, com.tencent.calvaza.eink.R.dimen.story_detail_add_shelf_tip_btn_height))
            addShelfBoxLp.leftToLeft = 0
            addShelfBoxLp.rightToRight = 0
            addShelfBoxLp.topToBottom = infoLayout.id
            parent.addView(addShelfBox, addShelfBoxLp)

            // Arrow sits at topView's top-right; the title is added after it and ends at the
            // arrow's left edge with a margin, so long titles do not run under the arrow.
            val arrowLp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            arrowLp.topToTop = 0
            arrowLp.rightToRight = 0
            arrowLp.topMargin = h.b(parent.context, 6)
            topView.addView(arrrowIv, arrowLp)

            val titleLp = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleLp.leftToLeft = 0
            titleLp.topToTop = 0
            titleLp.rightToLeft = arrrowIv.id
            titleLp.rightMargin = h.b(parent.context, 8)
            topView.addView(titleTv, titleLp)
        }

        /**
         * The parent is always made visible; only the next-chapter row hides when there is no next
         * review. For example, chapter title "第三话" gives "阅读下一章：第三话", and a blank or null title
         * gives just "阅读下一章".
         */
        fun render(nextReview: ReviewWithExtra?, imgFetcher: ImageFetcher) {
            this.nextReview = nextReview
            parent.visibility = View.VISIBLE
            if (nextReview == null) {
                topView.visibility = View.GONE
            } else {
                topView.visibility = View.VISIBLE
                val chapterTitle = nextReview.chapterTitle
                titleTv.text = "阅读下一章" + if (chapterTitle.isNullOrBlank()) "" else "：$chapterTitle"
            }
        }

        /**
         * When the review has no book, nothing is rendered and the block keeps whatever it showed
         * before.
         */
        fun renderBookInfo(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
            val book: Book? = review.book
            if (book != null) {
                infoLayout.render(review, book, imageFetcher)
            }
        }
    }

}
