/*
 * Shows an abstract, paged list of one book's reviews, with chapter header rows inserted between
 * reviews of different chapters. Data comes from three sources: a future handed in at
 * construction, the local database, and a server sync, plus load-before and load-after pages.
 * Subclasses supply each of these through the abstract getters. Streams are handed to the listener
 * in Config through onBindAdapter and are cut off by this view's own lifecycle subject when the
 * view detaches. Results are applied through runAfterAnimation, which replaces mReviewList,
 * re-renders it, and may scroll once to a target review, chapter or sort factor.
 */
package com.tencent.calvaza.review.book.bookdiscussion.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.annotation.CheckResult
import androidx.core.content.ContextCompat

import anim.flashBackground

import com.tencent.calvaza.R
import com.tencent.calvaza.bookreviewlistservice.model.FriendsBookReviewList
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.feature.review.WonderfulReviewListOrder
import com.tencent.calvaza.home.view.reviewitem.LineListComplexAdapter
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import com.tencent.calvaza.review.callback.ReviewListCallBack
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.fragment.ReviewListEvent
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.emptyView.EmptyView

import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.FragmentEvent

import java.util.concurrent.Future

import moai.concurrent.Threads
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import moai.feature.Features

import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * The future is read at most once, by refreshData, and then dropped; Config can be swapped by
 * subclasses and is read on every callback, so a null reviewListPagerListener turns most loads and
 * navigations into no-ops.
 */
abstract class ReviewListPagerView(
  context: Context,
  protected var config: Config,
  private var mGetReviewListFuture: Future<List<ReviewWithExtra>>?
) : RelativeLayout(context), UserBlackedWatcher, LifecycleProvider<FragmentEvent> {

  /**
   * Set once a scroll attempt has been made, or when it is abandoned after an empty load or a
   * failed sync, so scrollToTheReview acts at most once per view.
   */
  private var mIsScrolled = false

  /**
   * Created lazily by renderReviewView on the first render and reused after that; it stays null
   * until then, so every use is null-safe.
   */
  protected var mReviewListAdapter: LineListComplexAdapter? = null

  /**
   * Not read by this class itself.
   */
  var reviewPageViewHandler: ReviewPageViewHandler? = null

  /**
   * A BehaviorSubject replays the latest ATTACH or DETACH event to late subscribers, so streams
   * bound with bindUntilEvent(DETACH) still end on detach even if they subscribe afterwards.
   */
  private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

  private val mInflater: LayoutInflater = LayoutInflater.from(context)

  val reviewListView: ListView by bindView(R.id.book_review_list_view)

  private val mReviewEmptyView: EmptyView by bindView(R.id.book_review_empty_view)

  /**
   * Inflated against the list view but not attached to it; initListHeaderView adds it as the
   * ListView header.
   */
  private val mHeaderView: View by lazy {
    mInflater.inflate(R.layout.review_editor_control_layout_bottom, reviewListView, false)
  }

  /**
   * The rows currently shown, with chapter header items mixed in; loaders replace the whole
   * reference rather than editing it in place.
   */
  protected var mReviewList: MutableList<ReviewWithExtra> = ArrayList()

  /**
   * Passed through unchanged to onListViewScroll so the listener can tell which page scrolled.
   */
  var position = -1

  /**
   * Forwards item actions to the listener; opening a detail page or a lecture list is suppressed
   * while the comment editor is open.
   */
  private val mCallBack: ReviewListCallBack = object : ReviewListCallBack {

    override fun goToBookChapterListFragment(review: ReviewWithExtra) {
      config.reviewListPagerListener?.goToBookChapterListFragment(review)
    }

    override fun goToBookDetailFragment(book: Book) {
      config.reviewListPagerListener?.goToBookDetailFragment(book)
    }

    override fun goToReviewDetail(review: ReviewWithExtra, scrollToComment: String) {
      if (!isShowCommentEditor()) {
        config.reviewListPagerListener?.goToReviewDetailFragment(review, true)
      }
    }

    override fun gotoLectureList(review: ReviewWithExtra) {
      if (!isShowCommentEditor()) {
        config.reviewListPagerListener?.gotoLectureList(review)
      }
    }

    override fun hideEmojiPallet() {
      config.reviewListPagerListener?.hideEmojiPallet()
    }

    override fun hideKeyBoard() {
      config.reviewListPagerListener?.hideKeyBoard()
    }

    override fun onDeleteReview(review: ReviewWithExtra) {
      refreshFilterAfterDelete(review.getChapterIdx())
      updateServerTotalCount()
    }

    // Chapter header rows are not clickable; a review of type 15 goes to gotoLectureList, and any
    // other review opens its detail page with false as the second argument.
    override fun onListItemClick(pos: Int, review: ReviewWithExtra) {
      if (!isShowCommentEditor() && !ReviewUIHelper.isChapterItem(review)) {
        if (review.getType() == 15) {
          gotoLectureList(review)
        } else {
          config.reviewListPagerListener?.goToReviewDetailFragment(review, false)
        }
      }
    }

    override fun quoteForwardReview(review: ReviewWithExtra) {
      config.reviewListPagerListener?.goToQuoteReview(review)
    }

    override fun refreshAdapter(needSort: Boolean) {
      refreshReviewList()
    }

    // The fail flag is cleared and the loading flag set before the request, so the adapter shows a
    // loading footer rather than a retry one.
    override fun reviewListLoadAfter() {
      mReviewListAdapter?.setLoadAfterFail(false)
      mReviewListAdapter?.setLoadingAfter(true)
      reviewListLoadMore()
    }

    // Same as load-after, but the page before the first row is fetched and handed to the
    // subclass's own subscriber.
    override fun reviewListLoadBefore() {
      mReviewListAdapter?.setLoadBeforeFail(false)
      mReviewListAdapter?.setLoadingBefore(true)
      val reviewListPagerListener = config.reviewListPagerListener
      if (reviewListPagerListener != null) {
        reviewListPagerListener.onBindAdapter(
          getReviewListLoadBeforeObservable().compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH)),
          getReviewListLoadBeforeSubscriber()
        )
      }
    }

    override fun showEmojiPallet() {
      config.reviewListPagerListener?.showEmojiPallet()
    }

    override fun shouldShowBottomPadding(): Boolean {
      return true
    }
  }

  protected val mBookReviewListService: BookReviewListServiceInterface =
    ServiceHolder.bookReviewListService.invoke() as BookReviewListServiceInterface

  /**
   * Read synchronously from the local database during construction; it may be null, in which case
   * the empty view's button does nothing.
   */
  protected val mBook: Book?

  private val mReviewListEvent: ReviewListEvent

  init {
    mInflater.inflate(R.layout.review_book_discussion_list_view, this, true)
    mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(config.bookId)
    // The header is added here, before any adapter is set in renderReviewView, since ListView
    // expects headers to be added first.
    initListHeaderView()
    // ReviewListEvent is given the list present at this moment; later loads push new lists to it
    // through refreshReviewList.
    mReviewListEvent = ReviewListEvent(this, mReviewList, mCallBack, context)
    initReviewListViewEvents()
    // Posting defers the first load until construction has finished, including the subclass's own
    // initialisers, which the abstract getters may rely on.
    postDelayed({ refreshData() }, 10L)
  }

  private fun calculateSortFactor(review: Review): Long {
    return FriendsBookReviewList.calculateSortFactor(review)
  }

  /**
   * Each index is checked against review id, then chapter uid, then sort factor, and the first
   * index matching any of them wins. For the sort factor, only reviews with a chapter index count:
   * in ascending order the first factor at or above the target wins, and in reverse order the
   * first at or below it. For example, factors 10, 20, 30 with a target of 25 pick index 2. With a
   * target of 40 nothing matches, and fallbackIndex, which is updated on every index while a sort
   * factor is set, also gives 2.
   */
  private fun doScrollToTheReview() {
    var targetIndex = -1
    if (mReviewList.isNotEmpty()) {
      // Without an exact match, the last review checked against the sort factor is used.
      var fallbackIndex = -1
      val size = mReviewList.size
      for (i in 0 until size) {
        if (config.scrollToTheReview != null && config.scrollToTheReview == mReviewList.get(i).getReviewId()) {
          targetIndex = i
          break
        }
        if (config.scrollToUid > -1) {
          val chapterUid = mReviewList.get(i).getChapterUid()
          if (chapterUid != null && config.scrollToUid == chapterUid.toIntOrNull()) {
            targetIndex = i
            break
          }
        }
        if (config.scrollToTheSortFactor > Long.MIN_VALUE) {
          val review = mReviewList.get(i)
          val calculateSortFactor = calculateSortFactor(review)
          val chapterIdx = review.getChapterIdx()
          if (!chapterIdx.isNullOrEmpty()) {
            if (Features.of(WonderfulReviewListOrder::class.java).isReverse) {
              if (config.scrollToTheSortFactor >= calculateSortFactor) {
                targetIndex = i
                break
              }
            } else if (config.scrollToTheSortFactor <= calculateSortFactor) {
              targetIndex = i
              break
            }
          }
          // Assigned for every index reached while a sort factor is set, even those without a
          // chapter index.
          fallbackIndex = i
        }
      }
      if (targetIndex == -1) {
        targetIndex = fallbackIndex
      }
    }
    val adapter = mReviewListAdapter
    if (adapter != null && targetIndex > -1) {
      // Converts the index in mReviewList into an adapter row; a result of 0 means the target is
      // already the top row.
      val reviewFirstItemPosition = adapter.findReviewFirstItemPosition(targetIndex)
      if (reviewFirstItemPosition > 0) {
        scrollToThePosition(reviewFirstItemPosition, false)
      } else if (reviewFirstItemPosition == 0) {
        // With the list at its top, child 0 is the header view, so the target row is child 1; the
        // delay lets the list lay out first.
        reviewListView.postDelayed({
          val childAt = reviewListView.getChildAt(1)
          if (childAt != null) {
            val viewById = childAt.findViewById<View>(R.id.book_review_background)
            if (viewById != null) {
              focusItemView(viewById)
            } else {
              focusItemView(childAt)
            }
          }
        }, 500L)
      }
    }
  }

  private fun focusItemView(view: View) {
    flashBackground(view, ContextCompat.getColor(getContext(), R.color.orange))
  }

  private fun hideReviewEmptyView() {
    mReviewEmptyView.hide()
  }

  private fun initListHeaderView() {
    reviewListView.addHeaderView(mHeaderView)
  }

  /**
   * Hides the editor when the list asks for it or grows in height, and closes edit mode as soon as
   * the user starts dragging the list.
   */
  private fun initReviewListViewEvents() {
    mReviewListEvent.setEvent()
    (reviewListView as WRListView).setWRListViewEvent(object : WRListView.WRListViewEvent {

      override fun onHideEditor() {
        if (isShowCommentEditor()) {
          closeEditMode(false)
        }
      }

      override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A taller list while the editor is open closes the editor, unless the listener asked to
        // keep it open or the emoji pallet is showing. With no listener, doNotClose is null and
        // nothing closes. The keep-open flag is then reset on every size change.
        if (oldh < h && isShowCommentEditor()) {
          val doNotClose = config.reviewListPagerListener?.isDoNotCloseEditorWhenSizeChange()
          if (doNotClose != null && doNotClose == false && !mReviewListEvent.isShowEmojiPallet()) {
            closeEditMode(false)
          }
        }
        config.reviewListPagerListener?.setDoNotCloseEditorWhenSizeChange(false)
      }
    })
    reviewListView.setOnScrollListener(object : AbsListView.OnScrollListener {

      override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, the start of a finger drag.
        if (scrollState == 1) {
          closeEditMode(false)
        }
      }

      override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The last argument is true only when the header is VISIBLE (0) and has been laid out with
        // a non-zero height.
        config.reviewListPagerListener?.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position, mHeaderView.getVisibility() == 0 && mHeaderView.getHeight() > 0)
      }
    })
  }

  /**
   * Reads the database first. A non-empty result is shown and followed by a background sync 500 ms
   * later. An empty result starts loadReviewList instead, which syncs from the server and then
   * rereads the database.
   */
  private fun loadLocalReviewList() {
    val reviewListPagerListener = config.reviewListPagerListener
    if (reviewListPagerListener != null) {
      val observable = getReviewListFromDB().map { it.toMutableList() }.map { list ->
        if (list != null && list.size > 0) {
          filterReviewList(list)
        }
        if (list != null && list.size != 0) {
          Threads.runInBackground({ syncReviewList() }, 500L)
        } else {
          loadReviewList()
        }
        list
      }.compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH))
      reviewListPagerListener.onBindAdapter(observable, object : Subscriber<MutableList<ReviewWithExtra>>() {

        override fun onError(e: Throwable) {
          showErrorView()
        }

        override fun onNext(reviewWithExtras: MutableList<ReviewWithExtra>) {
          if (config.reviewListPagerListener != null) {
            runAfterAnimation(Runnable {
              mReviewList = reviewWithExtras
              renderReviewView()
              scrollToTheReview()
              updateServerTotalCount()
            })
          }
        }

        override fun onCompleted() {
        }
      })
    }
  }

  /**
   * Subscribes directly rather than through the listener. The database is reread after every sync
   * whether or not data changed. The map yields null once the listener is gone, which the
   * subscriber ignores. The last observeOn decides the delivery thread, so onNext runs on the main
   * thread.
   */
  private fun loadReviewList() {
    getSyncReviewListObservable().flatMap { getReviewListFromDB().map { it.toMutableList() } }.map { list ->
      if (config.reviewListPagerListener != null) {
        filterReviewList(list)
        list
      } else {
        null
      }
    }.compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH)).observeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadReviewListSubscriber())
  }

  /**
   * Each call builds a new subscriber, because an empty result may chain a load-after page that
   * reports back through another instance.
   */
  private fun loadReviewListSubscriber(): Subscriber<MutableList<ReviewWithExtra>?> {
    return object : Subscriber<MutableList<ReviewWithExtra>?>() {

      override fun onError(e: Throwable?) {
        showErrorView()
      }

      override fun onNext(reviewWithExtras: MutableList<ReviewWithExtra>?) {
        if (reviewWithExtras != null) {
          runAfterAnimation(Runnable {
            mReviewList = reviewWithExtras
            renderReviewView()
            // An empty list either asks for the next page, while the adapter says more may exist
            // or no adapter exists yet, or shows the empty state. In both cases any pending scroll
            // target is abandoned.
            if (mReviewList.isEmpty()) {
              val isShowMore = mReviewListAdapter?.isShowMore()
              if (isShowMore == null || isShowMore == true) {
                val reviewListPagerListener = config.reviewListPagerListener
                if (reviewListPagerListener != null) {
                  reviewListPagerListener.onBindAdapter(getReviewListLoadAfterObservable().map<MutableList<ReviewWithExtra>?> { it.toMutableList() }.compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH)), loadReviewListSubscriber())
                }
              } else {
                mReviewListEvent.refreshReviewList(mReviewList)
                refreshReviewList()
              }
              mIsScrolled = true
            } else {
              scrollToTheReview()
            }
            updateServerTotalCount()
          })
        }
      }

      override fun onCompleted() {
      }
    }
  }

  private fun reviewListLoadMore() {
    val reviewListPagerListener = config.reviewListPagerListener
    if (reviewListPagerListener != null) {
      reviewListPagerListener.onBindAdapter(getReviewListLoadAfterObservable().compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH)), getReviewListLoadAfterSubscriber())
    }
  }

  /**
   * Jumps without smooth scrolling. The optional flash looks up the child by subtracting the first
   * visible position, because getChildAt counts only the rows on screen.
   */
  private fun scrollToThePosition(position: Int, withAnimation: Boolean) {
    reviewListView.setSelectionFromTop(position, 0)
    if (withAnimation) {
      reviewListView.postDelayed({
        val childAt = reviewListView.getChildAt(position - reviewListView.getFirstVisiblePosition())
        if (childAt != null) {
          val viewById = childAt.findViewById<View>(R.id.book_review_background)
          if (viewById != null) {
            focusItemView(viewById)
          } else {
            focusItemView(childAt)
          }
        }
      }, 500L)
    }
  }

  /**
   * The target is set when the review id is not blank, the uid is above -1, or the sort factor is
   * above Long.MIN_VALUE; these are the Config defaults for no target.
   */
  protected fun scrollToTheReview() {
    if (!mIsScrolled && (!StringExtention.isBlank(config.scrollToTheReview) || config.scrollToUid > -1 || config.scrollToTheSortFactor > Long.MIN_VALUE)) {
      doScrollToTheReview()
      mIsScrolled = true
    }
  }

  /**
   * Inserts a header item before the first review of each chapter, in place. The first entry
   * always sets s. After that, only a non-null chapter index that differs from s starts a new
   * chapter. After an insert at i, index i + 1 holds the same review, whose chapter index now
   * equals s, so that review is not headed twice. Reviews missing a chapter index, uid or title,
   * and existing header items, update s but get no header.
   */
  protected open fun filterReviewList(reviewList: MutableList<ReviewWithExtra>?) {
    if (reviewList != null && reviewList.isNotEmpty()) {
      var s: String? = null
      val size = reviewList.size
      for (i in 0 until size) {
        val review = reviewList.get(i)
        if (s == null || (review.getChapterIdx() != null && review.getChapterIdx() != s)) {
          s = review.getChapterIdx()
          val chapterUid = review.getChapterUid()
          val chapterTitle = review.getChapterTitle()
          if (s.isNullOrEmpty() || chapterUid.isNullOrEmpty() || chapterTitle.isNullOrEmpty() || ReviewUIHelper.isChapterItem(review)) {
            continue
          }
          reviewList.add(i, ReviewUIHelper.createChapterItemReview(s, chapterUid, chapterTitle, review.getBook()))
        }
      }
    }
  }

  /**
   * The argument is a list of book ids, and only a change to this view's bookId starts a sync.
   */
  fun handleReviewListUpdate(list: List<String>?) {
    if (list != null && list.contains(config.bookId)) {
      syncReviewList()
    }
  }

  fun isShowCommentEditor(): Boolean {
    return mReviewListEvent.isShowCommentEditor()
  }

  @CheckResult
  override fun lifecycle(): Observable<FragmentEvent> {
    return lifecycleSubject.asObservable()
  }

  /**
   * ATTACH is emitted before the superclass runs. Watchers binding is paired with the unbind in
   * onDetachedFromWindow.
   */
  override fun onAttachedToWindow() {
    lifecycleSubject.onNext(FragmentEvent.ATTACH)
    super.onAttachedToWindow()
    Watchers.bind(this)
  }

  override fun onDetachedFromWindow() {
    lifecycleSubject.onNext(FragmentEvent.DETACH)
    super.onDetachedFromWindow()
    Watchers.unbind(this)
  }

  override fun onUserBlacked(blacked: Boolean, myBlack: Boolean) {
    ReviewUIHelper.showUserBlackedToast(blacked, myBlack)
  }

  /**
   * Future.get blocks the calling thread until the preloaded list is ready. Because mReviewList is
   * replaced at once, while rendering waits for runAfterAnimation, the check below already sees
   * the loaded rows and goes straight to a sync. Any exception is caught here and skips the
   * remaining steps.
   */
  fun refreshData() {
    if (mReviewList.isEmpty()) {
      try {
        if (mGetReviewListFuture != null) {
          val list = mGetReviewListFuture?.get()
          val reviewList: MutableList<ReviewWithExtra>
          if (list != null) {
            reviewList = list.toMutableList()
          } else {
            reviewList = ArrayList()
          }
          mReviewList = reviewList
          filterReviewList(mReviewList)
          mGetReviewListFuture = null
          runAfterAnimation(Runnable {
            renderReviewView()
            scrollToTheReview()
            updateServerTotalCount()
          })
        }
        if (mReviewList.isEmpty()) {
          showReviewViewLoading()
          loadLocalReviewList()
        } else {
          syncReviewList()
        }
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    } else {
      syncReviewList()
    }
  }

  /**
   * Removes the header of the given chapter when the row after it is missing or belongs to another
   * chapter. For example, with chapterIdx "3" and rows [header 3, header 4, review 4], index 0 is
   * removed. The loop stops at the first header of that chapter.
   */
  protected open fun refreshFilterAfterDelete(chapterIdx: String) {
    val size = mReviewList.size
    for (i in 0 until size) {
      val review = mReviewList.get(i)
      if (review.getChapterIdx() != null) {
        if (review.getChapterIdx() != chapterIdx) {
          continue
        }
        if (!ReviewUIHelper.isChapterItem(review)) {
          continue
        }
        val nextReview = mReviewList.getOrNull(i + 1)
        if (nextReview == null || nextReview.getChapterIdx() == null || nextReview.getChapterIdx() != chapterIdx) {
          mReviewList.removeAt(i)
        }
        break
      }
    }
  }

  fun refreshLocalData() {
    loadLocalReviewList()
  }

  /**
   * Pushes the current list into the adapter and toggles the empty view to match it.
   */
  open fun refreshReviewList() {
    mReviewListAdapter?.setDataList(mReviewList)
    mReviewListAdapter?.notifyDataSetChanged()
    if (mReviewList.isEmpty()) {
      showReviewEmptyView()
    } else {
      hideReviewEmptyView()
    }
  }

  /**
   * An empty list only creates the adapter, showing both before and after loaders, and leaves the
   * empty view to the callers. A non-empty list refreshes the existing adapter, or creates one
   * with only the before loader. Each new adapter's stream is bound through the listener.
   */
  protected fun renderReviewView() {
    if (mReviewList.isEmpty()) {
      if (mReviewListAdapter == null) {
        val adapter = LineListComplexAdapter(getContext(), mReviewList, generateReviewUIConfig())
        adapter.setListView(reviewListView)
        reviewListView.setAdapter(adapter)
        config.reviewListPagerListener?.onBindAdapter(adapter.getObservable(lifecycle()), mReviewListEvent.getListAdapterSubscriber())
        adapter.setShowHasBefore(true)
        adapter.setShowHasAfter(true)
        mReviewListAdapter = adapter
      }
    } else {
      hideReviewEmptyView()
      mReviewListEvent.refreshReviewList(mReviewList)
      val currentAdapter = mReviewListAdapter
      if (currentAdapter != null) {
        currentAdapter.setShowHasAfter(true)
        refreshReviewList()
      }
      if (currentAdapter == null) {
        val adapter = LineListComplexAdapter(getContext(), mReviewList, generateReviewUIConfig())
        adapter.setListView(reviewListView)
        reviewListView.setAdapter(adapter)
        config.reviewListPagerListener?.onBindAdapter(adapter.getObservable(lifecycle()), mReviewListEvent.getListAdapterSubscriber())
        adapter.setShowHasBefore(true)
        mReviewListAdapter = adapter
      }
    }
  }

  /**
   * Nothing runs when no listener is set.
   */
  protected fun runAfterAnimation(runnable: Runnable) {
    config.reviewListPagerListener?.runAfterAnimation(runnable)
  }

  fun scrollListViewToTop(smooth: Boolean) {
    if (smooth) {
      reviewListView.smoothScrollToPositionFromTop(0, 0)
    } else {
      reviewListView.setSelectionFromTop(0, 0)
    }
  }

  fun showErrorView() {
    runAfterAnimation(Runnable {
      // The retry action reruns loadReviewList, which syncs from the server before rereading the
      // database.
      mReviewEmptyView.show(false, "\u52a0\u8f7d\u5931\u8d25", "", "\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d", { loadReviewList() })
    })
  }

  protected fun showReviewEmptyView() {
    if (mReviewList.isEmpty()) {
      // The button opens the review editor, or shows the sold-out toast when BookHelper reports
      // the book as sold out.
      mReviewEmptyView.show(false, getResources().getString(R.string.review_book_discussion_empty_tip_login_guide), null, getResources().getString(R.string.review_book_discussion_empty_tip_login_guide_button), {
        val book = mBook
        if (book != null) {
          if (BookHelper.isSoldOut(book)) {
            config.reviewListPagerListener?.toastSoldOut()
          } else {
            config.reviewListPagerListener?.gotoWriteReview()
          }
        }
      })
    } else {
      hideReviewEmptyView()
    }
  }

  private fun showReviewViewLoading() {
    mReviewEmptyView.show(true)
  }

  fun syncReviewData() {
    syncReviewList()
  }

  /**
   * The database is reread only when the sync reports changed data; otherwise null is emitted,
   * which onNext ignores. An empty result clears the adapter and shows the empty view instead of
   * re-rendering. A failed sync gives up any pending scroll.
   */
  private fun syncReviewList() {
    val reviewListPagerListener = config.reviewListPagerListener
    if (reviewListPagerListener != null) {
      val observable = getSyncReviewListObservable().flatMap { result: ReviewListResult ->
        if (result.isDataChanged) {
          getReviewListFromDB().map<MutableList<ReviewWithExtra>?> { it.toMutableList() }
        } else {
          Observable.just<MutableList<ReviewWithExtra>?>(null)
        }
      }.map { list ->
        if (list != null) {
          filterReviewList(list)
          if (config.reviewListPagerListener != null) {
            return@map list
          }
        }
        null
      }.compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DETACH))
      reviewListPagerListener.onBindAdapter(observable, object : Subscriber<MutableList<ReviewWithExtra>?>() {

        override fun onError(e: Throwable) {
          mIsScrolled = true
        }

        override fun onNext(reviewWithExtras: MutableList<ReviewWithExtra>?) {
          if (reviewWithExtras != null) {
            runAfterAnimation(Runnable {
              mReviewList = reviewWithExtras
              if (mReviewList.size == 0) {
                mReviewListAdapter?.refreshReviewList(mReviewList)
                showReviewEmptyView()
              } else {
                renderReviewView()
                scrollToTheReview()
              }
              updateServerTotalCount()
            })
          }
        }

        override fun onCompleted() {
        }
      })
    }
  }

  @CheckResult
  override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
    // Uses RxLifecycle's default mapping of the last fragment event, not a fixed DETACH.
    return RxLifecycle.bind(lifecycle())
  }

  @CheckResult
  override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
    return RxLifecycle.bindUntilEvent(lifecycle(), event)
  }

  /**
   * Detaches the callback and releases the adapter; doSubscribe restores both.
   */
  fun clearEvent() {
    mReviewListEvent.clearCallBack()
    mReviewListAdapter?.release()
  }

  /**
   * The bottom padding is removed 100 ms later on the main thread, after the panels start hiding,
   * and then the list is redrawn.
   */
  fun closeEditMode(needAnimation: Boolean) {
    if (needAnimation) {
      mReviewListEvent.hideReviewOptPanelWithAnimation()
    } else {
      mReviewListEvent.hideReviewOptPanel()
    }
    mReviewListEvent.hideCommentEditor()
    mReviewListEvent.hideEmojiPallet()
    Threads.runOnMainThread({
      mReviewListEvent.hideBottomPadding()
      reviewListView.invalidate()
    }, 100L)
  }

  /**
   * Reattaches the callback, initialises the adapter if it was released, and binds its stream
   * again; nothing is bound before the first render has created the adapter.
   */
  fun doSubscribe() {
    mReviewListEvent.setCallBack(mCallBack)
    val adapter = mReviewListAdapter
    if (adapter != null) {
      if (!adapter.isInit()) {
        adapter.init()
      }
      config.reviewListPagerListener?.onBindAdapter(adapter.getObservable(lifecycle()), mReviewListEvent.getListAdapterSubscriber())
    }
  }

  /**
   * Subclasses supply the row configuration and every data source. The database, sync and
   * load-after streams feed the flows above, and load-before results go straight to the subclass's
   * subscriber.
   */
  protected abstract fun generateReviewUIConfig(): ReviewUIConfig

  protected abstract fun getReviewListLoadAfterObservable(): Observable<List<ReviewWithExtra>>

  protected abstract fun getReviewListLoadAfterSubscriber(): Subscriber<List<ReviewWithExtra>>

  protected abstract fun getReviewListLoadBeforeObservable(): Observable<List<ReviewWithExtra>>

  protected abstract fun getReviewListLoadBeforeSubscriber(): Subscriber<List<ReviewWithExtra>>

  protected abstract fun getReviewListFromDB(): Observable<List<ReviewWithExtra>>

  protected abstract fun getSyncReviewListObservable(): Observable<ReviewListResult>

  /**
   * Called after each applied load and after a delete, so the subclass can refresh the total count
   * shown.
   */
  protected abstract fun updateServerTotalCount()

  interface ReviewPageViewHandler {
    fun updateReviewCount(count: Int)
  }

  /**
   * scrollToUid of -1 and scrollToTheSortFactor of Long.MIN_VALUE mean no target, as tested in
   * scrollToTheReview; scrollToTheReview compares against review ids.
   */
  class Config(var bookId: String, var scheduler: Scheduler) {
    var reviewListPagerListener: ReviewListPagerListener? = null
    var scrollToTheReview: String? = null
    var scrollToUid = -1
    var lastReadChapterUid = Int.MIN_VALUE
    var scrollToTheSortFactor = Long.MIN_VALUE
  }
}
