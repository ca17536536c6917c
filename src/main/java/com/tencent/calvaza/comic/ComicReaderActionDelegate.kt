/*
 * Gives the comic reader one object that answers the reader container's shelf, follow, pay and
 * review callbacks. Most overrides just call the default body of one chosen interface. Review
 * storage and syncing calls go to impl. Rx subscriptions are bound through fragment. Several open
 * methods have empty bodies, and four abstract methods are left for the concrete reader screen to
 * fill in. The class holds no state of its own beyond its three constructor values, so calls can
 * come in any order.
 */
package com.tencent.calvaza.comic

import android.util.Pair
import android.view.View

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.extra.ComicReviewAction
import com.tencent.calvaza.comic.extra.ComicReviewActionImpl
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.reader.container.delegate.AbstractReaderAction
import com.tencent.calvaza.reader.container.delegate.FollowAction
import com.tencent.calvaza.reader.container.delegate.PayAction
import com.tencent.calvaza.reader.container.delegate.ReviewAction
import com.tencent.calvaza.reader.container.delegate.ShelfAction
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.util.log.osslog.OssSourceFrom

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

/**
 * cursor supplies the current Book, fragment starts activities and binds subscriptions, and impl
 * holds the comic's review data; all three are fixed at construction.
 */
abstract class ComicReaderActionDelegate(val cursor: ComicReaderCursor, val fragment: ComicFragment, val impl: ComicReviewActionImpl)
    : AbstractReaderAction, ShelfAction, FollowAction, PayAction, ReviewAction, ComicReviewAction {
    /**
     * When more than one inherited interface gives a body for the same member, Kotlin requires an
     * override. The super<AbstractReaderAction> form picks which body runs; the same pattern
     * repeats with ShelfAction, ReviewAction, PayAction and FollowAction below.
     */
    override fun reloadChapterInfo() {
        super<AbstractReaderAction>.reloadChapterInfo()
    }

    override fun reloadChapter(chapterUid: Int) {
        super<AbstractReaderAction>.reloadChapter(chapterUid)
    }

    override fun popbackFragment() {
        super<AbstractReaderAction>.popbackFragment()
    }

    override fun setStatusBarMode(isDark: Boolean) {
        super<AbstractReaderAction>.setStatusBarMode(isDark)
    }

    override fun showStatusBar() {
        super<AbstractReaderAction>.showStatusBar()
    }

    override fun hideStatusBar() {
        super<AbstractReaderAction>.hideStatusBar()
    }

    override fun hideActionBar() {
        super<AbstractReaderAction>.hideActionBar()
    }

    /** Searches the books of this comic's author. */
    open fun gotoSearchAuthor() {
        // Calls the one-argument gotoSearchAuthor inherited from the interfaces, reading the
        // author from cursor.book each time rather than caching it.
        gotoSearchAuthor(cursor.book.author)
    }

    /** Opens the store rank list the comic is on; the reader screen does it. */
    open fun gotoRankList() {
    }

    /** Opens the friends reading this comic; the reader screen does it. */
    open fun gotoFriendReading() {
    }

    /** Shows or hides the comic catalog; the reader screen does it. */
    open fun scrollCatalog(animated: Boolean) {
    }

    /** The comic catalog has no tabs, search or bookmark-only view: it is only shown or hidden. */
    override fun scrollCatalog(show: Boolean, state: com.tencent.calvaza.reader.container.catalog.CatalogLayout.STATE?, keyword: String?, onlyBookMark: Boolean) {
        // Only show reaches the open one-argument overload, so a subclass overrides
        // scrollCatalog(Boolean) alone; state, keyword and onlyBookMark are ignored.
        scrollCatalog(show)
    }

    /** The comic reader has no best-mark frame. */
    override fun isBestMarkFrameShow(): Boolean = false

    /**
     * The shelf default is chosen here, not the reader-action one.
     */
    override fun getChapterUidWhereAddShelf(): Int {
        return super<ShelfAction>.getChapterUidWhereAddShelf()
    }

    override fun gotoWebViewExplorer(url: String) {
        // The web view intent gets an empty string and false for its two extra arguments, with the
        // fragment's activity as context.
        fragment.startActivity(CalvaZaFragmentActivity.createIntentForWebView(fragment.activity, url, "", false))
        // The safe call skips the slide transition when the fragment has no activity attached.
        fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
    }

    override fun gotoBookFragment(bookId: String) {
        super<AbstractReaderAction>.gotoBookFragment(bookId)
    }

    /** Adds the comic to one of the user's inventories; the reader screen does it. */
    open fun collectToInventory() {
    }

    override fun bookDetailFragment(book: Book) {
        super<AbstractReaderAction>.bookDetailFragment(book)
    }

    /** Opens who is reading the book today; the reader screen does it. */
    open fun gotoReadingToday(bookId: String) {
    }

    override fun handleScheme(schemeUrl: String) {
        super<AbstractReaderAction>.handleScheme(schemeUrl)
    }

    /**
     * May return null, as the interface declares; the ReviewAction default decides which listener
     * the popup gets.
     */
    override fun getReviewListpopUpActionListener(popup: ReaderReviewListPopup): ReaderReviewListPopup.ActionListener? {
        return super<ReviewAction>.getReviewListpopUpActionListener(popup)
    }

    override fun gotoReviewDetail(review: Review, source: String?) {
        super<ReviewAction>.gotoReviewDetail(review, source)
    }

    override fun getAddReviewRequestId(): String {
        return super<ReviewAction>.getAddReviewRequestId()
    }

    /**
     * Each concrete comic reader must supply its own text-to-speech screen.
     */
    abstract fun gotoTTSFragment()

    override fun likeChapter(pageView: PageView, chapterUid: Int) {
        super<ReviewAction>.likeChapter(pageView, chapterUid)
    }

    override fun gotoProfile(user: User) {
        super<ReviewAction>.gotoProfile(user)
    }

    /** Opens a book's detail page; the reader screen does it. */
    open fun goToBookDetailFragment(book: Book, fromReader: Boolean) {
    }

    override fun isKolAuthor(): Boolean {
        return super<ReviewAction>.isKolAuthor()
    }

    override fun isChapterBuyBookLastPage(): Boolean {
        return super<ReviewAction>.isChapterBuyBookLastPage()
    }

    override fun setHighlightPosition(pageView: PageView, positions: IntArray?) {
        super<ReviewAction>.setHighlightPosition(pageView, positions)
    }

    override fun showUnderLineToolbar() {
        super<ReviewAction>.showUnderLineToolbar()
    }

    override fun hideUnderLineToolbar() {
        super<ReviewAction>.hideUnderLineToolbar()
    }

    override fun showAuthorMark() {
        super<ReviewAction>.showAuthorMark()
    }

    override fun showRecommendPopList(show: Boolean) {
        super<ReviewAction>.showRecommendPopList(show)
    }

    override fun hideAuthorMark() {
        super<ReviewAction>.hideAuthorMark()
    }

    override fun gotoWriteRefReview(refReviewId: String) {
        super<ReviewAction>.gotoWriteRefReview(refReviewId)
    }

    /**
     * Chapter review counts are refreshed by impl rather than by any interface default, so the
     * comic keeps its own count data.
     */
    override fun refreshChapterTotalCount(chapterUid: Int, force: Boolean) {
        impl.refreshChapterTotalCount(chapterUid, force)
    }

    override fun hideReviewPopListPop() {
        super<ReviewAction>.hideReviewPopListPop()
    }

    /** Opens the reviews of a chapter; the reader screen does it. */
    open fun gotoReviewListFragment(chapterUid: Int) {
    }

    override fun getAddBookCommentReviewRequestId(): String {
        return super<ReviewAction>.getAddBookCommentReviewRequestId()
    }

    override fun showBestMarkCatalog(chapterUid: Int, bestmarks: List<RangedBestMarkContent>) {
        super<ReviewAction>.showBestMarkCatalog(chapterUid, bestmarks)
    }

    override fun showReviewPopListPop() {
        super<ReviewAction>.showReviewPopListPop()
    }

    override fun toggleBookmark() {
        super<ReviewAction>.toggleBookmark()
    }

    override fun isNeedShowAddShelf(): Boolean {
        return super<ShelfAction>.isNeedShowAddShelf()
    }

    override fun isBookInMyShelf(): Boolean {
        return super<ShelfAction>.isBookInMyShelf()
    }

    override fun addBookInMyShelf(secret: Boolean, offline: Boolean, view: View?) {
        super<ShelfAction>.addBookInMyShelf(secret, offline, view)
    }

    override fun addOfflineBook(offline: Boolean) {
        super<ShelfAction>.addOfflineBook(offline)
    }

    override fun addSecretBook(secret: Boolean) {
        super<ShelfAction>.addSecretBook(secret)
    }

    override fun onSendPageReview(text: String, pageIndex: Int) {
        super<ReviewAction>.onSendPageReview(text, pageIndex)
    }

    /**
     * Example: moveToChapter(3) becomes moveToChapterWithOffset(3, 0), opening chapter index 3 at
     * page offset 0.
     */
    fun moveToChapter(chapterIndex: Int) {
        moveToChapterWithOffset(chapterIndex, 0)
    }

    override fun addRecommend(position: Int, ossTypeSource: OssSourceFrom?) {
        super<ReviewAction>.addRecommend(position, ossTypeSource)
    }

    override fun isSupportedReviewList(): Boolean {
        return super<ReviewAction>.isSupportedReviewList()
    }

    override fun isSupportedReviewAndShare(): Boolean {
        return super<ReviewAction>.isSupportedReviewAndShare()
    }

    override fun isSupportBookmark(): Boolean {
        return super<ReviewAction>.isSupportBookmark()
    }

    override fun getPageForReview(): PageView? {
        return super<ReviewAction>.getPageForReview()
    }

    override fun hasBookmark(): Boolean {
        return super<ReviewAction>.hasBookmark()
    }

    /**
     * Subclasses may return null when there are no tips to show.
     */
    abstract fun getReaderTips(): ReaderTips?

    override fun isNeedShowPayIcon(): PayAction.Pay {
        return super<PayAction>.isNeedShowPayIcon()
    }

    override fun freeObtainBook() {
        super<PayAction>.freeObtainBook()
    }

    /** Shows the pay page of a book already paid for; the reader screen does it. */
    open fun payFragmentForPaidState() {
    }

    /** Pays for one chapter, without auto-buy. */
    open fun payChapterFragment(chapterUid: Int) {
        // Forwards to the three-argument overload inherited from the interfaces, with both boolean
        // flags false.
        payChapterFragment(chapterUid, false, false)
    }

    override fun payBookFragment(from: BaseBookBuyDetailFragment.BookPayFrom) {
        super<PayAction>.payBookFragment(from)
    }

    /**
     * Returns the PayAction default's Observable; the caller subscribes, for example through one
     * of the bindObservable methods below.
     */
    override fun payBuyBookOrChapters(): Observable<PayOperation> {
        return super<PayAction>.payBuyBookOrChapters()
    }

    /** Whether buying wins a gift; the reader screen knows. */
    open fun isBuyWin(): Boolean = false

    /** Whether buying to send wins a gift; the reader screen knows. */
    open fun isBuySendWin(): Boolean = false

    override fun isSoldout(): Boolean {
        return super<PayAction>.isSoldout()
    }

    override fun useCouponPayChapter(chapterUid: Int) {
        super<PayAction>.useCouponPayChapter(chapterUid)
    }

    override fun autoReceiveMemberShip() {
        super<PayAction>.autoReceiveMemberShip()
    }

    /** Opens the membership page the banner names; nothing by default. */
    open fun onClickMemberShipH5Action() {
    }

    /** The membership page link of the banner; none by default. */
    open fun getMemberShipH5Action(): String {
        return ""
    }

    override fun gotoBuyMemberShip() {
        super<PayAction>.gotoBuyMemberShip()
    }

    override fun clickBannerButton(readerTopBannerType: ReaderTopBannerType) {
        super<PayAction>.clickBannerButton(readerTopBannerType)
    }

    override fun refreshReadingInfo(force: Boolean) {
        super<FollowAction>.refreshReadingInfo(force)
    }

    override fun showFollowUser(user: User): Observable<Pair<BooleanResult, Boolean>> {
        return super<FollowAction>.showFollowUser(user)
    }

    /**
     * Creating a review goes to impl, which may return null; the chapter uid, index, title, page
     * index and request id are passed through unchanged.
     */
    override fun newReview(chapterUid: Int, chapterIdx: Int, chapterTitle: String, content: String, pageIndex: Int, requestId: String): Review? {
        return impl.newReview(chapterUid, chapterIdx, chapterTitle, content, pageIndex, requestId)
    }

    override fun delete(review: ReviewWithExtra) {
        impl.delete(review)
    }

    /**
     * The adapter comes from impl and may be null when impl has nothing for that chapter uid.
     */
    override fun getChapterReviews(chapterUid: Int): BaseUIDataAdapter<out ReaderPage.ReviewPage, out ReaderPage.ReviewPage>? {
        return impl.getChapterReviews(chapterUid)
    }

    /**
     * Each bindObservable overload hands the stream to the fragment, so the subscription's
     * handling follows the fragment's own bindObservable.
     */
    override fun <T : Any?> bindObservable(observable: Observable<T>, onNext: Action1<T>): Subscription {
        return fragment.bindObservable(observable, onNext)
    }

    override fun <T : Any?> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>): Subscription {
        return fragment.bindObservable(observable, onNext, onError)
    }

    /**
     * Syncing, change notice, dirty marking and refresh of review data all pass straight to impl,
     * which owns that state.
     */
    override fun syncChapterReviewList(chapterUid: Int) {
        impl.syncChapterReviewList(chapterUid)
    }

    override fun notifyChanged() {
        impl.notifyChanged()
    }

    override fun setDirty() {
        impl.setDirty()
    }

    override fun refreshChapterReview(chapterUid: Int) {
        impl.refreshChapterReview(chapterUid)
    }

    override fun <T : Any?> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return fragment.bindObservable(observable, subscriber)
    }

    /**
     * Subclasses supply the interest-book screen and the chapter move; moveToChapter relies on the
     * offset version.
     */
    abstract fun gotoInterestBookFragment()
    abstract fun moveToChapterWithOffset(chapterIndex: Int, pageOffset: Int);
}
