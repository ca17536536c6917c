/*
 * An abstract book-detail fragment that adds a reading-today button to the top bar, handles the
 * shelf button, and wires in the offline and review-like behaviours from
 * ArticleDetailOfflineAction and ReviewLikeAction. onViewCreated must run before
 * onRenderBookDetail, because rendering reveals that button and sets its superscript count.
 * handleShelfAdd either adds the book to the shelf or turns the book's offline status into a
 * numeric state for ShelfUIHelper's bottom sheet. The string the sheet returns goes to
 * onShelfActionSelected. The remaining overrides call the named interface's own implementation
 * through super<...>.
 */
package com.tencent.calvaza.bookDetail.fragment

import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.article.fragment.ArticleDetailOfflineAction
import com.tencent.calvaza.bookDetail.model.BookDetail
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.bookshelf.domain.AddToShelfObject
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.view.TopBaSuperScriptButtonHolder
import com.tencent.calvaza.ui.drawer.DrawableWithProgressMask
import rx.Subscription

abstract class MpAndPenguinBaseBookDetailFragment : BaseBookDetailFragment(),
    ArticleDetailOfflineAction, ReviewLikeAction {
    override var mOfflineDownloadDrawable: DrawableWithProgressMask? = null
    override var mSheetDialog: QMUIBottomSheet? = null
    val REQUEST_CODE_FOR_DETAIL: Int = 101
    /**
     * Here the getter always returns false and writes are discarded, so unless a subclass
     * overrides it, handleShelfAdd passes 100 as the offline state.
     */
    override var mAddOfflineSetting: Boolean
        get() = false
        set(value) {}

    /**
     * Set in onViewCreated; onRenderBookDetail reads it, so rendering before view creation throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mTopBarReviewButtonHolder: TopBaSuperScriptButtonHolder

    override fun onClickRatingBar() {
        // A null list returns early and an empty list shows no popup.
        val ratingList = bookDetailViewModel.getTopRatingList() ?: return
        if (ratingList.isNotEmpty()) {
            showRatingPopup(
                ratingList,
                bookDetailViewModel.getBookNotNull(),
                bookDetailViewModel.bookExtra?.ratingDetail
            )
        }
    }

    override fun onClickReadInfo(isFriendReading: Boolean) {
        if (isFriendReading) {
            goToFriendReading()
        } else {
            goToReadingToday()
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // rootLayout!! throws if the root layout is absent; the button stays hidden until the
        // first book detail renders.
        mTopBarReviewButtonHolder = TopBaSuperScriptButtonHolder.getReadingTodayButtonAndSuperScriptHolder(
            context,
            rootLayout!!.topBar.topBar
        ).apply {
            setShow(false)
            button.setOnClickListener {
                goToReadingToday()
            }
            setShow(false)
        }
    }

    override fun onRenderBookDetail(bookDetail: BookDetail) {
        super.onRenderBookDetail(bookDetail)
        rootLayout?.bookHeaderView?.render(bookDetail.book, bookDetail.bookRelated)
        // The superscript count comes from today's reading count only when bookRelated is present,
        // otherwise it is 0.
        mTopBarReviewButtonHolder.setShow(true)
        if (bookDetail.bookRelated != null) {
            val readingCountOp = ReadingListeningCounts.todayReadingCount(bookDetailViewModel.bookId)
            // A null result or an empty optional both give 0, for example no stored count for this
            // bookId shows 0.
            val readingCount = if (readingCountOp != null && readingCountOp.isPresent) readingCountOp.get() else 0
            mTopBarReviewButtonHolder.showSuperScriptCount(readingCount)
        } else {
            mTopBarReviewButtonHolder.showSuperScriptCount(0)
        }
    }

    protected fun handleShelfAdd(view: View) {
        val book = bookDetailViewModel.getBookNotNull()
        val bookId = book.bookId
        // A null or blank id stops here, so neither the add nor the sheet runs.
        if (bookId.isNullOrBlank()) {
            return
        }
        if (!isBookInMyShelf) {
            addBookIntoShelf(fragment, book, 0) {
                alertOnAddToShelf(context)
                // The in-shelf flag is set directly after the add callback, without reloading the
                // detail.
                bookDetailViewModel.updateIsInShelfDirectly(true)
            }
        } else {
            val isOffliningState =
                WRKotlinService.of(OfflineService::class.java).isOfflining(book.offlineStatus)
            // The state starts at 1 while offlining and 0 otherwise. offlineStatus 3 replaces it
            // with 2, and a false mAddOfflineSetting replaces any value with 100. For example,
            // status 3 with the setting true gives 2, while any status with the setting false
            // gives 100.
            var offliningState = if (isOffliningState) 1 else 0
            if (book.offlineStatus == 3) {
                offliningState = 2
            }
            if (!mAddOfflineSetting) {
                offliningState = 100
            }
            ShelfUIHelper.alreadyAddToShelfOperation(
                context,
                AddToShelfObject(offliningState, true, true)
            ).subscribe {
                // Each string the sheet emits goes to onShelfActionSelected.
                onShelfActionSelected(book, it)
            }
        }
    }

    /**
     * This and the overrides below add no logic; each forwards to the implementation of the
     * interface named in super<...>.
     */
    override fun afterLikeReview(review: Review, success: Boolean, likeView: View?) {
        super<ReviewLikeAction>.afterLikeReview(review, success, likeView)
    }

    override fun collectToInventory(
        fragment: BaseFragment,
        book: Book,
        kv: KVItemName?,
        autoClose: (() -> Unit)?
    ) {
        super<ArticleDetailOfflineAction>.collectToInventory(fragment, book, kv, autoClose)
    }

    override fun doLike(review: Review, likeView: View?): Subscription {
        return super<ReviewLikeAction>.doLike(review, likeView)
    }

    override val currentUser: User
        get() = super<ReviewLikeAction>.currentUser

    override val currentUserVid: String
        get() = super<ReviewLikeAction>.currentUserVid

    override fun getLikeView(): View? {
        return super<ReviewLikeAction>.getLikeView()
    }

    override val loggerTag: String
        get() = super<ArticleDetailOfflineAction>.loggerTag

    override fun like(review: Review?, isLike: Boolean, likeView: View?) {
        super<ReviewLikeAction>.like(review, isLike, likeView)
    }

    override fun offlineBook(fragment: CalvaZaFragment, book: Book) {
        super<ArticleDetailOfflineAction>.offlineBook(fragment, book)
    }

    override fun secretBook(book: Book, cb: ((isPrivate: Boolean, cancel: Boolean) -> Unit)?) {
        super<ArticleDetailOfflineAction>.secretBook(book, cb)
    }

    private fun onShelfActionSelected(book: Book, result: String?) {
        // Results other than "offline", "moveTo" and "moveOut", including null, do nothing;
        // "moveOut" clears the in-shelf flag only in the removal callback.
        when (result) {
            "offline" -> offlineBook(this, book)
            "moveTo" -> moveBook(bookDetailViewModel.bookId, 0)
            "moveOut" -> removeBookFromShelf(book, 0) {
                bookDetailViewModel.updateIsInShelfDirectly(false)
            }
        }
    }
}
