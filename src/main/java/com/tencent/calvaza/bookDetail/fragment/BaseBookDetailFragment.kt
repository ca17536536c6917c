/*
 * Base screen for one book's details, built on a BookDetailLayout whose top bar, empty view and
 * header view are wired up in onCreateView. initDataSource creates the BookDetailViewModel for the
 * "book_id" argument. onActivityCreated then subscribes to the view model's shelf-state, book,
 * load-error and sold-out LiveData and passes each value to an overridable render hook. Actions
 * from the header view and the rating/review popup either open other screens for the current book
 * id or forward to the view model. bookDetailViewModel is lateinit, so initDataSource has to run
 * before onActivityCreated or any action that reads it.
 */
package com.tencent.calvaza.bookDetail.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.R
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment
import com.tencent.calvaza.bookDetail.layout.BookDetailLayout
import com.tencent.calvaza.bookDetail.model.BookDetail
import com.tencent.calvaza.bookDetail.model.BookDetailViewModel
import com.tencent.calvaza.bookDetail.view.BookDetailHeaderView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.reader.container.action.RatingReviewPopupAction
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.view.CoverPageIntroPopup
import com.tencent.calvaza.reader.container.view.RatingReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.ui.kotlin.onClick

abstract class BaseBookDetailFragment : CalvaZaFragment(),
        BookShelfAction,
        BookDetailHeaderView.ActionListener,
        RatingReviewPopupAction {

    /**
     * Stores the layout in rootLayout before configuring it so getRootView and the render hooks
     * can reach it; the empty view is shown with true here and stays until onRenderBookDetail
     * hides it.
     */
    override fun onCreateView(): View {
        return onCreateBookDetailLayout(context).also {
            rootLayout = it
        }.apply {
            topBar.addLeftBackImageButton().onClick {
                popBackStack()
            }
            emptyView.show(true)
            bookHeaderView.actionListener = this@BaseBookDetailFragment
        }
    }

    /**
     * Subclasses override this to supply their own layout; it still has to provide the topBar,
     * emptyView and bookHeaderView that onCreateView configures.
     */
    protected open fun onCreateBookDetailLayout(context: Context): BookDetailLayout {
        return BookDetailLayout(context)
    }

    /**
     * Null until onCreateView runs; other classes can read it, but only this class sets it.
     */
    var rootLayout: BookDetailLayout? = null
        private set
    /**
     * Built from TAG and passed to the add-recommend screen in onClickRating.
     */
    protected val REQUEST_ID_ADD_BOOK_COMMENT_REVIEW: String = TAG + "_ADD_BOOK_COMMENT_REVIEW"

    protected lateinit var bookDetailViewModel: BookDetailViewModel

    /**
     * Created on first use in onShowMoreIntro, with the context the fragment has at that moment.
     */
    protected val mIntroPopup by lazy {
        CoverPageIntroPopup(context)
    }

    /**
     * Built lazily; choosing a rating closes the popup and then runs the same onClickRating path
     * as the header, and tapping a review opens its detail page, while the other callbacks do
     * nothing here.
     */
    override val mRatingReviewListPopup: RatingReviewListPopup by lazy {
        initRatingReviewPopup(context, object : ReaderReviewListPopup.ActionListener {
            override fun onClickRating(rating: Int) {
                mRatingReviewListPopup.dismiss()
                this@BaseBookDetailFragment.onClickRating(rating)
            }

            override fun goReviewDetail(review: Review, comment: String?) {
                gotoReviewDetail(review, false, comment)
            }

            override fun goProfile(user: User) {
            }

            override fun onSendClick(text: String, reviewExtraInfo: Int) {
            }

            override fun goToReadOnlyBestMark(bookId: String, reviewId: Int, bestMark: RangedBestMarkContent) {
            }

            override fun onSecretStateChange(secret: Int) {

            }
        })
    }

    /**
     * Throws if called before onCreateView has set rootLayout.
     */
    override fun getRootView(): View = rootLayout!!

    /**
     * With no arguments bundle the view model is created but not initialized; a bundle without
     * "book_id" initializes it with an empty id.
     */
    override fun initDataSource() {
        val arguments = arguments
        bookDetailViewModel = ViewModelProvider(this).get(BookDetailViewModel::class.java)
        if (arguments != null) {
            bookDetailViewModel.init(arguments.getString("book_id") ?: "")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner so updates stop with the view; a null shelf value is
        // rendered as not in the shelf.
        bookDetailViewModel.bookIsInShelfLiveData.observe(viewLifecycleOwner, Observer {
            onRenderBookShelfState(it ?: false)
        })

        // Null values are skipped, so the empty view stays until a real detail arrives.
        bookDetailViewModel.bookLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                onRenderBookDetail(this)
            }
        })

        bookDetailViewModel.loadErrorLiveData.observe(viewLifecycleOwner, Observer {
            // Only a value of true shows the failure state; null or false leaves the screen as it
            // is.
            val contentIfNotHandled = it.contentIfNotHandled as Boolean?
            if (contentIfNotHandled == true) {
                rootLayout?.run {
                    emptyView.show(false, "加载失败", null, "重试", View.OnClickListener {
                        this@BaseBookDetailFragment.rootLayout?.emptyView?.show(true)
                    })
                }
            }
        })

        // A null sold-out value is treated as false.
        bookDetailViewModel.soldoutLiveData.observe(viewLifecycleOwner, Observer {
            onRenderSoldOut(it ?: false)
        })
    }

    open protected fun onRenderSoldOut(soldOut: Boolean) {
    }

    /**
     * Sets the title and hides the empty view; an override that skips super leaves the empty view
     * showing.
     */
    open protected fun onRenderBookDetail(bookDetail: BookDetail) {
        rootLayout?.run {
            topBar.title = bookDetail.book.title
            topBar.handleTitleContainerVisibilityIfNeeded()
            emptyView.hide()
        }
    }

    override fun onShowMoreIntro() {
        // A null or blank bookId returns before the popup is shown; otherwise the popup is shown
        // on rootLayout first and then filled with the book.
        val book = bookDetailViewModel.bookNotNull
        val bookId = book.bookId
        if (bookId.isNullOrBlank()) {
            return
        }
        mIntroPopup.show(rootLayout!!)
        mIntroPopup.refreshData(book)
    }

    /**
     * Opens the add-recommend activity with the chosen rating; overridePendingTransition comes
     * after startActivity so the slide-from-bottom animation applies to that launch.
     */
    override fun onClickRating(rating: Int) {
        startActivity(CalvaZaFragmentActivity.createIntentForAddRecommend(
                activity,
                bookDetailViewModel.bookId,
                REQUEST_ID_ADD_BOOK_COMMENT_REVIEW,
                rating))
        activity?.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }

    /**
     * reload
     */
    protected open fun reload() {
        // Results come back through the LiveData observers registered in onActivityCreated.
        bookDetailViewModel.loadBook()
    }

    /**
     * Reads the view model directly, not the last value delivered to onRenderBookShelfState.
     */
    override val isBookInMyShelf: Boolean
        get() = bookDetailViewModel.isBookInShelf

    override fun updateSecretStatus(isSecret: Boolean) {
        bookDetailViewModel.updateBookSecret(isSecret)
    }

    override fun goToFriendReading() {
        // 朋友在读
        startFragment(ReadingListFragment.create(bookDetailViewModel.bookId, BaseReadingListFragment.PageType.friendsPage))
    }

    override fun goToReadingToday() {
        // 今日阅读
        startFragment(SimpleReadingListFragment.create(bookDetailViewModel.bookId, BaseReadingListFragment.PageType.todayPage, SimpleReadingListFragment.From.FROM_OFFICIALARTICAL))
    }

    override fun goToProfile() {
    }

    fun alertOnAddToShelf(context: Context) {
        // The stored value under prefix plus prefKey is parsed from JSON as a Boolean, with the
        // default used when that gives null. If it is true, a toast is shown. Otherwise, unless
        // the account's addToShelfSecret setting is on, the flag is set to true before a
        // one-button dialog opens, so later calls take the toast branch.
        val addShelfAlerted = DeviceInfoDeviceStorage.addShelfAlerted
        val key = JSON.parseObject(KVDeviceRelatedStorage(addShelfAlerted.prefix + addShelfAlerted.prefKey).value, Boolean::class.java)
                ?: addShelfAlerted.defaultValue
        if (key) {
            Toasts.l(R.string.book_detail_already_in_shelf)
        } else {
            if (!AccountSettingManager.getInstance().addToShelfSecret) {
                DeviceInfoDeviceStorage.addShelfAlerted.set(true)
                QMUIDialog.MessageDialogBuilder(context)
                        .setTitle(R.string.str_note)
                        .setMessage(R.string.book_detail_add_on_shelf_alert)
                        .addAction(R.string.i_know) { dialog, index -> dialog.dismiss() }
                        .show()
            }
        }
    }

    /**
     * Marks the request as coming from BookLightRead with the current book id, turns a null
     * comment into an empty scroll target, and starts the detail fragment with request code 1.
     */
    private fun gotoReviewDetail(info: Review, scrollToFirst: Boolean, singleTargetComment: String?) {
        ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(info).apply {
            from = BaseReviewRichDetailFragment.RichDetailFrom.BookLightRead
            fromBookId = bookDetailViewModel.bookId
            scrollToComment = singleTargetComment ?: ""
            shouldCommentsScrollToTop = scrollToFirst
        }).apply {
            startFragmentForResult(this, 1)
        }
    }

    override fun setBookInMyShelf(inMyShelf: Boolean) {

    }

    /**
     * Runs on every shelf-state LiveData update; empty here so subclasses can render the state.
     */
    protected open fun onRenderBookShelfState(inShelf: Boolean) {

    }
}
