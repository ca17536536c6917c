package com.tencent.calvaza.home.storyFeed.util

import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedTopView
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopRecyclerView
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopWebView
import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.feature.FeatureMpMomentShare
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.ui.base.WRCoordinatorLayout

import kotlin.text.Regex
import moai.feature.Features
import rx.Observable

/**
 * Stateless helpers for story detail pages: building the detail fragment, choosing its title,
 * cleaning text and restoring scroll position.
 */
@StabilityInferred(parameters = 0)
object StoryUIHelper {
    private fun getUiScrollInfo(
        bundle: Bundle,
        scrollInfo: StoryDetailScrollInfo,
        topView: IQMUIContinuousNestedTopView
    ) {
        // A delegate layout stores its own offset, then recurses into the view it wraps, so nested
        // top views each write their own keys.
        if (topView is QMUIContinuousNestedTopDelegateLayout) {
            val delegateView = topView.delegateView
            bundle.putInt(
                "@qmui_scroll_info_top_dl_offset",
                scrollInfo.topAreaDelegateOffset
            )
            if (delegateView is IQMUIContinuousNestedTopView) {
                getUiScrollInfo(bundle, scrollInfo, delegateView)
            }
        } else if (topView is QMUIContinuousNestedTopRecyclerView) {
            bundle.putInt(
                "@qmui_scroll_info_top_rv_pos",
                scrollInfo.topContentAnchorPosition
            )
            bundle.putInt(
                "@qmui_scroll_info_top_rv_offset",
                scrollInfo.topContentOffset
            )
        } else if (topView is QMUIContinuousNestedTopWebView) {
            // The web view key reuses topContentOffset; only the recycler branch also stores an
            // anchor position.
            bundle.putInt(
                "@qmui_scroll_info_top_webview",
                scrollInfo.topContentOffset
            )
        }
    }

    fun getStoryDetailFragment(
        reviewId: String,
        reviewType: Int,
        deliverMeta: StoryFeedDeliverMeta?,
        bookId: String = "",
        bookType: Int = BookHelper.BOOK_TYPE_NORMAL,
        chapterUid: Int = Int.MIN_VALUE,
        constructorSetter: ConstructorSetter? = null,
        openNewDetailWithDestroyCurrent: Boolean = false
    ): CalvaZaFragment {
        // Only reviewType 16 is built; any other type throws, so callers must filter types first.
        val constructorData = when (reviewType) {
            16 -> {
                val mpDetailConstructorData =
                    MPReviewDetailConstructorData(
                        reviewId,
                        reviewType
                    )
                mpDetailConstructorData.deliverMeta = deliverMeta
                mpDetailConstructorData.from = BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed
                mpDetailConstructorData.openNewDetailWithDestroyCurrent =
                    openNewDetailWithDestroyCurrent
                // Runs after the defaults above, so the setter's values win.
                constructorSetter?.updateMp(mpDetailConstructorData)
                mpDetailConstructorData
            }

            else -> throw RuntimeException("unsupported reviewType: $reviewType")
        }
        return StoryDetailMpFragment(constructorData)
    }

    /**
     * The detail page of a story that is not read chapter by chapter, known only by its id and
     * type: MP articles (type 16) get the story detail page of [getStoryDetailFragment], any other
     * review its review detail page, as [gotoStoryDetail] opens them.
     */
    fun getNoChapterStoryDetailFragment(
        reviewId: String,
        reviewType: Int,
        deliverMeta: StoryFeedDeliverMeta?,
        openNewDetailWithDestroyCurrent: Boolean
    ): CalvaZaFragment {
        if (reviewType == 16) {
            return getStoryDetailFragment(reviewId, reviewType, deliverMeta,
                openNewDetailWithDestroyCurrent = openNewDetailWithDestroyCurrent)
        }
        val review = ReviewWithExtra()
        review.reviewId = reviewId
        review.type = reviewType
        return getStoryFeedRichDetailFragment(review, deliverMeta, openNewDetailWithDestroyCurrent, false)
    }

    /** The review detail page of a non-MP story opened from the story feed. */
    private fun getStoryFeedRichDetailFragment(
        review: ReviewWithExtra,
        deliverMeta: StoryFeedDeliverMeta?,
        openNewDetailWithDestroyCurrent: Boolean,
        autoScrollToComment: Boolean
    ): CalvaZaFragment {
        val constructorData = ReviewDetailConstructorData(review)
        constructorData.deliverMeta = deliverMeta
        constructorData.from = BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed
        constructorData.openNewDetailWithDestroyCurrent = openNewDetailWithDestroyCurrent
        if (autoScrollToComment) {
            constructorData.scrollToComment = BaseReviewRichDetailFragment.FAKE_SCROLL_TO_COMMENT
        }
        return ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
    }

    /**
     * Opens the detail page of a story. MP articles (type 16) get the story detail page of
     * [getStoryDetailFragment], with [constructorSetter] applied; any other review opens its review
     * detail page. With [openNewDetailWithDestroyCurrent] the new page replaces [fragment],
     * otherwise it is pushed on top. [autoScrollToComment] opens the page at the top of its comments.
     */
    fun gotoStoryDetail(
        fragment: CalvaZaFragment,
        review: ReviewWithExtra,
        openNewDetailWithDestroyCurrent: Boolean,
        deliverMeta: StoryFeedDeliverMeta?,
        constructorSetter: ConstructorSetter? = null,
        autoScrollToComment: Boolean = false
    ) {
        val detailFragment = if (review.type == 16) {
            getStoryDetailFragment(
                review.reviewId,
                review.type,
                deliverMeta,
                bookId = review.belongBookId ?: "",
                constructorSetter = object : ConstructorSetter {
                    override fun updateMp(mpConstructorData: MPReviewDetailConstructorData) {
                        if (autoScrollToComment) {
                            mpConstructorData.scrollToComment = BaseReviewRichDetailFragment.FAKE_SCROLL_TO_COMMENT
                        }
                        constructorSetter?.updateMp(mpConstructorData)
                    }
                },
                openNewDetailWithDestroyCurrent = openNewDetailWithDestroyCurrent
            )
        } else {
            getStoryFeedRichDetailFragment(review, deliverMeta, openNewDetailWithDestroyCurrent, autoScrollToComment)
        }
        if (openNewDetailWithDestroyCurrent) {
            fragment.startFragmentAndDestroyCurrent(detailFragment)
        } else {
            fragment.startFragment(detailFragment)
        }
    }

    fun getStoryDetailTopTitle(review: ReviewWithExtra): String? =
        when (review.type) {
            // Types 16 and 18 are titled by mp name and may return null when mpInfo is absent.
            16, 18 -> {
                review.mpInfo?.mpName
            }

            21, 19 -> {
                // 这两类的来源是书名
                when {
                    // Falls back to the feed meta title only when no book is attached.
                    review.book != null -> review.book?.title
                    else -> review.storyFeedMeta?.title
                }
            }

            else -> review.storyFeedMeta?.title
        }

    /**
     * The title a shared story goes out with: the feed's own title, or, when it has none, the title
     * its detail page shows at the top (the book title or the account name).
     */
    fun getStoryShareTitle(review: ReviewWithExtra): String? {
        val feedTitle = review.storyFeedMeta?.title
        return if (!feedTitle.isNullOrBlank()) feedTitle else getStoryDetailTopTitle(review)
    }

    /**
     * Adds the private-reading switch of [book] to the second line of the share sheet: "remove
     * private reading" for a private book, "private reading" otherwise. The item's tag is its text,
     * which the sheet's click handler compares.
     */
    fun addPrivateReadingItemToSheet(context: Context, book: Book, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        val isSecret = book.secret
        val text = context.resources.getString(if (isSecret) R.string.reader_secret_remove else R.string.reader_secret)
        builder.addItem(if (isSecret) R.drawable.icon_more_operation_secret_remove else R.drawable.icon_more_operation_secret,
                text, text, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
    }

    /**
     * Adds the text-size item to the second line of the share sheet; its tag is its text.
     */
    fun addChangeFontItemToSheet(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        val text = context.resources.getString(R.string.story_change_text_size)
        builder.addItem(R.drawable.icon_toolbar_font, text, text, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
    }

    /**
     * One line naming a feed item: [title] followed by [subTitle] (the chapter, or the author),
     * separated by a space; a blank part is left out. Audio stories are named by their title alone,
     * since their progress title is the track last played rather than a part of the story.
     */
    fun handleFeedTitle(title: String?, subTitle: String?, isAudio: Boolean): String {
        val main = title?.trim() ?: ""
        val sub = if (isAudio) "" else subTitle?.trim() ?: ""
        return when {
            main.isEmpty() -> sub
            sub.isEmpty() -> main
            else -> "$main $sub"
        }
    }

    /**
     * The line naming a book story (e.g. for its continue-reading entry): the book's title, its
     * brackets removed, followed by the chapter's title, joined as handleFeedTitle joins them.
     */
    fun getBookComposeTitle(review: ReviewWithExtra): String =
        handleFeedTitle(removeParentheses(review.book?.title), review.chapterTitle, false)

    fun removeParentheses(text: String?): String {
        if (text.isNullOrBlank()) {
            return ""
        }
        // Strips half-width "(...)" with the whitespace before it, and full-width "（...）" with the
        // whitespace after it, e.g. "Title (abc)" gives "Title". Each match ends at the first
        // closing bracket.
        val regexStr = "(\\s*\\([^)]*\\))|(（[^）]*）)\\s*"
        return Regex(regexStr).replace(text, "")
    }

    /**
     * 恢复上次离开时的页面位置信息。
     */
    fun restoreScrollInfo(
        detailView: ReviewDetailView,
        scrollInfo: StoryDetailScrollInfo,
        finishAction: (() -> Unit)? = null
    ) {
        // 恢复滚动位置
        val coordinatorLayout = detailView.coordinatorLayout
        val bundle = Bundle()
        // Captures the layout's current state first, so the puts below override only the keys they
        // name.
        coordinatorLayout.saveScrollInfo(bundle)
        bundle.putInt(
            "@qmui_nested_scroll_layout_offset",
            scrollInfo.outerOffset
        )
        val topView = detailView.coordinatorLayout.topView
        getUiScrollInfo(bundle, scrollInfo, topView)
        if (scrollInfo.outerOffset > 0) {
            // Only set when the outer layout is scrolled.
            coordinatorLayout.setKeepBottomAreaStableWhenCheckLayout(true)
        }
        // Scroll restore and finishAction happen only when the top view is a delegate layout
        // wrapping a web view; for other top views neither runs.
        if (coordinatorLayout.topView is QMUIContinuousNestedTopDelegateLayout &&
            (coordinatorLayout.topView as QMUIContinuousNestedTopDelegateLayout).delegateView is QMUIContinuousNestedTopWebView
        ) {
            detailView.postDelayed({
                realRestoreScrollInfo(coordinatorLayout, bundle)
                finishAction?.invoke()
            }, 200)
        }
    }

    private fun realRestoreScrollInfo(coordinatorLayout: WRCoordinatorLayout, bundle: Bundle) {
        coordinatorLayout.restoreScrollInfo(bundle)
        // After restoring, a scrolled bottom view is sent back to its start by consuming the most
        // negative delta.
        if ((coordinatorLayout.bottomView?.currentScroll ?: 0) > 0) {
            coordinatorLayout.bottomView?.consumeScroll(Int.MIN_VALUE)
        }
    }

    /**
     * Whether a shared story article may go out under the app's own link (built by
     * MpSharePresenter.getShareUrl) instead of the article's original address: the story
     * article share switch ("story_mp_share_to_moment", off by default).
     */
    fun canShareCalvazaMpContent(): Boolean {
        return Features.get(FeatureMpMomentShare::class.java) as Boolean
    }

    /**
     * Builds the chat message that sends the story article [review] to [user]: an article link
     * whose scheme opens the review's detail page, with [book] attached. [send] gets the message
     * observable and binds it (nothing is sent until it subscribes).
     */
    fun sendMessageToScheme(review: ReviewWithExtra, book: Book, user: User, send: (Observable<ChatMessage>) -> Unit) {
        val chatService = WRKotlinService.of(ChatService::class.java)
        val scheme = "calvaza://reviewDetail?reviewId=%1\$s&reviewType=%2\$d&style=1".format(review.reviewId, review.type)
        val observable = chatService.sendMPArticle(getStoryShareTitle(review) ?: review.mpInfo?.title.orEmpty(),
                review.mpInfo?.content.orEmpty(), scheme, review.reviewId, review.type)
                .compose(chatService.addBook(book))
                .compose(chatService.toUser(user.userVid))
        send(observable)
    }
}
