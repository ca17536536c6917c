/*
 * Loads and holds the reading-progress share data for one book, exposing it as LiveData for the
 * last page. init stores the book id, which preloadProgressInfoIfNeed then uses to fetch data on a
 * background scheduler, posting the result on the main thread. clear resets the id, cancels any
 * pending fetch and posts null to observers. Call init before preloading so the request targets
 * the right book.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.app.Application
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.bookreviewlistservice.model.BookReviewListService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.extra.LastPageAction
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@Suppress("MemberVisibilityCanBePrivate")
@StabilityInferred(parameters = 0)
class LastPageViewModel(application: Application) : BaseViewModel(application), LastPageAction {

    private val TAG = "LastPageViewModel"
    private var mBookId = ""
    private val _shareProgressDataLiveData = MutableLiveData<ShareProgressData>()
    /**
     * Holds the current fetch; each new preload or clear unsubscribes it first, so at most one
     * fetch can post a result.
     */
    private var loadSubscription: Subscription? = null

    fun init(bookId: String) {
        mBookId = bookId
    }

    fun clear() {
        mBookId = ""
        loadSubscription?.unsubscribe()
        // Posting null tells observers the previous book's data is gone.
        _shareProgressDataLiveData.postValue(null)
    }

    override fun onCleared() {
        super.onCleared()
        loadSubscription?.unsubscribe()
    }

    override fun preloadProgressInfoIfNeed() {
        loadSubscription?.unsubscribe()
        loadSubscription = WRKotlinService.of(BookReviewListService::class.java)
                .getBookProgressData(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _shareProgressDataLiveData.postValue(it)
                }) {
                    WRLog.log(Log.ERROR, TAG, "sync ShareProgressData($mBookId) fail", it)
                    // The id is reset on failure, so init must be called again before a retry asks
                    // for this book.
                    mBookId = ""
                }
    }

    /**
     * Satisfies LastPageAction with the same read-only view as shareProgressDataLiveData.
     */
    override fun getShareProgressData(): LiveData<ShareProgressData> = shareProgressDataLiveData

    val shareProgressDataLiveData: LiveData<ShareProgressData>
        get() = _shareProgressDataLiveData
}
