/*
 * Implements the book detail view's callback by forwarding each click or request to a
 * BookDetailLightReadFragment method, usually after logging an Oss report event. Navigation goes
 * through the fragment's startFragment, startFragmentForResult or startActivityForResult. Review
 * detail opens under request code 1, either in a new activity or as a fragment. Many handlers read
 * fragment state such as mBook, mBookId, mFrom, mData, mMixReviews and mBookExtra, so they depend
 * on the fragment having loaded it before the view fires. The share and review buttons return
 * function objects that capture this callback rather than acting at once.
 */
package com.tencent.calvaza.book.detail.fragment

import android.util.Log
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.detail.view.BookDetailLightReadView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rdm.WRCrashReport

internal class BookDetailLightReadCallback(private val fragment: BookDetailLightReadFragment): BookDetailLightReadView.BookDetailCallback {

    /**
     * The fragment this callback forwards to, as the click actions reach it.
     */
    val owner: BookDetailLightReadFragment
        get() = fragment

    /**
     * Logs at error level, then restarts loading through the fragment's initDataSource.
     */
    override fun reFetchDatas() {
        Log.e(BookDetailLightReadFragment.TAG, "reFetchDatas")
        fragment.initDataSource()
    }

    override fun onBookReviewClick(book: BookReview) {
        // Types 1 and 3 open the lecture page for the book id, tagged as a store-search entry.
        // Every other type, including 2 and 4, opens the book detail page with the detail-page
        // source.
        when (book.type) {
            1, 3 -> {
                val bookFragment = BookLectureFragment(LectureConstructorData(book.bookId,
                        BookLectureFrom.BookStoreSearch))
                fragment.startFragment(bookFragment)
            }
            2 -> {
                BookEntrance.gotoBookDetailFragment(fragment, book,
                        BookDetailEntranceData(BookDetailFrom.BookDetailPage))

            }
            4 -> {
                BookEntrance.gotoBookDetailFragment(fragment, book,
                        BookDetailEntranceData(BookDetailFrom.BookDetailPage))

            }
            else ->
                BookEntrance.gotoBookDetailFragment(fragment, book,
                        BookDetailEntranceData(BookDetailFrom.BookDetailPage))
        }
    }

    override fun gotoBookDetail(book: Book) {
        BookEntrance.gotoBookDetailFragment(fragment, book,
                BookDetailEntranceData(BookDetailFrom.BookDetailPage))
    }

    override fun gotoReviewDetail(openInActivity: Boolean, review: Review, shouldCommentsScrollToTop: Boolean, scrollToComment: String?) {

        // A review with a null or empty id is ignored, so neither an activity nor a fragment
        // starts.
        if (review.reviewId.isNullOrEmpty()){
            return
        }
        // Records the light-read origin and the current book id. A null scrollToComment becomes an
        // empty string, and the activity intent also reads that value.
        val constructorData = ReviewDetailConstructorData(review).apply {
            from = BaseReviewRichDetailFragment.RichDetailFrom.BookLightRead
            fromBookId = fragment.mBookId
            this.scrollToComment = scrollToComment
                    ?: ""

            this.shouldCommentsScrollToTop = shouldCommentsScrollToTop
        }
        // Both branches start the detail for a result with request code 1. The activity branch
        // builds its intent from the review fields and pads it with exit animation 1. The fragment
        // branch first sets the shared review-detail scene to book detail.
        if (openInActivity) {
            val intent = CalvaZaFragmentActivity.paddingIntentWithExitAnimation(CalvaZaFragmentActivity.createIntentForReviewDetailFragment(
                    fragment.activity, review.reviewId, review.type, review.belongBookId, false, constructorData.scrollToComment, false, false, false, 0, -1, review.isBookAuthor), 1)
            fragment.startActivityForResult(intent, 1)
        }else {
            val reviewRichDetailFragment = ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
            BaseReviewRichDetailFragment.setScene(OsslogDefine.ReviewDetailStay.From.BOOK_DETAIL)
            fragment.startFragmentForResult(reviewRichDetailFragment, 1)
        }

    }

    override fun gotoProfile(user: User) {
        fragment.gotoProfileFragment(user)
    }

    /**
     * Looks up the user by id through UserService. The !! throws a NullPointerException if no user
     * comes back for that id.
     */
    override fun gotoProfile(userId: Int) {
        gotoProfile(WRService.of(UserService::class.java).getUserById(userId)!!)
    }

    override fun gotoTopic(topic: String) {
        val topicFragment = TopicReviewListFragment(topic)
        fragment.startFragment(topicFragment)
    }

    override fun gotoLecture(review: Review) {
        val book = review.book
        // A review whose book has no id is reported to RDM with the review id, and no lecture page
        // opens.
        if (book.bookId.isNullOrEmpty()) {
            WRCrashReport.reportToRDM("review bookId is null " + review.reviewId)
            return
        }
        // Opens the lecture for the review's book with the author's vid, or with an empty vid when
        // the review has no author.
        fragment.startFragment(
                BookLectureFragment(LectureConstructorData(review.book.bookId, BookLectureFrom.BookDetailButton).apply { userVid = if (review.author == null) "" else review.author.userVid }))
    }

    override fun onClickShareBtn(review: Review, position: Int) {
        // ShareReviewClickAction handles the repost dialog's result and receives this callback
        // along with the item's list position.
        ReviewUIHelper.showRepostDialog(fragment.context, review).subscribe(ShareReviewClickAction(this,review,position))
    }

    override fun onClickPraiseBtn(review: Review, position: Int) {
        fragment.like(review, position)

    }

    override fun onClickCommentBtn(review: Review, position: Int) {
        // Opens the review detail as a fragment, with the comment list scrolled to the top and no
        // target comment.
        gotoReviewDetail(false, review, true,null)
    }

    override fun loadMore(index: Int) {
        fragment.loadMoreLightRead(index)
    }

    override fun goToFriendReading() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_ReadingInfo)
        fragment.gotoBookReadingList()
    }

    override fun goToReadingToday() {
        // Logs the same reading-info event as goToFriendReading before opening reading-today for
        // the current book.
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_ReadingInfo)
        fragment.gotoReadingToday(fragment.mBook)
    }

    override fun goToProfile() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_Author)//书籍详情作者落地页
        fragment.onAuthorClick()
    }

    /**点击封面、阅读*/
    override fun onClickBookCoverView() {
        // Reading starts before the reader events are logged. The article-book cover event is
        // added only when BookHelper classes the book as an article.
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_ReadCover)
        fragment.readBook()
        OsslogCollect.logReport(OsslogDefine.BookDetail.CLICK_COVER_TO_READER);
        OsslogCollect.logReader("Reader_Open_FrontCover");
        OsslogCollect.logReader("Reader_Open");
        OsslogCollect.logNewBookDetail(fragment.mFrom.source, fragment.mBookId, OssSourceAction.NewBookSourceAction.BookDetail_ClickCoverRead);

        if(BookHelper.isArticleBook(fragment.mBook)){
            OsslogCollect.logReport(OsslogDefine.ReadArticle.FROM_DETAIL_ARTICLE_BOOK_COVER)
        }
    }

    override fun onShowMoreIntro() {
        // Reuses the chapter click with isMore false, so it also logs the chapter click event.
        onClickChapter(false)
    }

    override fun onClickChapter(isMore: Boolean) {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_CHAPTER)
        fragment.onChapterClick(isMore)

    }

    override fun onClickRankListInfo() {
        fragment.gotoRankList()
    }

    override fun onClickSubScribe() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_Subscribe)
        fragment.onBookSubscribe()
    }

    override fun onClickBuyView() {
        fragment.clickBuy(fragment.view)
    }

    override fun onClickRatingBar() {
        // The popup opens only when there is at least one mixed review and rating details exist. A
        // null review list counts as zero.
        if ((fragment.mMixReviews?.size ?: 0) > 0 && fragment.mBookExtra.ratingDetail != null) {
            fragment.showRatingPopup(fragment.mMixReviews, fragment.mBook, fragment.mBookExtra.ratingDetail)
        }
    }

    override fun onClickReadInfo(isFriend: Boolean) {
        // Unlike goToReadingToday, the non-friend branch opens reading-today without logging the
        // reading-info event.
        if (isFriend) {
            goToFriendReading()
        } else {
            fragment.gotoReadingToday(fragment.mBook)
        }
    }

    override fun onClickRating(rating: Int) {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BookDetail_Click_Rate)
        fragment.rateBook(rating)
    }

    override fun onBackButtonClick() {
        fragment.popBackStack()
    }

    override fun onShareButtonClick(): () -> Unit {
        // Returns the action instead of running it, so the view decides when sharing fires.
        return ShareButtonClickAction(this)
    }

    override fun onReviewButtonClick(): () -> Unit {
        return ReadingTodayClickAction(this)
    }

    override fun onTopBarLectureButtonClick() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_LECTURE_TOP)
        fragment.onLectureClick(BookLectureFrom.BookDetailButton_Top)
    }

    override fun onListenButtonClick() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_LECTURE_BOTTOM)
        fragment.onLectureClick(BookLectureFrom.BookDetailButton_Bottom)
    }

    override fun onReadButtonClick() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_ReadButton)
        fragment.readBook()
        // The bookstore sample-open event is logged only when the source is StoreRecommend,
        // compared by reference, and it uses the type and position in the fragment's mData.
        if (fragment.mFrom === BookDetailFrom.StoreRecommend) {
            OsslogCollect.logBookstore(OsslogDefine.BookStore.SAMPLE_OPEN, fragment.mData.type, fragment.mData.pos)
        }
        if(BookHelper.isArticleBook(fragment.mBook)){
            OsslogCollect.logReport(OsslogDefine.ReadArticle.FROM_DETAIL_ARTICLE_BOOK_READING_BTN)
        }
        OsslogCollect.logReport(OsslogDefine.BookDetail.CLICK_READ_TO_READER);
        OsslogCollect.logReader("Reader_Open_Sample");
        OsslogCollect.logReader("Reader_Open");
        OsslogCollect.logNewBookDetail(fragment.mFrom.source, fragment.mBookId, OssSourceAction.NewBookSourceAction.BookDetail_ClickToolBarRead);

    }

    override fun onPullUp() {
        // Pull-up opens the reader with slide-in-from-bottom and slide-out-to-top animations and
        // logs no events.
        fragment.readBook(R.anim.slide_in_bottom, R.anim.slide_out_top)
    }

    override fun onAddShelfButtonClick() {
        fragment.clickAddShelf()
    }

    override fun onFreeSendButtonClick() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_FreeGift)
        fragment.gotoFreeGift(fragment.mBook)
    }
}
