/*
 * Fetches reader tips for a book and an entry point through BookService and publishes them on
 * incentiveInfoLiveData. Each request records the last bookId and from pair, which
 * checkAndLoadReaderTips uses to skip repeats. Only one subscription is kept: a new load, clear()
 * or onCleared() cancels the previous one.
 */
package com.tencent.calvaza.pay.model

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ReaderTipsViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        const val FROM_READER = "reader"
        const val FROM_LECTURE = "lecture"
        const val FROM_DOWNLOAD = "download"
        const val FROM_BUY_BOOK = "buybook"
        const val FROM_TTS = "tts"
    }

    private val TAG = "IncentiveInfoViewModel"

    private val _incentiveInfoLiveData: MutableLiveData<ReaderTips> = MutableLiveData()
    val incentiveInfoLiveData: LiveData<ReaderTips> = _incentiveInfoLiveData

    private var loadSubscription: Subscription? = null

    private var bookId = ""
    private var from = ""

    /**
     * True when no expiry is stored (0), when the current time is still before it, or when it is
     * earlier than DateUtil.midnight().
     */
    fun canPlayLectureTips(bookExtra: BookExtra): Boolean {
        val lastTime = bookExtra.playLectureTipsExpired
        return lastTime == 0L || System.currentTimeMillis() < lastTime
                || lastTime < DateUtil.midnight()
    }

    fun checkAndLoadReaderTips(bookId: String, from: String) {
        // A repeat of the last pair is skipped; a different bookId or from starts a new load.
        if (bookId == this.bookId && from == this.from) return
        loadReaderTips(bookId, from)
    }

    fun clear() {
        this.bookId = ""
        this.from = ""
        loadSubscription?.unsubscribe()
        // Posting null empties the LiveData so observers drop the previous book's tips.
        _incentiveInfoLiveData.postValue(null)
    }

    fun loadReaderTips(bookId: String, from: String) {
        this.bookId = bookId
        this.from = from
        // Cancels any request still running so an older book's reply cannot overwrite the newer
        // one.
        loadSubscription?.unsubscribe()
        loadSubscription = WRKotlinService.of(BookService::class.java).syncReaderTips(bookId, from)
                .doOnNext {
                    // Stamps the requested bookId on the result before it is logged and posted.
                    it.bookId = bookId
                    WRLog.log(Log.INFO, TAG, "sync ReaderTips($bookId,$from):$it")
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _incentiveInfoLiveData.postValue(it)
                }, {
                    WRLog.log(Log.ERROR, TAG, "sync ReaderTips($bookId,$from)", it)
                    // Clearing bookId lets the next checkAndLoadReaderTips with the same pair
                    // retry instead of being skipped.
                    this.bookId = ""
                })
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending request so it posts nothing after the ViewModel is cleared.
        loadSubscription?.unsubscribe()
    }

}
