/*
 * Builds the top part of a story detail page for a book chapter: a header with book info and a
 * quoted mark, an embedded reader layout, and footer rows with membership and purchase actions.
 * The reader's load status enters through checkReaderLayoutLoaded. That method reports loading or
 * finished to the callback. Through renderMemberShipButton and renderPayButton it also sets both
 * footer buttons' visibility and labels, and the shared payActionHandler that later clicks use.
 * Header content comes from doRefresh and from the bookmark live data observed once
 * onActivityCreated runs. The nested BookNextController lays out a next-chapter row, book info and
 * an add-to-shelf tip inside a given constraint layout.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.util.TypedValue

import android.content.Context
import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.WRTwoLineButton
import com.tencent.calvaza.reader.container.pageview.paypage.PayPageMemberShipButtonPresenter
import com.tencent.calvaza.util.WRLog
import androidx.core.content.ContextCompat
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.a
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.view.StoryDetailAddShelfTip
import com.tencent.calvaza.home.storyFeed.view.StoryDetailBookInfoHeaderView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailBookInfoLayout
import com.tencent.calvaza.home.storyFeed.view.VisibleCheckView
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.reader.container.readerLayout.StoryReaderLayout
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onGuestClick
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko.g_2

/**
 * The context, view model and callback go to the delegate base controller. readerLayout becomes
 * the top view's delegate view, and its actionHandler feeds both footer buttons on each status
 * change.
 */
class StoryDetailTopRichBookController(context: Context, viewModel: StoryDetailViewModel, callback: StoryDetailTopBaseController.Callback,
                                       val readerLayout: StoryReaderLayout)
    : StoryDetailTopDelegateController(context, viewModel, callback), g_2 {

    /**
     * When viewModel.currentReview is null at click time, nothing is logged and no navigation
     * happens.
     */
    private val headerView = StoryDetailBookInfoHeaderView(context, viewModel) {
        val review = viewModel.currentReview
        if (review != null) {
            OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Open_BookDetail_Top)
            callback.gotoBookDetail(review)
        }
    }

    private val memberShipButtonPresenter = PayPageMemberShipButtonPresenter()
    /**
     * Holds the type picked by the last renderMemberShipButton call, so a click acts on the offer
     * currently shown. None, or any type not matched in the click, does nothing.
     */
    private var memberShipButtonType = PayPageMemberShipButtonPresenter.ButtonType.None
    /**
     * Both render methods overwrite this from readerLayout.actionHandler on every non-loading
     * status. It may become null again, which disables the membership click.
     */
    private var payActionHandler: PageViewActionDelegate? = null

    /**
     * Under a pay chapter, the footer offers what the reader's pay page offers: a membership
     * button (receive the card, obtain for free, buy with a coupon or buy the card) and a buy
     * button, stacked under the read-more fade.
     */
    private val memberShipButton = WRTwoLineButton(context).apply {
        visibility = View.GONE
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable_reverse)
        val tvColors = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color_reverse)
        setTextColor(tvColors, tvColors)
        setOnClickListener {
            // A click that comes before any STORY_PAY render, or after the handler went null, is
            // ignored.
            val handler = payActionHandler ?: return@setOnClickListener
            when (memberShipButtonType) {
                PayPageMemberShipButtonPresenter.ButtonType.AutoReceive -> handler.autoReceiveMemberShip()
                PayPageMemberShipButtonPresenter.ButtonType.FreeObtain -> handler.freeObtainBook()
                // The chapter uid is read from the handler at click time, not at render time.
                PayPageMemberShipButtonPresenter.ButtonType.BuyWithCoupon -> handler.useCouponPayChapter(handler.currentChapterUid)
                PayPageMemberShipButtonPresenter.ButtonType.BuyMemberCard,
                PayPageMemberShipButtonPresenter.ButtonType.FreeUserBuyMemberCard -> handler.gotoBuyMemberShip()
                else -> {}
            }
        }
    }

    private val payButton = WRTwoLineButton(context).apply {
        visibility = View.GONE
        // Unlike the membership button, the buy action goes through the screen callback and not
        // the reader's action handler.
        setOnClickListener { callback.onPayButtonClick() }
    }

    init {
        topView.headerView = headerView
        topView.setDelegateView(readerLayout)
        footerView.onReadMoreClick = { readMore() }
        footerView.memberShipButton = memberShipButton
        // Both rows start GONE and only a STORY_PAY status can make them visible.
        addFooterRow(memberShipButton)
        addFooterRow(payButton)
        headerView.hotLineShareIv.setOnClickListener(object: AntiTrembleClickListener(){
            override fun onAntiTrembleClick(v: View?): Boolean {
                return false
            }
        })
        headerView.quoteContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View?): Boolean {
                // Scrolls only once the header holds a bookmark, which renderBookMark sets from
                // the observed live data in onActivityCreated.
                headerView.currentBookMark?.let {
                    callback.scrollToBookMark(it)
                }
                return false
            }
        })
        // Lets the callback track whether the quote container is on screen. The show event is
        // reported at most once per controller, because isOssloged is never reset.
        callback.registerVisibleRectCheckView(object: VisibleCheckView {
            private var isVisible = false
            private var isOssloged = false

            override fun setVisible(isVisible: Boolean) {
                this.isVisible = isVisible
            }

            override fun isVisible(): Boolean {
                return isVisible
            }

            override fun getView(): View {
                return headerView.quoteContainer
            }

            override fun notifyVisible() {
                if(!isOssloged) {
                    isOssloged = true
                    OsslogCollect.logReport(OsslogDefine.Rate.StoryDetail_HotList_Show)
                }
            }

            override fun notifyInvisible() {
            }
        })

    }

    fun changeHeaderTextSize() {
        headerView.changeTextSize()
    }

    /**
     * Loading states only notify the callback, and the buttons keep their last state. Every other
     * status re-renders both buttons, flips readerLayout.inPayState and then reports the finish.
     * Example: STORY_PAY with a handler shows the buttons, and a later non-pay status hides both,
     * because each render method falls into its GONE branch.
     */
    fun checkReaderLayoutLoaded(status: VirtualPage, responseCode: Int) {
        when (status) {
            VirtualPage.LOADING, VirtualPage.BOOK_HEADER_LOADING-> {
                callback.onTopViewLoading()

            }
            VirtualPage.STORY_PAY->{
                renderMemberShipButton(status,readerLayout.actionHandler)
                renderPayButton(status, responseCode, readerLayout.actionHandler)
                // Marks the reader layout as paywalled, and the else branch below clears it, so
                // the flag follows the latest finished status.
                readerLayout.inPayState=true
                callback.onTopViewLoadFinish()
            }
            else -> {
                renderMemberShipButton(status,readerLayout.actionHandler)
                renderPayButton(status, responseCode, readerLayout.actionHandler)
                readerLayout.inPayState=false
                callback.onTopViewLoadFinish()
            }
        }
    }

    /**
     * Shows the membership offer the pay page would show, only while the chapter waits for
     * payment (STORY_PAY) and a reader action handler is there to act on it.
     */
    private fun renderMemberShipButton(status: VirtualPage, actionHandler: PageViewActionDelegate?) {
        payActionHandler = actionHandler
        // All three must hold. For a guest, for a missing handler or for any non-pay status, the
        // type is None and the button is hidden.
        memberShipButtonType = if (status == VirtualPage.STORY_PAY && actionHandler != null && AccountManager.hasLoginAccount()) {
            memberShipButtonPresenter.getButtonType(actionHandler.book, actionHandler.bookExtra, actionHandler)
        } else {
            PayPageMemberShipButtonPresenter.ButtonType.None
        }
        // The two member-card types share one label. None and any other type map to null, which
        // hides the button.
        val title = when (memberShipButtonType) {
            PayPageMemberShipButtonPresenter.ButtonType.AutoReceive -> "领取会员卡，免费阅读"
            PayPageMemberShipButtonPresenter.ButtonType.FreeObtain -> "免费领取"
            PayPageMemberShipButtonPresenter.ButtonType.BuyWithCoupon -> "用券购买本章"
            PayPageMemberShipButtonPresenter.ButtonType.BuyMemberCard,
            PayPageMemberShipButtonPresenter.ButtonType.FreeUserBuyMemberCard -> "开通会员卡，免费阅读"
            else -> null
        }
        if (title != null) {
            memberShipButton.render(title, null)
            memberShipButton.visibility = View.VISIBLE
        } else {
            memberShipButton.visibility = View.GONE
        }
    }

    /**
     * Shows the buy button while the chapter waits for payment (STORY_PAY) and the book can
     * still be bought: the whole book for a book sold as a unit, else this chapter.
     */
    private fun renderPayButton(status: VirtualPage, responseCode: Int, actionHandler: PageViewActionDelegate?) {
        payActionHandler = actionHandler
        // Unlike the membership button, this one needs no logged-in account. It needs only a pay
        // status, a handler and a book that is not sold out.
        if (status == VirtualPage.STORY_PAY && actionHandler != null && !actionHandler.isSoldout()) {
            // responseCode is only logged here and plays no part in what is shown.
            WRLog.log(Log.INFO, "StoryDetailTopRichBookController", "renderPayButton responseCode:$responseCode")
            // A book sold as a unit gets the whole-book label; every other book gets the
            // single-chapter label.
            payButton.render(if (BookHelper.isBuyUnitBook(actionHandler.book)) "购买全本" else "购买本章", null)
            payButton.visibility = View.VISIBLE
        } else {
            payButton.visibility = View.GONE
        }
    }

    /**
     * The controller's view fills its coordinator parent in both directions.
     */
    override fun createLayoutParam(): CoordinatorLayout.LayoutParams
            = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    /**
     * Refreshing only re-renders the header; the footer buttons change only through
     * checkReaderLayoutLoaded.
     */
    override fun doRefresh(review: ReviewWithExtra) {
        headerView.render(review)
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
        // The observer follows the parent's lifecycle owner, so updates stop when that owner is
        // destroyed. A null value is skipped, so the last bookmark stays on screen.
        viewModel.bookMarkDetailLiveData.observe(callback.parentLifecycleOwner, object : Observer<RangedBestMarkContent?> {
            override fun onChanged(rangedBestMarkContent: RangedBestMarkContent?) {
                rangedBestMarkContent?.let {
                    headerView.renderBookMark(it)
                }
            }
        })
    }

    /**
     * Wired to the footer's read-more click in init; the reader layout advances its read distance.
     */
    override fun readMore() {
        readerLayout.updateReadDistance()
    }

    private fun renderNextChapterView(nextChapter: ChapterFakeReview) {

    }

    /**
     * Its init adds the top row, info layout and shelf tip to parent. Nothing is shown with
     * content until render and renderBookInfo are called.
     */
    class BookNextController(val parent: WRConstraintLayout, val callback: StoryDetailTopBaseController.Callback, viewModel: StoryDetailViewModel) {
        private val paddingHor = h.b(parent.context, 20)
        private var nextReview: ReviewWithExtra? = null

        /**
         * Clicking opens the next story and replaces the current page. The report is logged even
         * when nextReview is null, and the click is always consumed.
         */
        private val topView = WRConstraintLayout(parent.context).apply {
            id = p.a()
            setBackgroundResource(com.tencent.calvaza.ui.R.drawable.s_list_item_bg_no_border_1)
            setPadding(paddingHor, h.b(context, 17), paddingHor, h.b(context, 17))
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(v: View?): Boolean {
                    nextReview?.let {
                        callback.gotoStoryDetailAndDestroyCurrent(it)
                    }
                    OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_From_NextChapter)
                    return true
                }
            })
        }

        private val titleTv = WRQQFaceView(parent.context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (h.c(context, 17)).toFloat());
            setTextColor(a.a(context, com.tencent.calvaza.ui.R.color.config_color_black))
            typeface = Typeface.DEFAULT_BOLD
        }

        private val arrrowIv = AppCompatImageView(parent.context).apply {
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_cell_arrow);
            id = View.generateViewId()
        }

        /**
         * Opens book detail for the view model's current review, not for nextReview. A null
         * current review does nothing.
         */
        val infoLayout = StoryDetailBookInfoLayout(parent.context).apply {
            id = View.generateViewId()
            val ver = h.a(context, com.tencent.calvaza.eink.R.dimen.story_detail_book_info_padding_ver)
            setPadding(0, ver, 0, ver)
            onlyShowTopDivider(paddingHor, paddingHor, 1, a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator_lighten))
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(v: View?): Boolean {
                    viewModel.currentReview?.let {
                        callback.gotoBookDetail(it)
                        OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Open_BookDetail_End)
                    }
                    return true
                }
            })
        }

        val addShelfBox = StoryDetailAddShelfTip(parent.context).apply {
            // The shelf-add action runs through onGuestClick, and the clicked view is passed on to
            // the callback.
            onGuestClick {
                callback.handleShelfAdd(it)
            }
        }

        init {
            // Constraint targets of 0 refer to the parent
            val topViewLp = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            topViewLp.leftToLeft = 0
            topViewLp.rightToRight = 0
            topViewLp.topToTop = 0
            parent.addView(topView, topViewLp)

            // Hangs below topView. When render hides topView (GONE), ConstraintLayout collapses
            // it, so this block moves up to the top.
            val descViewLp = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            descViewLp.leftToLeft = 0
            descViewLp.topToBottom = topView.id
            descViewLp.rightToRight = 0
            parent.addView(infoLayout, descViewLp)

            // The tip has a fixed height from a dimension resource and sits below the info layout,
            // spanning the parent's width.
            val addShelfBoxLp = ConstraintLayout.LayoutParams(0,
                    h.a(parent.context, com.tencent.calvaza.eink.R.dimen.story_detail_add_shelf_tip_btn_height))
            addShelfBoxLp.leftToLeft = 0
            addShelfBoxLp.rightToRight = 0
            addShelfBoxLp.topToBottom = infoLayout.id
            parent.addView(addShelfBox, addShelfBoxLp)

            // -2 is WRAP_CONTENT. The arrow is pinned to the row's top-right, with a small top
            // margin to line it up with the title text.
            val arrrowIvLp = ConstraintLayout.LayoutParams(-2, -2)
            arrrowIvLp.rightToRight = 0
            arrrowIvLp.topToTop = 0
            arrrowIvLp.topMargin = h.b(parent.context, 6)
            topView.addView(arrrowIv, arrrowIvLp)

            // A width of 0 means match constraints, so the title fills the space from the row's
            // left edge to the arrow, less the right margin.
            val titleTvLp = ConstraintLayout.LayoutParams(0, -2)
            titleTvLp.leftToLeft = 0
            titleTvLp.topToTop = 0
            titleTvLp.rightToLeft = arrrowIv.id
            titleTvLp.rightMargin = h.b(parent.context, 8)
            topView.addView(titleTv, titleTvLp)
        }

        /**
         * Always makes parent visible, even with no next review; only the top row is hidden then.
         * A null or blank chapter title falls back to the chapter index, so chapterIdx 5 gives the
         * fixed prefix followed by "：第5章".
         */
        fun render(nextReview: ReviewWithExtra?, imageFetcher: ImageFetcher) {
            this.nextReview = nextReview
            parent.visibility = View.VISIBLE
            if (nextReview == null) {
                topView.visibility = View.GONE
            } else {
                topView.visibility = View.VISIBLE
                val nextTitle = nextReview.chapterTitle
                val isChapterTitleEmpty = nextTitle.isNullOrBlank()
                titleTv.text = buildString {
                    append("阅读下一章")
                    append(if (isChapterTitleEmpty) "：第${nextReview.chapterIdx}章" else "：$nextTitle")
                }
            }
        }

        /**
         * A review without a book leaves the info layout showing whatever it rendered before.
         */
        fun renderBookInfo(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
            review.book?.let {
                infoLayout.render(review, it, imageFetcher)
            }
        }

    }
}
