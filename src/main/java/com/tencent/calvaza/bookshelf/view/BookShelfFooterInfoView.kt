/*
 * Footer under the bookshelf that shows how many public and private books are listed, with each
 * number in its own styled span. It adds a hint to open the app when the shelf count stored for
 * the logged-in account exceeds the number shown. The two-count form also picks its line layout
 * from the device screen type.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.text.SpannableStringBuilder

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.appendCalvaZaLsRegularSpan

import org.jetbrains.anko.dip

class BookShelfFooterInfoView(context: Context) : FooterInfoView(context) {
    init {
        setPadding(0, context.dip(7), 0, context.dip(26))
    }

    /**
     * With no private books, only the public count is shown; with no public books, only the
     * private count is shown. Otherwise both are shown, on one line joined by a dot on wide
     * screens and on two lines elsewhere.
     */
    fun setBookCount(publicCount: Int, secretCount:Int) {
        val styledTitle = if (secretCount > 0) {
            if (publicCount == 0) {
                SpannableStringBuilder().apply {
                    appendCalvaZaLsRegularSpan(secretCount.toString())
                    append("本私密阅读")
                }
            } else if (UIUtil.DeviceInfo.getDeviceScreenType() == UIUtil.DeviceInfo.DeviceScreenType.DEVICE_SCREEN_TYPE_WIDE) {
                SpannableStringBuilder().apply {
                    appendCalvaZaLsRegularSpan(publicCount.toString())
                    append("本公开阅读 · ")
                    appendCalvaZaLsRegularSpan(secretCount.toString())
                    append("本私密阅读")
                }
            } else {
                SpannableStringBuilder().apply {
                    appendCalvaZaLsRegularSpan(publicCount.toString())
                    append("本公开阅读\n")
                    appendCalvaZaLsRegularSpan(secretCount.toString())
                    append("本私密阅读")
                }
            }
        } else {
            SpannableStringBuilder().apply {
                appendCalvaZaLsRegularSpan(publicCount.toString())
                append("本公开阅读")
            }
        }
        setTitle(styledTitle)
        // Reads the shelf count stored for the current account's vid; the tip becomes an empty
        // string when no books are hidden.
        val kv = KVShelfIndexIdInfo(AccountManager.instance.currentLoginAccountVid)
        setTip(if (kv.shelfCount > (publicCount + secretCount)) "去APP查看完整的书架" else "")
    }

    /**
     * Single-count form built from a format string resource; it applies the same tip rule against
     * this count.
     */
    fun setBookCount(count: Int) {
        val stringBuilder = resources.getString(R.string.bookshelf_book_count)
        setTitle(String.format(stringBuilder, count))
        val kv = KVShelfIndexIdInfo(AccountManager.instance.currentLoginAccountVid)
        setTip(if (kv.shelfCount > count) "去APP查看完整的书架" else "")
    }
}
