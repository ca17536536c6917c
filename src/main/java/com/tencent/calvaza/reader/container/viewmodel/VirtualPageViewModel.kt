/*
 * Holds the state behind a virtual page of book recommendations and an auto-pay toggle, and
 * exposes both to the UI as LiveData. init sets the book id and empties the pool, and must run
 * first because mBookId is lateinit. loadAndFetchPageData fetches the first batch, fills the pool,
 * keeps the server sessionId and publishes the books. loadNextBatchRecommendBooks then pages
 * through the pool: it drops each consumed batch and fetches more with that sessionId when fewer
 * than two batches remain. Every LiveData write goes through setValueInMainLoop, so callbacks from
 * any thread can publish.
 */
package com.tencent.calvaza.reader.container.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.qbar.R
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import moai.concurrent.Threads
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VirtualPageViewModel : ViewModel() {
    private lateinit var mBookId: String

    private val _isAutoPayChecked = MutableLiveData(false)
    val isAutoPayChecked: LiveData<Boolean> = _isAutoPayChecked

    // 推荐的书籍池，每次取些数据，用完就丢弃。等需要继续取时再去拉取下一批
    private val storeBookInfoPool = StoreBookInfoPool()
    private val _recommendBooks = MutableLiveData<List<StoreBookInfo>>()
    val recommendBooks: LiveData<List<StoreBookInfo>> = _recommendBooks

    /**
     * Sets the value directly on the main thread and uses postValue elsewhere, because
     * LiveData.setValue may only be called on the main thread.
     */
    private fun <T> MutableLiveData<T>.setValueInMainLoop(newValue: T) {
        if (Threads.isOnMainThread()) {
            value = newValue
        } else {
            postValue(newValue)
        }
    }

    private fun setRecommendBooks(books: List<StoreBookInfo>) {
        books.size
        // An empty list is ignored, so observers keep the last shown batch instead of being
        // cleared.
        if (books.isEmpty()) {
            return
        }
        _recommendBooks.setValueInMainLoop(books)
    }

    // 加载推荐数据需要的一些数据
    private var sessionId: String = ""
    private var fetchBookSubscription: Subscription? = null // 重复订阅拦截： 1、保存订阅 Subscription 2、执行新任务时，当前任务未关闭就直接返回

    /**
     * Clearing the pool means books left from a previous book id are not shown again, and their
     * ids can be added again.
     */
    fun init(bookId: String) {
        mBookId = bookId
        storeBookInfoPool.clear()
    }

    /**
     * 获取虚页推荐，sessionId、recommendBooks
     * @return 是否成功从服务器加载数据
     */
    fun loadAndFetchPageData(fragment: BaseFragment): Observable<Boolean> {
        // Results are delivered on the main thread and tied to the fragment's lifecycle, so the
        // doOnNext writes happen on the main thread.
        return WRKotlinService.of<BookService>()
                .getPromoteBookList(mBookId, FETCH_BOOK_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle())
                .doOnNext { storeSectionBookListInfo ->
                    val booksList = storeSectionBookListInfo?.flatten()
                    // check throws IllegalStateException on a null or empty list, which turns the
                    // response into an error that retryWhen below retries.
                    check(!booksList.isNullOrEmpty())

                    // 更新推荐数据、缓存推荐数据
                    storeBookInfoPool.addBooks(booksList)
                    // Kept so that later requests in loadNextBatchRecommendBooks continue the same
                    // server session.
                    sessionId = storeSectionBookListInfo.sessionId ?: ""
                    setRecommendBooks(booksList)
                }
                .retryWhen { observable ->
                    // 最多重试2次，每次间隔5秒
                    observable.zipWith(Observable.range(0, 2)) { _, i -> i }
                        .flatMap {
                            Observable.timer(5, TimeUnit.SECONDS)
                        }
                }
                .map { it != null }
                .onErrorResumeNext(Observable.just(false))
    }

    fun loadNextBatchRecommendBooks(currentBatchConsumed: Int) {
        // Example: with 8 books consumed, fetchTimes is 16. A pool of 16 or more still holds a
        // full next batch after the first 8 are dropped, so no request is needed; otherwise 16
        // books are requested from the server.
        val fetchTimes = currentBatchConsumed * 2

        // 是否拉取过额外的下一批数据
        if (storeBookInfoPool.getSize() >= fetchTimes) {
            // 移除当前批次的数据以便下一次回调刷新的数据就是下一批数据
            storeBookInfoPool.remove(currentBatchConsumed)
            val nextBatchRecommendBooks = storeBookInfoPool.get(currentBatchConsumed)
            if (nextBatchRecommendBooks.size > 0) {
                setRecommendBooks(nextBatchRecommendBooks)
            }
        } else {
            if (fetchBookSubscription?.isUnsubscribed == false) {
                // 已经有启动未完成的任务，本次不执行，屏蔽误触的情况
                return
            }

            // 移除当前批次的数据以便下一次回调刷新的数据就是下一批数据
            storeBookInfoPool.remove(currentBatchConsumed)
            // There is no observeOn here, so the callback may run off the main thread, which
            // setRecommendBooks handles. The consumed batch was already removed, so get returns
            // the leftover books followed by the newly added ones. On error the removal is not
            // undone.
            fetchBookSubscription = WRKotlinService.of<BookService>()
                .getPromoteBookList(mBookId, fetchTimes, sessionId)
                .subscribe({ storeSectionBookListInfo ->
                    sessionId = storeSectionBookListInfo.sessionId ?: ""
                    val newBooks = storeSectionBookListInfo.flatten()
                    storeBookInfoPool.addBooks(newBooks)

                    val nextBatchRecommendBooks = storeBookInfoPool.get(currentBatchConsumed)
                    if (nextBatchRecommendBooks.size > 0) {
                        setRecommendBooks(nextBatchRecommendBooks)
                    }
                }, {
                    // Checks connectivity to choose between a retry message and the network error
                    // string.
                    if (NetworkUtil.isNetworkConnected()) {
                        Toasts.s("获取失败，请重试")
                    } else {
                        Toasts.s(R.string.network_err_tips)
                    }
                })
        }
    }

    fun setAutoPayChecked(checked: Boolean) = _isAutoPayChecked.setValueInMainLoop(checked)

    companion object {
        // Number of books asked for by the first request. It is a var, so other code can change it
        // before loadAndFetchPageData runs.
        var FETCH_BOOK_COUNT = 16
    }

    /**
     * bookList keeps recommended books in arrival order, and bookSet holds their storeBookIds so
     * the same book is not added twice. Both are changed together.
     */
    private class StoreBookInfoPool {
        private val bookSet: LinkedHashSet<String> = LinkedHashSet<String>()
        private val bookList: ArrayList<StoreBookInfo> = ArrayList<StoreBookInfo>()

        fun addBook(bookInfo: StoreBookInfo): Boolean {
            // Books the shelf service does not support are skipped, and a false result from
            // bookSet.add rejects a duplicate id.
            if (ServiceHolder.shelfService.invoke().isSupportBook(bookInfo.bookInfo) && bookSet.add(bookInfo.storeBookId)) {
                bookList.add(bookInfo)
                return true
            }
            return false
        }

        fun addBooks(books: List<StoreBookInfo>?) {
            if (books == null) {
                return
            }
            books.forEach { book ->
                if (book.storeBookId.isNotBlank()) {
                    addBook(book)
                } // 过滤一下不正常的数据
            }
        }

        fun clear() {
            bookSet.clear()
            bookList.clear()
        }

        fun get(count: Int): List<StoreBookInfo> {
            // take returns fewer books, or an empty list, when the pool is short.
            return bookList.take(count)
        }

        fun remove(count: Int) {
            // coerceAtMost stops removeAt from failing when fewer books remain than requested.
            // Removing an id from bookSet lets that book be added again later.
            repeat(count.coerceAtMost(bookList.size)) {
                val item = bookList.removeAt(0)
                if (item != null) {
                    bookSet.remove(item.storeBookId)
                }
            }
        }

        fun getSize() = bookList.size
    }
}
