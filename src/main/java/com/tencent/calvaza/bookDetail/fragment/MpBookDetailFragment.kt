/*
 * Shows a book detail page whose body is a review list loaded by MpListViewModel, and opens review
 * details, an author search and shelf actions from it. The layout is built in
 * onCreateBookDetailLayout with this fragment as the adapter callback. initDataSource creates the
 * list view model and passes it the book id, and onActivityCreated then observes it, so
 * initDataSource must run first. The bottom toolbar is hidden when the view is created and is
 * shown only after the book detail renders. Leaving through back press or popBackStack returns the
 * shelf state as a fragment result.
 */
package com.tencent.calvaza.bookDetail.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.bookDetail.layout.BookDetailLayout
import com.tencent.calvaza.bookDetail.layout.MpBookDetailLayout
import com.tencent.calvaza.bookDetail.model.BookDetail
import com.tencent.calvaza.bookDetail.model.MpListViewModel
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.ui.FixHeightLoadMoreView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.viewModel.OnceHandledEvent
import java.util.HashMap
import kotlin.jvm.JvmStatic
import com.tencent.calvaza.ui.kotlin.onClick

class MpBookDetailFragment : MpAndPenguinBaseBookDetailFragment(), MpAndPenguinBookDetailAdapter.Callback {
    /**
     * Assigned in initDataSource; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mpListViewModel: MpListViewModel

    override fun onViewCreated(rootView: View) {
        super.onViewCreated(rootView)
        (rootLayout as? MpBookDetailLayout)?.also { rootLayout ->
            rootLayout.bottomToolBar.visibility = View.GONE
            // The read button and the book cover both call read(), which opens the first review
            // from the list view model.
            rootLayout.readBookTv.onClick { read() }
            rootLayout.addShelfBtn.onClick { view -> handleShelfAdd(view) }
        }
    }

    override fun onCreateBookDetailLayout(context: Context): BookDetailLayout = MpBookDetailLayout(context).also {
        // Routing adapter events to this fragment is what delivers item clicks, praise clicks and
        // view holder attach events to the overrides below.
        it.adapter.callback = this
    }

    override fun initDataSource() {
        super.initDataSource()
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned until the fragment is destroyed.
        mpListViewModel = ViewModelProvider(this).get(MpListViewModel::class.java)
        mpListViewModel.init(bookDetailViewModel.bookId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        with(mpListViewModel) {
            // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
            // handlers never touch a detached layout.
            reviewListLiveData.observe(viewLifecycleOwner, Observer { onReviewListChanged(it) })
            loadMoreErrorLiveData.observe(viewLifecycleOwner, Observer { onLoadMoreErrorChanged(it) })
        }
    }

    override fun onRenderBookDetail(bookDetail: BookDetail) {
        super.onRenderBookDetail(bookDetail)
        (rootLayout as? MpBookDetailLayout)?.bottomToolBar?.visibility = View.VISIBLE
    }

    override fun onRenderSoldOut(isSoldOut: Boolean) {
        (rootLayout as? MpBookDetailLayout)?.toggleSoldOut(isSoldOut)
        // The review button is only hidden here and is not shown again when isSoldOut is false.
        if (isSoldOut) mTopBarReviewButtonHolder.setShow(false)
    }

    override fun onRenderBookShelfState(isInShelf: Boolean) {
        (rootLayout as? MpBookDetailLayout)?.renderAddToShelfButton(isInShelf)
    }

    override fun loadMore() {
        mpListViewModel.loadMore()
    }

    override fun onViewHolderAttached(viewHolder: VH) {
        // Loading starts when the footer view scrolls into view. It is skipped after a failed load
        // so that the footer does not keep retrying whenever it is attached again.
        if (viewHolder.itemView is FixHeightLoadMoreView && !viewHolder.isLoadMoreFailed) {
            loadMore()
        }
    }

    override fun onViewHolderDetached(viewHolder: VH) {
    }

    fun read() {
        // A null first review makes read() do nothing. REQUEST_CODE_MP lets onFragmentResult
        // refresh the list when the detail page returns RESULT_OK.
        mpListViewModel.getFirstMp()?.let { mpReview ->
            ReviewFragmentEntrance.getReviewRichDetailFragment(
                    ReviewDetailConstructorData(mpReview).also {
                        it.from = BaseReviewRichDetailFragment.RichDetailFrom.MPList
                    }
            ).let { startFragmentForResult(it, REQUEST_CODE_MP) }
        }
    }

    override fun goToProfile() {
        val book = bookDetailViewModel.bookNotNull
        val mpAuthorName = book.mpAuthorName
        // A null or blank author name leaves the page where it is.
        if (!mpAuthorName.isNullOrBlank()) {
            val searchFragment = SearchFragment.createSearchFragmentForAuthor(mpAuthorName, null, "",
                    SearchFrom.SEARCH_FROM_ARTICLE_BOOK, book.bookId)
            startFragment(searchFragment)
        }
    }

    override fun onItemClick(holder: VH, review: ReviewWithExtra) {
        val data = ReviewDetailConstructorData(review).apply {
            from = BaseReviewRichDetailFragment.RichDetailFrom.BookLightRead
            fromBookId = bookDetailViewModel.bookId
        }
        val fragment = ReviewFragmentEntrance.getReviewRichDetailFragment(data)
        // onFragmentResult below acts only on REQUEST_CODE_MP, so a result for this request
        // triggers no refresh here.
        startFragmentForResult(fragment, REQUEST_CODE_FOR_DETAIL)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        when {
            requestCode == REQUEST_CODE_MP && resultCode == Activity.RESULT_OK ->
                mpListViewModel.refresh()
        }
    }

    override fun popBackStack() {
        // The result is set before the page is popped so that the caller receives the current
        // shelf state.
        setFragmentResultForBookInShelf()
        super.popBackStack()
    }

    override fun toggleMute() {
    }

    override fun onClickBookCoverView() {
        read()
    }

    override fun onBackPressed() {
        setFragmentResultForBookInShelf()
        super.onBackPressed()
    }

    private fun setFragmentResultForBookInShelf() {
        // The result maps RESULT_IS_BOOK_IN_SHELF to the shelf flag as it is at exit, for example
        // true after the add-to-shelf button was used.
        setFragmentResult(Activity.RESULT_OK, hashMapOf<String, Any>(RESULT_IS_BOOK_IN_SHELF to isBookInMyShelf))
    }

    override fun onClickPraiseBtn(view: View, review: ReviewWithExtra) {
        like(review, false)
    }

    override fun afterLikeReview(review: Review, isLike: Boolean, view: View?) {
        // Once the base handling finishes, the adapter redraws the like state for this review.
        super.afterLikeReview(review, isLike, view)
        (rootLayout as? MpBookDetailLayout)?.adapter?.notifyLikeChanged(review)
    }

    private fun onReviewListChanged(listResult: MpListViewModel.ListResult?) {
        // A null result is ignored. An empty list hides the recycler view but keeps the adapter's
        // previous data.
        if (listResult != null) {
            (rootLayout as? MpBookDetailLayout)?.also {
                if (listResult.list.isNotEmpty()) {
                    it.recyclerView.visibility = View.VISIBLE
                    it.adapter.setData(listResult.list, listResult.hasMore)
                    it.recyclerView.invalidate()
                } else {
                    it.recyclerView.visibility = View.GONE
                }
            }
        }
    }

    private fun onLoadMoreErrorChanged(onceHandledEvent: OnceHandledEvent<Boolean>?) {
        // The adapter's loadMoreFailed flag follows the event content, so a later success event
        // with false clears the failed state.
        onceHandledEvent?.contentIfNotHandled?.let { isError ->
            (rootLayout as? MpBookDetailLayout)?.adapter?.loadMoreFailed = isError
        }
    }

    companion object {

        /**
         * Tags the request started in read() so that its result can be recognised in
         * onFragmentResult.
         */
        private const val REQUEST_CODE_MP = 101
        const val RESULT_IS_BOOK_IN_SHELF = "is_book_in_shelf"

        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, type: TransitionType, bookId: String) {
            // Inside a CalvaZaFragmentActivity the page is pushed onto the current stack. Otherwise
            // a new activity is started.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                fragment.startFragment(newInstance(bookId))
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForOfficialBookDetail(context, bookId))
            }
        }

        /**
         * The book id travels in the fragment arguments under "book_id", so it is still there when
         * the fragment is recreated.
         */
        fun newInstance(bookId: String): MpBookDetailFragment = MpBookDetailFragment().apply {
            arguments = Bundle().apply {
                putString("book_id", bookId)
            }
        }
    }
}
