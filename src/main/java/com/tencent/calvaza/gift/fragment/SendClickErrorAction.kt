/*
 * Logs a send click error with WRLog.assertLog under the fragment's TAG.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

object SendClickErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        WRLog.assertLog(BookBuyGiftFragment.TAG, "sendClick error", throwable)
    }
}
