/*
 * Holds what a reader top banner shows for one ReaderTopBannerType: icon resources, two text
 * lines, and optional banner or ad data. Companion factories build each variant. Progress
 * factories set a fixed heading and a remaining-time line. The rest factory picks a line from a
 * shared text list that starts with one default and is replaced by initRestTexts from the book
 * service. The short-read factory takes both lines from feature values. Fields a factory does not
 * set stay 0 or null.
 */
package com.tencent.calvaza.reader.container.view

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.book.domain.RemindWords
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membercardservice.domain.BannerInfo
import com.tencent.calvaza.model.customize.ShortTimeRead
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.domain.ReaderAdBanner
import com.tencent.calvaza.reader.util.FeatureShortReadFirst
import com.tencent.calvaza.reader.util.FeatureShortReadSecond
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import java.util.Date
import moai.feature.Features
import rx.android.schedulers.AndroidSchedulers

class ReaderTopBannerRenderData(val type: ReaderTopBannerType) {
    /**
     * Used by single-icon variants (membership, progress); Rest sets icon1ResId and icon2ResId
     * instead.
     */
    var singleIconResId: Int = 0
    var icon1ResId: Int = 0
    var icon2ResId: Int = 0
    var firstLine: String? = null
    var secondLine: String? = null
    var bannerInfo: BannerInfo? = null
    // The ad a RestAd banner shows (icon, title, desc); ReaderTopBannerRestAdView renders it.
    var readerAdBanner: ReaderAdBanner? = null
    companion object {
        private const val TAG: String = "ReaderTopBannerRenderData"
        private const val defaultText:String = "理想的书籍，是智慧的钥匙"
        /**
         * Shared by every instance. A size of 1 is what initRestTexts treats as not yet loaded.
         */
        private val TEXTS: MutableList<String> = mutableListOf(defaultText)
        private fun randomRestText(): String {
            // Picks by current seconds modulo list size; with 5 texts at 1003 s the index is 1003
            // % 5 = 3. With only the default it is always index 0.
            val currentTimeS: Long = System.currentTimeMillis() / 1000
            return TEXTS[(currentTimeS % TEXTS.size).toInt()]
        }

        private fun remainTimeString(time: Long): String {
            // times[0] is used as hours and times[1] as minutes; the hours part is left out when
            // it is zero.
            val times: IntArray = DateUtil.toHourMinute(time)
            return if (times[0] > 0) "${times[0]}小时${times[1]}分钟" else "${times[1]}分钟"
        }

        fun createMemberShipRenderData(): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.MemberShip)
            data.singleIconResId = R.drawable.icon_reading_infinite_card
            // Uses the member-card wording when isPayingBenefit is true, otherwise the trial-card
            // wording.
            data.firstLine = "你正在使用${AccountManager.instance.memberCardSummary.isPayingBenefit().let { if (it) "会员卡" else "体验卡" }
            }"
            data.secondLine = "可免费阅读本书付费部分"
            return data
        }

        fun createRestData(): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.Rest)
            data.firstLine = randomRestText()
            data.secondLine = "你已经阅读很久了，休息片刻？"
            data.icon1ResId = R.drawable.icon_remind_steam
            data.icon2ResId = R.drawable.icon_remind_cup
            return data
        }

        fun createProgress20Data(readTime: Long): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.Progress_20)
            data.singleIconResId = R.drawable.icon_reading_encourage_percent_20
            data.firstLine = "前路虽长，尤可期许"
            // Having read 20% leaves four times as much, hence readTime * 4; a readTime that
            // toHourMinute turns into 30 minutes gives 2 hours 0 minutes. %% prints a literal
            // percent sign.
            data.secondLine = java.lang.String.format(
                "你已经阅读20%%的书籍内容,大约还需%1\$s读完",
                remainTimeString(readTime * 4)
            )
            return data
        }

        fun createProgress50Data(readTime: String): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.Progress_50)
            data.singleIconResId = R.drawable.icon_reading_encourage_percent_50
            data.firstLine = "望半程有所得，远处再相逢"
            // Unlike the 20% variant, the caller passes the remaining time already formatted.
            data.secondLine = java.lang.String.format(
                "你已阅读了50%%的书籍内容，大约还需%1\$s读完",
                readTime
            )
            return data
        }

        fun createProgress80Data(readTime: String): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.Progress_80)
            data.singleIconResId = R.drawable.icon_reading_encourage_percent_80
            data.firstLine = "忠于热爱，终见花开"
            data.secondLine = java.lang.String.format(
                "你已阅读了80%%的书籍内容，大约还需%1\$s读完",
                readTime
            )
            return data
        }

        fun createShorTimeReadData(shortTimeRead: ShortTimeRead): ReaderTopBannerRenderData {
            val data = ReaderTopBannerRenderData(ReaderTopBannerType.ShorTimeRead)
            // The feature text's "MD" placeholder is replaced by the expiry date; expireTime is
            // multiplied by 1000 because Date takes milliseconds.
            data.firstLine = Features.get<String>(FeatureShortReadFirst::class.java).replace(
                "MD", DateUtil.getFormat_yyyyMdWhileNotThisYear(
                    Date(shortTimeRead.expireTime * 1000))
            )

            data.secondLine = Features.get(FeatureShortReadSecond::class.java)
            return data

        }

        fun initRestTexts() {
            // Loads only while the list holds a single entry, so a served list of exactly one word
            // also triggers another request on the next call.
            if (TEXTS.size == 1) {
                // The request runs on a background scheduler and the list is changed on the main
                // thread. The filter drops null or empty results, so a success never leaves the
                // list empty.
                WRKotlinService.of(BookService::class.java).getRemindWords()
                    .filter { remindWords -> remindWords != null && !remindWords.words.isEmpty() }
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { remindWords: RemindWords ->
                            TEXTS.clear()
                            TEXTS.addAll(remindWords.words)
                        },
                        { throwable: Throwable? ->
                            TEXTS.clear()
                            // After an error the list returns to the default alone, so the next
                            // call to initRestTexts requests again.
                            TEXTS.add(defaultText)
                            WRLog.log(Log.ERROR, TAG, "throwable:$throwable")
                        }
                    )
            }
        }
    }
}
