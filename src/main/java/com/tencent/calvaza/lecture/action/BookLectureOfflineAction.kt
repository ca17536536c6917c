/*
 * Works out the label and icon for a book's or lecture's offline-download menu entry, and starts
 * or stops that download when the entry is tapped. Implementers supply resources, the hosting
 * fragment and bindObservable. onClickOffline checks the network, then hands off either to
 * OfflineHelper for a plain book or to offlineLecture. offlineLecture builds one Rx chain that may
 * ask the user about mobile data on the main thread before calling OfflineService. Results come
 * back through bindObservable as toasts and the optional callbacks.
 */
package com.tencent.calvaza.lecture.action

import android.content.Context
import android.util.Log

import com.tencent.calvaza.book.fragment.OfflineHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.FragmentProvider
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.fragment.base.ResourcesProvider
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.NoLeftSpaceException
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.offline.model.OfflineType
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Resolved on each access from the runtime class of the implementer, so log lines carry the
 * concrete class name rather than the interface name.
 */
private val BookLectureOfflineAction.TAG get() = javaClass.simpleName

/**
 * Mixed into screens that already provide a fragment, resources and Rx binding; the default
 * methods rely on all three.
 */
interface BookLectureOfflineAction : ObservableBindAction, FragmentProvider, ResourcesProvider {

    /**
     * Reads offline state from the rank when one is given, otherwise from the book, and returns a
     * pair of display text and drawable id.
     */
    fun getOfflineInfo(book: Book, rank: LectureVidRank?): Pair<String, Int> {

        val isCanOffline = if (rank == null) {
            WRKotlinService.of(OfflineService::class.java).isCanOffline(book.offlineStatus)
        } else {
            WRKotlinService.of(OfflineService::class.java).isCanOffline(rank.offlineStatus)
        }
        val isOfflined = if (rank == null) {
            WRKotlinService.of(OfflineService::class.java).isOfflined(book.offlineStatus)
        } else {
            WRKotlinService.of(OfflineService::class.java).isOfflined(rank.offlineStatus)
        }
        val needTurnOn = if (rank == null) {
            WRKotlinService.of(OfflineService::class.java).isCanOffline(book.offlineStatus as Int?)
        } else {
            !isCanOffline && !isOfflined
        }
        var text = resources.getString(R.string.turn_on_lecture_offline_reading)
        if (needTurnOn) {
            text = resources.getString(R.string.turn_on_lecture_offline_reading)
        }
        // Later checks overwrite earlier ones, so isCanOffline wins over isOfflined: when both are
        // true, the result is the cancel icon with the stop_offline text.
        var drawable: Int = R.drawable.icon_more_operation_offline
        if (isOfflined) {
            drawable = R.drawable.icon_more_operation_offline_done
            text = resources.getString(R.string.turn_on_lecture_offline_reading_done)
        }
        if (isCanOffline) {
            drawable = R.drawable.icon_more_operation_offline_cancel
            text = resources.getString(R.string.stop_offline)
        }
        return Pair(text, drawable)
    }

    /**
     * Without a connection only the error toast is shown and neither callback runs.
     */
    fun onClickOffline(context: Context, rank: LectureVidRank?, book: Book, extra: ReviewWithExtra?, isTts: Boolean, startOfflineCallback: (() -> Unit)? = null, stopOfflineCallback: (() -> Unit)? = null) {
        if (NetworkUtil.isNetworkConnected()) {
            if (isTts) {
                // The TTS path passes no rank or extra, so offlineLecture skips its status-3 check
                // and later falls through to the whole-book offlineBooks calls.
                offlineLecture(context, WRKotlinService.of(OfflineService::class.java).isCanOffline(book.ttsOfflineStatus), null, book, null, startOfflineCallback, stopOfflineCallback)
            } else {
                // A lecture download needs both rank and extra; missing either routes to the plain
                // book helper, which takes no callbacks.
                if (rank == null || extra == null) {
                    offlineBook(WRKotlinService.of(OfflineService::class.java).isCanOffline(rank?.offlineStatus), book)
                } else {
                    offlineLecture(context, WRKotlinService.of(OfflineService::class.java).isCanOffline(rank.offlineStatus), rank, book, extra, startOfflineCallback, stopOfflineCallback)
                }
            }
        } else {
            Toasts.l(R.string.network_err_tips)
        }
    }

    private fun offlineBook(isOffline: Boolean, book: Book) {
        // Throws ClassCastException if fragment is not a CalvaZaFragment.
        OfflineHelper.addOfflineBook(book, isOffline, fragment as CalvaZaFragment)
    }

    /**
     * isOffline true starts a download and false stops one; it decides both which service call is
     * built and which toast onNext shows.
     */
    private fun offlineLecture(context: Context, isOffline: Boolean, rank: LectureVidRank?, book: Book, extra: ReviewWithExtra?, startOfflineCallback: (() -> Unit)? = null, stopOfflineCallback: (() -> Unit)? = null) {
        // When the rank's offlineStatus equals 3, only a toast naming the author is shown (empty
        // name if absent), with no logging and no service call.
        if (rank?.offlineStatus == 3) {
            val message = context.getString(R.string.lecture_already_offline).format(extra?.author?.name ?: "")
            Toasts.s(message)
            return
        }
        OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Download)
        if (isOffline) {
            OsslogCollect.logReport(OsslogDefine.OfflineMode.offlineMode_lecture_open)
        } else {
            OsslogCollect.logReport(OsslogDefine.OfflineMode.offlineMode_lecture_close)
        }

        // Captured by the lambdas below: set in the dialog's map step and read in onNext, then
        // reset so a later emission shows the normal start toast.
        var downloadInWifiLater = false
        val obOfflineBook = if (isOffline) {
            // checkNeedTip yields an estimated byte count that picks the network policy before any
            // download is queued.
            WRKotlinService.of(OfflineService::class.java).checkNeedTip(ArrayList(), listOf(book), false)
                    .flatMap { consumeByte ->
                        when {
                            consumeByte <= 0 -> {
                                Observable.just(OfflineType.OFFLINE_IN_WIFI)
                            }
                            // below this size the download goes over mobile data without asking
                            (consumeByte < 5242880) -> {
                                Observable.just(OfflineType.OFFLINE_IN_MOBILE)
                            }
                            else -> {
                                Observable.just(true)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .flatMap { _ ->
                                            val message = if (consumeByte == Long.MAX_VALUE) {
                                                resources.getString(R.string.offline_mode_download_tip)
                                            } else {
                                                // Converts bytes to megabytes, e.g. 10485760 bytes
                                                // gives 10.0.
                                                val sizeNumber = consumeByte / 1024.0 / 1024.0
                                                String.format(resources.getString(R.string.offline_mode_download_tip_with_consume), sizeNumber)
                                            }
                                            // The dialog title is a fixed string; the dialog's
                                            // result is a string resource id mapped just below.
                                            OfflineHelper.showOfflineMessageBlockDialog(context, "当前处于移动网络环境", message)
                                        }
                                        .map {
                                            when (it) {
                                                R.string.download_in_wifi -> {
                                                    downloadInWifiLater = true
                                                    OfflineType.OFFLINE_IN_WIFI
                                                }
                                                R.string.download_in_mobile -> OfflineType.OFFLINE_IN_MOBILE
                                                else -> OfflineType.FORBIDDEN_OFFLINE
                                            }
                                        }
                            }
                        }
                    }
                    .flatMap { result ->
                        when (result) {
                            OfflineType.FORBIDDEN_OFFLINE -> {
                                // An empty observable emits nothing, so onNext shows no toast and
                                // runs no callback when the user declines.
                                Observable.empty()
                            }
                            else -> {
                                if (rank != null && extra != null) {
                                    // The mobile flag is true only for OFFLINE_IN_MOBILE, so the
                                    // OFFLINE_IN_WIFI case passes false.
                                    WRKotlinService.of(OfflineService::class.java).offlineLecture(book.bookId, result == OfflineType.OFFLINE_IN_MOBILE, rank, extra.reviewId)
                                } else {
                                    WRKotlinService.of(OfflineService::class.java).offlineBooks(ArrayList(), ArrayList(), listOf(book), true, result == OfflineType.OFFLINE_IN_MOBILE)
                                }
                            }
                        }
                    }
        } else {
            // The stop path shows no dialog and builds its service call directly.
            if (rank != null && extra != null) {
                WRKotlinService.of(OfflineService::class.java).stopOfflineLecturer(book.bookId, rank)
            } else {
                WRKotlinService.of(OfflineService::class.java).offlineBooks(ArrayList(), ArrayList(), listOf(book), false, false)
            }
        }
        // Each item emitted by the chain triggers one onNext, which chooses a toast from isOffline
        // and downloadInWifiLater.
        this.bindObservable(obOfflineBook,
                onNext = { _ ->
                    if (!isOffline) {
                        Toasts.s(R.string.stop_offline)
                        stopOfflineCallback?.invoke()
                    } else {
                        if (downloadInWifiLater) {
                            Toasts.s(R.string.download_in_wifi_tips)
                            downloadInWifiLater = false
                        } else {
                            Toasts.s(R.string.offline_book_start)
                            // Only an immediate start kicks the download queue; a deferred Wi-Fi
                            // download skips both this call and startOfflineCallback.
                            OfflineDownload.downloadNextOfflineBook()
                            startOfflineCallback?.invoke()
                        }
                    }
                },
                onError = { throwable ->
                    WRLog.log(Log.ERROR, TAG, "offline Book failed ", throwable)
                    stopOfflineCallback?.invoke()
                    when (throwable) {
                        is NoLeftSpaceException -> Toasts.s(R.string.offline_no_left_space)
                        else -> Toasts.s(R.string.offline_mode_network_error)
                    }
                }
        )
    }
}
