/*
 * Logs a chapter-payment failure at ERROR level under the fragment's tag, labelled "action" to
 * tell it apart from the doError logger.
 */
package com.tencent.calvaza.comic

import android.util.Log
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

internal class GotoPaymentForChaptersActionError<T>(private val handler: ReaderActionHandler) : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        WRLog.log(Log.ERROR, handler.fragment.TAG, "Error gotoPaymentForChapters(action): " + throwable)
    }
}
