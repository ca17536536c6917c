/*
 * Turns offline reading for one book on or off and reports the outcome by toast. Turning it on
 * asks OfflineService how many bytes the download would use and chooses Wi-Fi or mobile download.
 * It asks the user only at 5 MiB or more, then calls offlineBook. Turning it off calls
 * stopOfflineBook. The resulting Observable runs through the fragment's bindObservable, whose
 * callbacks choose the toast; a successful enable also starts the next offline download. A
 * separate helper shows a three-button download choice dialog.
 */
package com.tencent.calvaza.book.fragment

import android.content.Context

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offlineservice.OfflineType
import com.tencent.calvaza.offlineservice.exception.NoLeftSpaceException
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.util.WRLog

import java.util.Locale

import rx.Observable
import rx.Observable.empty
import rx.Observable.just
import rx.android.schedulers.AndroidSchedulers

object OfflineHelper {

    /**
     * isOffline is the state being requested: true enables offline reading, false disables it.
     */
    fun addOfflineBook(
            book: Book,
            isOffline: Boolean,
            fragment: CalvaZaFragment) {

        // A book whose offlineStatus is 3 gets only a toast, and no service call is made.
        if (book.offlineStatus == 3) {
            Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
            return
        }

        // Nothing runs until bindObservable subscribes. checkNeedTip is given just this book, and
        // its byte count picks the download type.
        val observable: Observable<Boolean> = just(isOffline)
                .flatMap { openOffline ->
                    if (openOffline)
                        WRKotlinService.of(OfflineService::class.java)
                                .checkNeedTip(listOf(book), emptyList(), false)
                                .flatMap { consumeByte ->
                                    if (consumeByte > 0) {
                                        // small downloads over mobile data need no confirmation
                                        if (consumeByte < 5 * 1024 * 1024) {
                                            // For example, 3,000,000 bytes is below 5,242,880 and
                                            // so downloads over mobile with no dialog. A count of
                                            // zero or less falls through to OFFLINE_IN_WIFI.
                                            just(OfflineType.OFFLINE_IN_MOBILE)
                                        } else {
                                            // The dialog must be built on the main thread, and
                                            // binding to the fragment's lifecycle ties the prompt
                                            // to that fragment.
                                            just(true).compose(fragment.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                                                    .flatMap {
                                                        val format =
                                                                if (consumeByte != Long.MAX_VALUE) {
                                                                    // The size is shown in MiB; for example, 10,485,760
                                                                    // bytes is formatted as 10.0.
                                                                    java.lang.String.format(
                                                                            Locale.getDefault(),
                                                                            fragment.resources.getString(R.string.offline_mode_download_tip_with_consume),
                                                                            1.0 * consumeByte / 1024 / 1024
                                                                    )
                                                                } else {
                                                                    fragment.resources.getString(R.string.offline_mode_download_tip)
                                                                }
                                                        DialogHelper.showMessageDialog(fragment.context, format, R.string.download_in_mobile, com.tencent.calvaza.qr.R.string.cancel)
                                                    }.map {
                                                        // Any result other than the download button, such as
                                                        // cancel, becomes FORBIDDEN_OFFLINE.
                                                        if (it != R.string.download_in_mobile)
                                                            OfflineType.FORBIDDEN_OFFLINE
                                                        else
                                                            OfflineType.OFFLINE_IN_MOBILE
                                                    }
                                        }
                                    } else just(OfflineType.OFFLINE_IN_WIFI)
                                }.flatMap {
                                    // empty() emits no item, so a declined download never reaches
                                    // offlineBook.
                                    if (it == OfflineType.FORBIDDEN_OFFLINE)
                                        empty()
                                    else
                                        WRKotlinService.of(OfflineService::class.java)
                                                .offlineBook(book, it == OfflineType.OFFLINE_IN_MOBILE)
                                }
                    else
                        WRKotlinService.of(OfflineService::class.java)
                                .stopOfflineBook(book)
                }

        // Both outcomes end in a toast. Failures are also logged at level 6, and a
        // NoLeftSpaceException gets its own message, while every other error is reported as a
        // network error.
        fragment.bindObservable(observable, {
            if (!isOffline) {
                Toasts.s(R.string.close_offline_mode)
            } else {
                Toasts.s(R.string.open_offline_mode_book)
                OfflineDownload.downloadNextOfflineBook()
            }
        }, { throwable ->
            WRLog.log(6, fragment.javaClass.simpleName, "offline Book failed ", throwable)
            if (throwable is NoLeftSpaceException) {
                Toasts.s(R.string.offline_no_left_space)
            } else {
                Toasts.s(R.string.offline_mode_network_error)
            }
        })
    }

    /**
     * Each of the three buttons has a flag of 1 in buttonFlag, in the same order as the labels:
     * download in mobile, download in wifi, cancel. The dialog's Observable<Int> is returned
     * unsubscribed.
     */
    fun showOfflineMessageBlockDialog(context: Context, title: String,
                                      message: String): Observable<Int> {
        val buttonFlag = arrayOf(1, 1, 1)
        return DialogHelper.showMessageBlockDialog(context, buttonFlag, title, message, R.string.download_in_mobile, R.string.download_in_wifi, com.tencent.calvaza.qr.R.string.cancel)
    }
}
