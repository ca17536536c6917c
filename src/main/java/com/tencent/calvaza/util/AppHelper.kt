/*
 * Decides from a book's sale state whether to prompt the user to turn on push notifications,
 * either later or at once. Both methods check in the same order: a limited-free or
 * limited-promotion book maps to the welfare push type, otherwise a book sold by chapter and not
 * finished maps to the serial type, and any other book gets no prompt. setShowPushGuideWhenGoBack
 * records the request on a page held by the page manager, while showPushGuideNow asks the guide to
 * check and open immediately.
 */
package com.tencent.calvaza.util

import androidx.fragment.app.Fragment
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.config.ChannelConfig
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide
import kotlin.jvm.JvmStatic
import moai.fragment.base.BaseFragment

class AppHelper {
    companion object {
        val isAppBeatVersion: Boolean
            get() {
                val channelId: Int = ChannelConfig.getChannelId()
                // True for any negative channel id or exactly 101; for example 101 gives true and
                // 100 gives false.
                return channelId < 0 || channelId == 101
            }

        @JvmStatic
        fun setShowPushGuideWhenGoBack(book: Book) {
            val topFragment: Fragment? = WRPageManager.shareInstance().getFragment(2)
            // The flag is set only when the fragment at this position is a CalvaZaFragment.
            // Otherwise nothing is recorded.
            if (topFragment is CalvaZaFragment) {
                // The welfare check runs first, so an unfinished chapter-sold book that is also
                // limited free gets the welfare type, not the serial one.
                if (BookHelper.isLimitedFree(book) || BookHelper.isLimitedSalesPromotion(book)) {
                    val params: HashMap<String, Any> = HashMap()
                    params["pushType"] = SysPushOpenGuide.PUSH_TYPE_WELFARE
                    // The push type travels in the params map for the page to use when it shows
                    // the guide.
                    topFragment.setShowPushGuide(true, params)
                } else if (BookHelper.isBuyUnitChapters(book) && !book.finished) {
                    val params: HashMap<String, Any> = HashMap()
                    params["pushType"] = SysPushOpenGuide.PUSH_TYPE_SEARIAL
                    topFragment.setShowPushGuide(true, params)
                }
            }
        }

        @JvmStatic
        fun showPushGuideNow(fragment: BaseFragment, book: Book) {
            if (BookHelper.isLimitedFree(book) || BookHelper.isLimitedSalesPromotion(book)) {
                SysPushOpenGuide.getGuide().checkToOpenPushGuide(fragment.activity, SysPushOpenGuide.PUSH_TYPE_WELFARE)
            } else if (BookHelper.isBuyUnitChapters(book) && !book.finished) {
                SysPushOpenGuide.getGuide().checkToOpenPushGuide(fragment.activity, SysPushOpenGuide.PUSH_TYPE_SEARIAL)
            }
        }
    }
}
