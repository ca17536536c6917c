/*
 * Shows the book list behind one store banner: the banner's name is the title, and its storeType
 * and type pick which recommended books to request. An adapter built here triggers loading more
 * books and starting lecture audio for a book. Load results come back as integer codes, and code 0
 * replaces the list with an empty view.
 */
package com.tencent.calvaza.store.fragment

import android.view.View
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.audio.LecturePlayAction
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.adapter.RecommendBookListAdapter
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.ui.BaseLoadMoreBookListFragment
import com.tencent.calvaza.util.WRLog
import rx.Observable

class RecommendBookListFragment(private val mBookStoreBanner: BookStoreBanner) : BaseLoadMoreBookListFragment<BookIntegration>(), LecturePlayAction {
    /**
     * Only code 0 shows the error view. Its retry button reloads from scratch with
     * loadData(false).
     */
    override fun loadDataFailed(code: Int) {
        if (code == 0) {
            showEmptyView(getString(com.tencent.calvaza.eink.R.string.load_error), getString(com.tencent.calvaza.eink.R.string.tryagain), View.OnClickListener { loadData(false) })
        }

    }

    override fun loadDataSuccess(code: Int) {
        if (code == 0) {
        // On success with code 0, an empty view with a fixed message and no action is shown.
        showEmptyView("没有更多内容", null, null)
    }
    }

    companion object {
        private const val TAG = "RecommendBookListFragment"
        /**
         * Opens a RecommendBookListFragment for the banner from the given fragment, using the
         * given transition type.
         */
        fun handleSchemeJump(fragment: CalvaZaFragment?, banner: BookStoreBanner, transitionType: TransitionType) {
            // The list can only be pushed from a fragment hosted in CalvaZaFragmentActivity. Any
            // other host is just logged.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                // If the caller is already a recommend list, nothing is pushed, so the same kind
                // of page is not stacked on itself.
                if(fragment !is RecommendBookListFragment) {
                    val recommendFragment = RecommendBookListFragment(banner)
                    recommendFragment.setTransitionType(transitionType);
                    fragment.startFragment(recommendFragment)
                }


            } else {
                WRLog.log(6, TAG, "not supported scheme")
            }
        }

    }
    override fun initBookAdapter(): AbstractSearchCursorAdapter<BookIntegration> {
        // When the adapter asks for more, it calls loadData(true) to append rather than reload.
        val recommentAdapter = RecommendBookListAdapter(this, mBookStoreBanner, object : AbstractSearchCursorAdapter.ActionListener {
            override fun loadMore() {
                loadData(true)
            }
        })
        // On a listen click, the first lecture review for the book is fetched, filtered by the vid
        // of the lecture's user, which falls back to an empty string. A failure is only logged.
        recommentAdapter.onLectureListenClick = { book, audioPlayUI ->
            val lastUserVid = book.bookLectureExtra?.lectureInfo?.user?.userVid ?: ""
            val service = WRKotlinService.of(LectureReviewService::class.java)
            val bookId = book.bookId
            bindObservable(service.loadFirstBookLectureReview(bookId = bookId,
                    userVid = lastUserVid),
                    {
                        it?.let {reviewWithExtra->
                            if(!reviewWithExtra.audioId.isNullOrEmpty()) {
                                val audioItem = LectureHelper.createAudioItem(reviewWithExtra, false, book.bookId)
                                audioItem.review = reviewWithExtra
                                audioPlayUI.audioId = audioItem.audioId?: ""
                                playAudio(audioItem, audioPlayUI, LectureAudioIterator(book))
                            }
                        }
                    }
            ) { throwable -> WRLog.log(6, TAG, "play simple review failed", throwable) }
        }
        return recommentAdapter
    }


    override fun getTitleText(): CharSequence? {
        return mBookStoreBanner.name
    }


    override fun initBookListDataSource() {
        super.initBookListDataSource()
        mBooksListView.id = com.tencent.calvaza.ui.R.id.recommendbook_list_page
    }
    /**
     * The audio context is created on first use, from the fragment's context at that moment.
     */
    override val mAudioPlayContext: AudioPlayContext by lazy { AudioPlayContext(context) }

    /**
     * The loadMore flag is not used here: every call makes the same request for 10 books, keyed by
     * the banner.
     */
    override fun loadBookList(loadMore : Boolean): Observable<Int> {
        return WRKotlinService.of(StoreService::class.java)
                .loadRecommendBooksList(mBookStoreBanner.storeType, mBookStoreBanner.type, 10)
    }

}
