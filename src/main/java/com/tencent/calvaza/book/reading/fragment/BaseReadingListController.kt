/*
 * Drives a page that lists a book's reading entries, optionally together with suggested friends,
 * and turns taps on that list into navigation, likes and follow changes. onCreateView wires the
 * lazily built page view to the adapter. subscribe then listens to the adapter's operation stream
 * and, on its first call only, starts syncList, which zips the list with suggested friends and
 * passes both to onReceiveData. mReadingList caches the loaded list, so later syncs reuse it
 * instead of fetching again. mPendingReviewId remembers a review opened from the list so the next
 * subscribe can refresh its counts. Subclasses supply the list source and decide whether a list
 * counts as having data.
 */
package com.tencent.calvaza.book.reading.fragment

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.R
import com.tencent.calvaza.book.reading.fragment.BaseReadingOrListeningPageView.ListViewAction
import com.tencent.calvaza.book.reading.fragment.ReadingListAdapter.ReadingListOperation
import com.tencent.calvaza.follow.FollowUIHelper
import com.tencent.calvaza.followservice.model.FollowService
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.domain.RecommendItem
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.renderkit.pageview.PageController
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * mCountData is only handed to the adapter. mPageType selects the adapter's friends-page mode and
 * is reported to listViewAction on each data delivery. scrollToUser is used at most once, when a
 * list with data is first shown.
 */
abstract class BaseReadingListController(
	mParent: CalvaZaFragment,
	 protected val mBook: Book,
	 private val mCountData: ReadingList?,
	 private val mPageType: BaseReadingListFragment.PageType,
	 private val needSyncSuggestedFriends: Boolean,
	 protected var scrollToUser: ReadingListScrollToUser
) : PageController(mParent), EmptyPresenter {
	/**
	 * Set by the first subscribe right after it starts syncList, so later subscribe calls refresh
	 * only a pending review and do not reload.
	 */
	protected var mDataLoaded: Boolean = false
	/**
	 * Lazy, so the item decoration is added once however many of the lazy views below read from
	 * this page view.
	 */
	private val mBaseView: BaseReadingOrListeningPageView by lazy {
        val baseView = BaseReadingOrListeningPageView(mParent.context)
        baseView.recyclerView.addItemDecoration(ReadingListAdapter.ItemDecoration(baseView.context))
        baseView
    }

	private val mEmptyView: EmptyView by lazy {
        mBaseView.emptyView
    }

	private val mListView: RecyclerView by lazy {
        mBaseView.recyclerView
    }

	/**
	 * The third argument is true only for PageType.friendsPage.
	 */
	internal val mAdapter: ReadingListAdapter by lazy {
        ReadingListAdapter(mBook, mCountData, mPageType == BaseReadingListFragment.PageType.friendsPage)
    }

	internal val mSuggestedFriendsPresenter: SuggestedFriendsPresenter by lazy {
        SuggestedFriendsPresenter(mBook.bookId)
    }

	/**
	 * Cache filled by syncList; once it is non-null, syncList reuses it instead of subscribing to
	 * listObs.
	 */
	private var mReadingList: ReadingList? = null

	/**
	 * Id of the review last opened from the list; the next subscribe refreshes that review and
	 * clears this field.
	 */
	private var mPendingReviewId: String? = null

	/** 获取相应的数据 **/
	protected abstract val listObs: Observable<ReadingList>
	/** 判断数据有没有效 **/
	protected abstract fun isReadingListHasData(list: ReadingList?): Boolean

	/** 由互动相关的列表监听 **/
	var listViewAction: ListViewAction? = null

	/**
	 * The setter ignores its argument, so the empty view always comes from the page view.
	 */
	override var emptyView: EmptyView?
		get() = mEmptyView
		set(emptyView) {}

	override var resourcesFetcher: Resources
		get() = mParent.context.resources
		set(resourcesFetcher) {}

	/**
	 * The list is hidden while loading, empty or in error, and is made visible again only here.
	 */
	override fun hideEmptyView() {
		super.hideEmptyView()
		mListView.visibility = View.VISIBLE
	}

	override fun onCreateView(context: Context): View {
        mListView.adapter = mAdapter
        // Every scroll is forwarded to listViewAction; onResume forwards the current position once
        // more without a scroll.
        mListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listViewAction?.onListScroll(recyclerView)
            }
        })
        mListView.itemAnimator = NoBlinkItemAnimator()
        // Starts in the loading state, so the list stays hidden until onReceiveData shows it or
        // the empty view.
        showLoading()
        return mBaseView
    }

	override fun onResume() {
		super.onResume()
        listViewAction?.onListScroll(mListView)
	}

	override fun reload() {
		// Because the cached list is reused, a reload after a successful load refetches only
		// suggested friends, and only when needSyncSuggestedFriends is true.
		syncList()
	}

	fun scrollToTop() {
		mListView.smoothScrollToPosition(0)
	}

	override fun showEmpty() {
        super.showEmpty()
		mListView.visibility = View.GONE
	}

	override fun showErrorView() {
        super.showErrorView()
		mListView.visibility = View.GONE
	}

	protected fun showList(readingList: ReadingList, suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        mAdapter.setData(readingList, suggestedFriendsPresenter)
        // After a valid target is used it is reset to scrollToNone, so later refreshes such as
        // updatePendingReview keep the current scroll position.
        if (isReadingListHasData(readingList) && scrollToUser.isValid) {
            mAdapter.tryScrollToUserAndBlink(scrollToUser)
            scrollToUser = ReadingListScrollToUser.scrollToNone
        }
        hideEmptyView()
    }

	override fun showLoading() {
		super.showLoading()
		mListView.visibility = View.GONE
	}

	protected open fun doOssCollect(opType: Int) { }

	override fun subscribe(subscription: CompositeSubscription) {
		super.subscribe(subscription)
		val obs = mAdapter.mObservable
		bindObservable(obs) { operation ->
			if (operation == null) {
				return@bindObservable
			}

			when(operation.type) {
				ReadingListOperation.TYPE_CLICK_ITEM -> {
					// Clicking an item that has no review does nothing.
					val item = operation.mixReadingItem ?: return@bindObservable
					when {
						item.hasReview() -> {
							val review = item.review?.review
							if (review != null) {
								// Remembered so that the next subscribe call can copy this
								// review's latest counts back into the cached list.
								mPendingReviewId = review.reviewId
								gotoReadingDetail(review)
							}
							doOssCollect(ReadingListOperation.TYPE_CLICK_ITEM)
						}
						else -> Unit
					}
				}
				ReadingListOperation.TYPE_CLICK_PRAISE -> {
					val item = operation.mixReadingItem ?: return@bindObservable
					when {
						// An item with both a review and a recommendation is liked as a review.
						item.hasReview() -> praiseReview(item.review?.review, operation.isLike)
						item.hasRecommend() -> praiseRecommend(item.recommend, operation.isLike)
					}
					// Collected even when the item has neither a review nor a recommendation.
					doOssCollect(ReadingListOperation.TYPE_CLICK_PRAISE)
				}
				ReadingListOperation.TYPE_CLICK_REVIEW_AUTHOR -> {
					val item = operation.mixReadingItem ?: return@bindObservable
					val user = when {
						item.hasReview() -> {
							item.review?.review?.author
						}
						item.hasRecommend() -> {
							item.recommend?.user
						}
						else -> null
					}
					doOssCollect(ReadingListOperation.TYPE_CLICK_REVIEW_AUTHOR)
				}
				ReadingListOperation.TYPE_CLICK_PROFILE -> {
                }
				ReadingListOperation.TYPE_TOGGLE_FOLLOW -> {
					val user = operation.user
					if (user != null) {
						// 1: follow, 2: unfollow, 4: cancel mutual follow
						FollowUIHelper.showFollowUser(user, mParent.context).subscribe { unfollow ->
							if (unfollow == 1) {
								// In all three branches errors are turned into an empty stream, so
								// a failed request just leaves the list as it was; on success the
								// adapter redraws the follow state.
								FollowUIHelper.followUser(activity, user)
										.onErrorResumeNext(Observable.empty())
										.compose(mParent.bindToLifecycle())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe { _ -> mAdapter.notifyDataSetChanged() }
							} else if (unfollow == 2) {
								WRKotlinService.of(FollowService::class.java).unFollowUser(user)
										.onErrorResumeNext(Observable.empty())
										.compose(mParent.bindToLifecycle())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe { mAdapter.notifyDataSetChanged() }
							} else if (unfollow == 4) {
								WRKotlinService.of(FollowService::class.java).cancelMutualFollow(user)
										.subscribeOn(WRSchedulers.background())
										.compose(mParent.bindToLifecycle())
										.observeOn(AndroidSchedulers.mainThread())
										.onErrorResumeNext(Observable.empty())
										.subscribe {
											mAdapter.notifyDataSetChanged()
										}
							}
						}
					}
				}
				ReadingListOperation.TYPE_CHANGE_SUGGESTED_FRIENDS -> {
					changeSuggestedFriends()
				}
				ReadingListOperation.TYPE_REMOVE_SUGGESTED -> {
					val user = operation.user
					if (user != null) {
						// Re-renders the suggested section after the presenter has dropped the
						// user.
						bindObservable(mSuggestedFriendsPresenter.remove(user)) {
							mAdapter.changeSuggestedFriends(mSuggestedFriendsPresenter)
						}
					}
				}
				ReadingListOperation.TYPE_SEE_MORE_SUGGESTED_FRIENDS -> {
                }
			}
		}

		// Only the first subscribe loads data, which avoids a reload each time the page
		// resubscribes.
		if (!mDataLoaded) {
			syncList()
			mDataLoaded = true
		} else {
			val pendingReviewId = mPendingReviewId
			if (pendingReviewId != null) {
				updatePendingReview(pendingReviewId)
				mPendingReviewId = null
			}
		}
	}

	private fun changeSuggestedFriends() {
		// When suggestions are not synced, an empty list is emitted so that the success path still
		// re-renders with the presenter's current state.
		val observable = if (needSyncSuggestedFriends) {
			mSuggestedFriendsPresenter.change()
		} else {
			Observable.just(emptyList<User>())
		}
		bindObservable(observable, {
			mAdapter.changeSuggestedFriends(mSuggestedFriendsPresenter)
		}, {
			Toasts.s(R.string.no_more_recommend_friends)
			mAdapter.changeSuggestedFriends(mSuggestedFriendsPresenter)
		})
	}

	private fun gotoReadingDetail(review: Review) {
		val constructorData = ReviewDetailConstructorData(review)
		startFragment(ReadingReviewDetailFragment(constructorData))
	}

	private fun gotoReviewDetail(review: Review) {
		val constructorData = ReviewDetailConstructorData(review)
		this.startFragment(
			ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
		)
	}

	private fun praiseRecommend(item: RecommendItem?, like: Boolean) {
        if (item == null) {
			return
		}
        val user = item.user
        // The request needs the recommender's vid; without it nothing is sent.
        val userVid = user?.userVid ?: return
        val observable = Observable.fromCallable({
			val readingStatService = WRKotlinService.of(ReadingStatService::class.java)
            val bookId = mBook.bookId
            readingStatService.likeRecommend(bookId, userVid, false, like)
        })

		// Fire-and-forget on the background scheduler: errors are dropped and the list is not
		// redrawn.
		observable.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

	private fun praiseReview(review: Review?, like: Boolean) {
		if (review == null) {
			return
		}

		val observable = Observable.fromCallable {
			WRKotlinService.of(SingleReviewService::class.java).likeReview(review, !like)
			// The callable emits true only so that it yields a value; the result is not used.
			true
		}

		bindObservable(observable) { }
	}

	private fun syncList() {
		val readingListObs = Observable.just(mReadingList)
			.flatMap<ReadingList> { if (it != null) Observable.just(it) else listObs }
		val suggestedObs = if (needSyncSuggestedFriends) {
            mSuggestedFriendsPresenter.change()
        } else {
            Observable.just<List<User>?>(null)
        }
		showLoading()
		// zip waits for one item from each source, so the list is shown only once both have
		// arrived; an error from either side shows the error view instead.
		val obs = Observable.zip(readingListObs, suggestedObs) { readingList, suggested -> readingList to suggested }
		bindObservable(obs, { pair ->
			mReadingList = pair?.first
			onReceiveData(mReadingList, mSuggestedFriendsPresenter)
		}) {
			showErrorView()
		}
	}

	protected open fun onReceiveData(list: ReadingList?,
								suggestedFriendsPresenter: SuggestedFriendsPresenter) {
		val hasData = isReadingListHasData(list)
		// Elvis binds tighter than >, so this is (size ?: 0) > 0: a null currentList gives false,
		// and three friends give true.
		val hasCurrent = suggestedFriendsPresenter.currentList?.size ?: 0 > 0
		val dataReceived = hasData || hasCurrent
		listViewAction?.onDataReceive(dataReceived, mPageType)
		if (dataReceived) {
			// With no list but some suggested friends, an empty ReadingList is passed so the
			// adapter still receives a non-null list.
			showList(list ?: ReadingList(), suggestedFriendsPresenter)
		} else {
			showEmpty()
		}
	}

	fun updateCountData(list: ReadingList?) {
        mAdapter.updateCountData(list)
    }

	private fun updatePendingReview(reviewId: String) {
		// Fetches the latest copy of the review that was opened from the list.
		val obs = Observable.fromCallable {
			WRKotlinService.of(SingleReviewService::class.java).getReview(reviewId)
		}
		bindObservable(obs) { review ->
			val list = mReadingList
			if (list != null) {
				val readingListData = list.readingListData
				// Nothing is redrawn when there is no cache, the cached list is empty, or the
				// fetched review is null.
				if (readingListData != null && review != null && !readingListData.isEmpty()) {
					for (item in readingListData) {
						val reviewItem = item.review ?: continue
						val origin = reviewItem.review
						// Matching uses ==, so it depends on Review's equals. Only the first
						// matching item is updated, and the loop then stops.
						if (origin == review) {
							reviewItem.likesCount = review.likesCount
							reviewItem.likes = review.likes
							reviewItem.comments = review.comments
							origin?.isLike = review.isLike
							break
						}
					}
					// Redraws the whole list with the patched counts; scrollToUser has already
					// been consumed, so the view does not jump.
					showList(list, mSuggestedFriendsPresenter)
				}
			}
		}
	}
}
