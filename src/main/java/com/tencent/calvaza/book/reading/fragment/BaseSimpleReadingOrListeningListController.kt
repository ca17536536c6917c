/*
 * Drives a page that lists friends' reading or listening activity for one book, optionally mixed
 * with suggested friends. Subclasses supply the list source, the adapter action type and the test
 * for whether a list has data. The base class loads on the first subscribe, zips the list with a
 * suggested-friends refresh, and sends the result either to the adapter or to the empty state.
 * Every loading, empty and error state hides the RecyclerView, and only hideEmptyView shows it
 * again. Like, follow and suggested-friend actions report back through the adapter, which redraws
 * one row or the whole list.
 */
package com.tencent.calvaza.book.reading.fragment

import com.tencent.calvaza.R
import com.tencent.calvaza.book.reading.view.SuggestedFriendsItemView
import com.tencent.calvaza.follow.FollowUIHelper
import com.tencent.calvaza.followservice.model.FollowService
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.MixSimpleReadingListeningItem
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.renderkit.pageview.PageController
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.util.WRLog
import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The adapter receives mCountData, and its friends flag is true only when mPageType is
 * friendsPage.
 */
abstract class BaseSimpleReadingOrListeningListController(mParent: CalvaZaFragment,
                                                          protected val mBook: Book,
                                                          private val mPageType: BaseReadingListFragment.PageType,
                                                          private val mCountData: ReadingList?,
                                                          private val needSyncSuggestedFriends: Boolean,
                                                          scrollToUser: ReadingListScrollToUser)
    : PageController(mParent), EmptyPresenter {

  /**
   * Makes sure only the first subscribe starts a load; reload calls syncList directly and ignores
   * this flag.
   */
  protected var mDataLoaded: Boolean = false
  /**
   * Holds the last list received. Once it is non-null, syncList reuses it instead of calling
   * listObs, so a reload only refreshes suggested friends.
   */
  private var mReadingList: ReadingList? = null

  var listViewAction: BaseReadingOrListeningPageView.ListViewAction? = null
  /**
   * Used at most once: after showList scrolls to the user, it is reset to scrollToNone so later
   * refreshes do not jump again.
   */
  protected var scrollToUser: ReadingListScrollToUser = scrollToUser
  protected val TAG = javaClass.simpleName

  /**
   * Built on first access, so the item decoration is added exactly once.
   */
  private val mBaseView: BaseReadingOrListeningPageView by lazy {
    BaseReadingOrListeningPageView(mParent.context).apply {
      recyclerView.addItemDecoration(
          SimpleListeningOrReadingAdapter.ItemDecoration(context))
    }
  }
  private val mEmptyView: EmptyView by lazy {
    mBaseView.emptyView
  }
  private val mListView: RecyclerView by lazy {
    mBaseView.recyclerView
  }
  /**
   * Built on first access. Its click callbacks send user clicks, praise clicks and
   * suggested-friend actions back into this controller.
   */
  internal val mAdapter: SimpleListeningOrReadingAdapter by lazy {
    SimpleListeningOrReadingAdapter(activity, friendAction, mCountData, mPageType == BaseReadingListFragment.PageType.friendsPage).apply {
      onUserClick = { gotoProfile(it) }
      onPraiseClick = { domain, pos -> likeMixItem(domain, pos) }
      suggestedFriendsListener = SuggestedFriendsListener(this@BaseSimpleReadingOrListeningListController, mParent)
    }
  }
  internal val mSuggestedFriendsPresenter: SuggestedFriendsPresenter by lazy {
    SuggestedFriendsPresenter(mBook.bookId)
  }

  /**
   * The setter discards its value, so the getter always returns the base view's empty view.
   */
  override var emptyView: EmptyView?
    get() = mEmptyView
    set(value) {}

  /**
   * The setter discards its value; the getter always reads the parent's current resources.
   */
  override var resourcesFetcher: Resources
    get() = mParent.context.resources
    set(value) {}

  protected abstract val friendAction: SimpleListeningOrReadingAdapter.ActionType
  protected abstract val listObs: Observable<ReadingList>

  internal fun gotoProfile(user: User) {}

  /**
   * A review takes precedence over a recommend, and an item with neither does nothing. On success,
   * only the row at pos is rebound with payload 0. A false or null result and a thrown error both
   * show the same toast.
   */
  internal fun likeMixItem(domain: MixSimpleReadingListeningItem, pos: Int) {
    if (domain.hasReview()) {
      domain.review?.apply {
        bindObservable(WRKotlinService
            .of<ReadingStatService>()
            .likeBookRelatedUserReview(this), {
          if (it?.isSuccess == true) {
            mAdapter.notifyItemChanged(pos, 0)
          } else {
            Toasts.s(R.string.follow_error)
            WRLog.log(Log.ERROR, TAG, "onPraiseClick fail: $this")
          }
        }, { err ->
          WRLog.log(Log.ERROR, TAG, "onPraiseClick error: domain=$this, err=${err.message}")
          Toasts.s(R.string.follow_error)
        })
      }
    } else if (domain.hasRecommend()) {
      domain.recommend?.apply {
        // Tells likeRecommend whether this page is the listening list or the reading list.
        val isListening = friendAction == SimpleListeningOrReadingAdapter.ActionType.Listening
        bindObservable(WRKotlinService
            .of<ReadingStatService>()
            .likeRecommend(mBook.bookId, this, isListening), {
          if (it?.isSuccess == true) {
            mAdapter.notifyItemChanged(pos, 0)
          } else {
            Toasts.s(R.string.follow_error)
            WRLog.log(Log.ERROR, TAG, "onPraiseClick fail: ${this.user}")
          }
        }, { err ->
          WRLog.log(Log.ERROR, TAG, "onPraiseClick error: domain=${this.user}, err=${err.message}")
          Toasts.s(R.string.follow_error)
        })
      }
    }
  }

  protected abstract fun isReadingListHasData(readingList: ReadingList?): Boolean

  private fun syncList() {
    // Reuse the already loaded list if there is one, otherwise fetch it
    val readingListObs = Observable.just(mReadingList).flatMap { lastListData ->
      if (lastListData != null) {
        Observable.just(lastListData)
      } else {
        listObs
      }
    }

    // When sync is not needed, a single null is emitted so the zip still produces one pair. zip
    // emits only after both sources have emitted, so onReceiveData runs only if both emit.
    val suggestedStateObs  = if (needSyncSuggestedFriends) {
      mSuggestedFriendsPresenter.change()
    } else {
      Observable.just(null)
    }

    // The list is hidden while the request runs; the list or an empty view replaces this later.
    showLoading()
    bindObservable(Observable.zip(readingListObs, suggestedStateObs, { a, b -> a to b }),
        {
          // A null pair leaves mReadingList null, so the next sync calls listObs again.
          mReadingList = it?.first
          onReceiveData(mReadingList, mSuggestedFriendsPresenter)
        }, { showErrorView() })
  }

  protected open fun onReceiveData(readingList: ReadingList?, suggestedFriendsPresenter: SuggestedFriendsPresenter) {
    val hasReadingData = isReadingListHasData(readingList)
    // A null or empty suggestion list counts as no suggested friends.
    val hasSuggestedFriend: Boolean = suggestedFriendsPresenter.currentList?.let { it.size > 0 } ?: false
    val hasData = hasReadingData || hasSuggestedFriend

    listViewAction?.onDataReceive(hasData, mPageType)

    if (hasData) {
      // With suggested friends but no reading data, an empty ReadingList is passed so the
      // suggestions still show.
      showList(readingList ?: ReadingList(), suggestedFriendsPresenter)
    } else {
      showEmpty()
    }
  }

  /**
   * Only wires the view and shows loading; the data arrives after subscribe calls syncList.
   */
  override fun onCreateView(context: Context): View {
    mListView.apply {
      adapter = mAdapter
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          listViewAction?.onListScroll(recyclerView)
        }
      })
      itemAnimator = NoBlinkItemAnimator()
    }
    showLoading()
    return mBaseView
  }

  override fun onResume() {
    super.onResume()
    // Reports the current scroll state again on resume, even if the user has not scrolled.
    listViewAction?.onListScroll(mListView)
  }

  override fun reload() {
    syncList()
  }

  fun scrollToTop() {
    mListView.smoothScrollToPosition(0)
  }

  protected fun showList(readingList: ReadingList, suggestedFriendsPresenter: SuggestedFriendsPresenter) {
    mAdapter.setData(readingList, suggestedFriendsPresenter)
    // Scrolls only when there are reading rows and a valid target, then clears the target.
    if (isReadingListHasData(readingList) && scrollToUser.isValid) {
      mAdapter.tryScrollToUserAndBlink(scrollToUser)
      scrollToUser = ReadingListScrollToUser.scrollToNone
    }
    hideEmptyView()

  }

  /**
   * Each of these four overrides first runs the EmptyPresenter default, then sets list visibility
   * to match.
   */
  override fun hideEmptyView() {
    super<EmptyPresenter>.hideEmptyView()
    mListView.visibility = View.VISIBLE
  }

  override fun showEmpty() {
    super<EmptyPresenter>.showEmpty()
    mListView.visibility = View.GONE
  }

  override fun showErrorView() {
    super<EmptyPresenter>.showErrorView()
    mListView.visibility = View.GONE
  }

  override fun showLoading() {
    super<EmptyPresenter>.showLoading()
    mListView.visibility = View.GONE
  }

  /**
   * Loads on the first subscribe only; mDataLoaded is set after syncList has started.
   */
  override fun subscribe(subscription: CompositeSubscription) {
    super.subscribe(subscription)
    if (!mDataLoaded) {
      syncList()
      mDataLoaded = true
    }
  }

  fun updateCountData(readingList: ReadingList?) {
    mAdapter.updateCountData(readingList)
  }

  /**
   * Works through the controller's internal adapter and presenter, so both must belong to that
   * same controller.
   */
  class SuggestedFriendsListener(private val controller: BaseSimpleReadingOrListeningListController, private val fragment: CalvaZaFragment) : SuggestedFriendsItemView.ActionListener {
    override fun onSeeMoreClick() {
    }

    override fun gotoProfile(user: User) {
      controller.gotoProfile(user)
    }

    override fun onClickChange() {
      // On error, the toast is shown and the adapter is still redrawn from whatever state the
      // presenter holds.
      controller.bindObservable(controller.mSuggestedFriendsPresenter.change(), {
        controller.mAdapter.changeSuggestedFriends(controller.mSuggestedFriendsPresenter)
      }, {
        Toasts.s(R.string.share_error)
        controller.mAdapter.changeSuggestedFriends(controller.mSuggestedFriendsPresenter)
      })
    }

    override fun onClickRemove(user: User) {
      // The adapter is redrawn only when removal succeeds; no error callback is given here.
      controller.bindObservable(controller.mSuggestedFriendsPresenter.remove(user), {
        controller.mAdapter.changeSuggestedFriends(controller.mSuggestedFriendsPresenter)
      })
    }

    override fun onClickFollow(user: User) {
      // Emits a status code; the when below handles only 1, 2 and 4, and any other value does
      // nothing.
      val type = FollowUIHelper.showFollowUser(user, controller.activity)

      // 1: follow, 2: unfollow, 4: cancel mutual follow
      type.subscribe ({ status ->
        when (status) {
          1 -> {
            // Errors become an empty stream, so onFollowResult runs only on success.
            // bindToLifecycle ends the chain with the fragment's lifecycle.
            FollowUIHelper.followUser(controller.activity, user)
                    .onErrorResumeNext(Observable.empty())
                    .compose(fragment.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onFollowResult(controller, it) }
          }
          2 -> {
            ServiceHolder.followService().unFollowUser(user)
                    .onErrorResumeNext(Observable.empty())
                    .compose(fragment.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onUnfollowResult(controller, it) }
          }
          4 -> {
            // This call alone sets a background scheduler explicitly. onErrorResumeNext comes
            // after observeOn here, but errors are still swallowed.
            WRKotlinService.of<FollowService>()
                    .cancelMutualFollow(user)
                    .subscribeOn(WRSchedulers.background())
                    .compose(fragment.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe { onCancelMutualFollowResult(controller, it) }
          }
        }
      })
    }

    companion object {
      /**
       * The result is ignored, and the whole adapter is redrawn for a follow, an unfollow or a
       * cancel.
       */
      fun onFollowResult(controller: BaseSimpleReadingOrListeningListController, booleanResult: BooleanResult?) {
        controller.mAdapter.notifyDataSetChanged()
      }

      fun onUnfollowResult(controller: BaseSimpleReadingOrListeningListController, booleanResult: BooleanResult?) {
        controller.mAdapter.notifyDataSetChanged()
      }

      fun onCancelMutualFollowResult(controller: BaseSimpleReadingOrListeningListController, booleanResult: BooleanResult?) {
        controller.mAdapter.notifyDataSetChanged()
      }
    }


  }
}
