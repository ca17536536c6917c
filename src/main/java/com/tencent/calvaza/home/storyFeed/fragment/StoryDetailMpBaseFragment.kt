/*
 * Hosts the shelf, collect and video-fullscreen behaviour for the story detail screen, on top of
 * StoryDetailFragment. renderReview asks the view model whether the review's books are on the
 * shelf, and the answer lands in a local flag through setBookInMyShelf. handleShelfAdd reads that
 * flag to pick a path. If the book is already shelved it offers the shelf operations; otherwise it
 * loads the book, using the cached copy when there is one, and adds it. System UI flags are
 * switched by toggleVideoFullscreen, onExit and orientation changes, and
 * mShowVideoFullscreenInPortrait decides which of these may act.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import rx.Observable

abstract class StoryDetailMpBaseFragment(constructorData: ReviewDetailConstructorData) : StoryDetailFragment(constructorData), BookShelfAction, BookSecretAction {
    /**
     * Stays false until a shelf check from renderReview reports through setBookInMyShelf.
     */
    private var mIsBookInMyShelf = false

    override val isBookInMyShelf: Boolean
        get() = mIsBookInMyShelf

    /**
     * Forwards to the view model only when the value really changes, so repeated identical reports
     * cause no extra updates.
     */
    override fun setBookInMyShelf(inMyShelf: Boolean) {
        if (mIsBookInMyShelf != inMyShelf) {
            mIsBookInMyShelf = inMyShelf
            feedDetailViewModel.setBookInShelf(inMyShelf)
        }
    }
    /**
     * When false, toggleVideoFullscreen does nothing and orientation changes alone drive the
     * system UI; subclasses set it.
     */
    protected var mShowVideoFullscreenInPortrait = false

    override fun updateSecretStatus(secret: Boolean) {}

    /**
     * Returns the view model's cached belongBook without a request; otherwise it fetches the book
     * and stores it with setMpBelongBook, so later calls are served from the cache.
     */
    private fun getBelongBookInfoObs(bookId: String): Observable<Book> {
        // Check if belongBook already exists in ViewModel
        val cachedBook = feedDetailViewModel.belongBook
        return if (cachedBook != null) {
            Observable.just(cachedBook)
        } else {
            WRKotlinService.of(BookService::class.java).getBookInfo(bookId)
                .doOnNext { book ->
                    feedDetailViewModel.setMpBelongBook(book)
                }
        }
    }

    /**
     * Always fetches fresh book info, ignoring the cache, then shows the already-on-shelf options
     * and maps the chosen action string to remove, secret or move with sort 0; any other string is
     * ignored.
     */
    private fun selfBookOperation(bookId: String) {
        bindObservable(WRKotlinService.of(BookService::class.java).getBookInfo(bookId), 
            { book ->
                val loadingToastObservable = ShelfUIHelper.alreadyAddToShelfOperation(context, book)
                loadingToastObservable.subscribe { action ->
                    when (action) {
                        "moveOut" -> removeBookFromShelf(book, 0, true)
                        "secret" -> secretBook(book)
                        "moveTo" -> moveBook(bookId, 0)
                    }
                }
            }, 
            { throwable ->
                WRLog.log(6, TAG, "selfBookOperation", throwable)
            }
        )
    }

    /**
     * Lazy, so the anonymous implementation is built on first access; it runs the base orientation
     * handling first and then fragmentOrientationChanged.
     */
    protected override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun onFragmentOrientationChanged(newConfig: Configuration, superOnFragmentOrientationChanged: () -> Unit) {
                super.onFragmentOrientationChanged(newConfig, superOnFragmentOrientationChanged)
                fragmentOrientationChanged(newConfig)
            }
        }
    }

    /**
     * Does nothing when there is no current review.
     */
    override fun handleShelfAdd(view: View) {
        val currentReview = feedDetailViewModel.currentReview
        currentReview?.let { review ->
            if (review.belongBookId.isNullOrEmpty() && review.bookId.isNullOrEmpty()) {
                // When both ids are null or empty, it only reports the review id and stops.
                WRCrashReport.reportToRDM("handle shelf add null bookId reviewId:${review.reviewId}")
            } else {
                // Takes belongBookId first, then the embedded book's id, then an empty string;
                // each fallback applies only when the previous value is null.
                val belongBookId = review.belongBookId ?: review.book?.bookId ?: ""
                if (isBookInMyShelf) {
                    selfBookOperation(belongBookId)
                } else {
                    // Disabled to block repeat taps while the request runs; a fetch error or a
                    // failed add re-enables it, but a successful add leaves it disabled.
                    view.isEnabled = false
                    bindObservable(getBelongBookInfoObs(belongBookId), 
                        { book ->
                            addBookIntoShelf(
                                fragment = this.fragment,
                                book = book,
                                shelfSort = 0,
                                success = {
                                    Toasts.s("已加入书架，更新后将第一时间通知你")
                                },
                                fail = {
                                    view.post {
                                        // Queued with view.post, so the button is re-enabled on
                                        // the view's message queue and not inside the callback
                                        // itself.
                                        view.isEnabled = true
                                    }
                                }
                            )
                        }, 
                        { throwable ->
                            view.isEnabled = true
                            WRLog.log(6, TAG, "addBelongBook failed", throwable)
                        }
                    )
                }
            }
        }
    }

    override fun handleCollectAdd() {
        feedDetailViewModel.collectMPArticleToMPSet()
    }

    /**
     * After the base rendering, it checks belongBookId and bookId separately; both callbacks write
     * the same flag, so the report that arrives last decides it.
     */
    override fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean, requestFor: Int) {
        super.renderReview(reviewWithExtra, isAfterNetWork, requestFor)
        if (reviewWithExtra != null) {
            val belongBookId = reviewWithExtra.belongBookId
            if (belongBookId != null && !belongBookId.isBlank()) {
                feedDetailViewModel.checkBookInMyShelfOnce(belongBookId) { isInShelf ->
                    setBookInMyShelf(isInShelf)
                }
            }
            val bookId = reviewWithExtra.bookId
            if (bookId != null && !bookId.isBlank()) {
                feedDetailViewModel.checkBookInMyShelfOnce(bookId) { isInShelf ->
                    setBookInMyShelf(isInShelf)
                }
            }
        }
    }

    /**
     * Leaves video fullscreen before the base exit runs, so the system UI is restored first.
     */
    override fun onExit() {
        toggleVideoFullscreen(false)
        super.onExit()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    /**
     * Acts only while an activity is attached and portrait video fullscreen is enabled.
     */
    override fun toggleVideoFullscreen(toFullscreen: Boolean) {
        if (activity != null && mShowVideoFullscreenInPortrait) {
            if (toFullscreen) {
                setSystemUi(true)
            } else {
                setSystemUi(false)
            }
        }
    }

    /**
     * Keeps the retained flag bit, replaces the decor view's visibility flags, then sets or
     * cancels window fullscreen through QMUIDisplayHelper.
     */
    private fun setSystemUi(fullscreen: Boolean) {
        if (fullscreen) {
            activity?.let { activity ->
                // immersive sticky fullscreen with hidden navigation, keeping the light status bar flag
                var flags = QMUIStatusBarHelper.retainSystemUiFlag(activity.window, 5894, 8192)
                activity.window.decorView.systemUiVisibility = flags
                QMUIDisplayHelper.setFullScreen(activity)
            }
        } else {
            activity?.let { activity ->
                // stable layout behind the status bar, keeping the light status bar flag
                var flags = QMUIStatusBarHelper.retainSystemUiFlag(activity.window, 1280, 8192)
                activity.window.decorView.systemUiVisibility = flags
                QMUIDisplayHelper.cancelFullScreen(activity)
            }
        }
    }

    fun fragmentOrientationChanged(newConfig: Configuration) {
        when (newConfig.orientation) {
            // Orientation value 2 always switches to fullscreen; any other value restores normal
            // UI, but only when portrait video fullscreen is off.
            2 -> setSystemUi(true)
            else -> {
                if (!mShowVideoFullscreenInPortrait) {
                    setSystemUi(false)
                }
            }
        }
        if (!mShowVideoFullscreenInPortrait) {
            // After 200 ms it checks the state again, because the orientation or the flag may
            // change during the delay; only if it is still not landscape and the flag is still off
            // is the requested orientation reset to unspecified.
            runOnMainThread({
                if (!DrawUtils.isLandScape() && !mShowVideoFullscreenInPortrait) {
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }, 200L)
        }
    }
}
