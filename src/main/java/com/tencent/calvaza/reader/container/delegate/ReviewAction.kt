/*
 * Gathers the review, bookmark, best-mark and author-mark actions a reader screen exposes to its
 * page views and popups. Every member has a default, and the two request-id getters are the only
 * ones that return data. Support checks default to false, and lookups default to null. Callers
 * therefore must check support or null before relying on these features, and the action methods do
 * nothing until overridden.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup

interface ReviewAction {

    /**
     * 获取写评论reqId
     */
    fun getAddReviewRequestId(): String {
        // A fixed id that tags add-review requests, kept distinct from the book-comment id below
        // so their responses can be told apart.
        return "ReviewAction_ADD_REVIEW"
    }

    /**
     * 获取写书评reqId
     */
    fun getAddBookCommentReviewRequestId(): String {
        return "ReviewAction_ADD_BOOK_COMMENT_REVIEW"
    }


    /**
     * 切换书签
     */
    fun toggleBookmark() {

    }

    /**
     * 是否支持书签操作
     */
    fun isSupportBookmark(): Boolean {
        // False by default, matching toggleBookmark and hasBookmark, which also do nothing or
        // report no bookmark.
        return false
    }

    /**
     * 是否支持想法和分享
     */
    fun isSupportedReviewAndShare(): Boolean {
        return false
    }

    /**
     * 是否支持想法列表
     */
    fun isSupportedReviewList(): Boolean {
        return false
    }

    /**
     * 是否是KOL作者
     */
    fun isKolAuthor(): Boolean {
        return false
    }

    fun getPageForReview(): PageView? {
        // Null means no page is available to review, and callers must handle it.
        return null
    }

    /**
     * 设置选中区域
     */
    fun setHighlightPosition(pageView: PageView, highlight: IntArray?) {}

    fun showUnderLineToolbar() {

    }

    fun onSendPageReview(text: String, secretType: Int) {

    }

    fun likeChapter(pageView: PageView, chapterUid: Int) {

    }
    /**
     * 列表Actionlistener
     */
    fun getReviewListpopUpActionListener(popup: ReaderReviewListPopup): ReaderReviewListPopup.ActionListener? {
        // Without an override the popup gets a null listener, so its actions have no handler.
        return null
    }

    fun gotoProfile(user: User) {

    }

    fun gotoReviewDetail(review: Review, scrollComment: String?) {

    }

    fun gotoWriteRefReview(refReviewId: String) {

    }

    fun toggleReviewDiscuss(show: Boolean, toast: Boolean) {

    }

    fun showReviewPopListPop() {

    }

    fun hideReviewPopListPop() {

    }

    fun hideUnderLineToolbar() {

    }

    /**
     * Rates the book (writes a recommendation review of the given type, e.g. the score picked on
     * the finish-reading page); from tells where it was asked for. Does nothing by default.
     */
    fun addRecommend(reviewType: Int, from: OssSourceFrom?) {
    }

    fun showRecommendPopList(newestReview: Boolean) {

    }

    /**
     * 显示热门划线目录
     */
    fun showBestMarkCatalog(currentIndex: Int, bestmarks: List<RangedBestMarkContent>) {
    }

    /**
     * 显示热门划线底栏
     */
    fun showBestMarkFootBar(show: Boolean, clearData: Boolean) {

    }

    /**
     * 是否是按章购买书籍的最后一页
     */
    fun isChapterBuyBookLastPage(): Boolean {
        // By default, no page is treated as the last page of a book bought chapter by chapter.
        return false
    }


    fun hasBookmark(): Boolean {
        return false
    }

    fun hideAuthorMark() {

    }

    fun showAuthorMark() {

    }

}
