/*
 * Renders a gift flyleaf page. It looks up the local gift record for the book's source gift, lays
 * out a heading made of the current user's display name and any non-default gift message, and
 * fills the inherited signature and time views with the sender's name and the gift's begin time.
 * The parent's page setter loads mBook and then calls setPageContent, which this class replaces
 * completely, so the parent's pay-time lookup never runs here. If the gift's begin time is zero,
 * the record is reported and a background reload is started.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.widget.LinearLayout
import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.giftservice.GiftService
import com.tencent.calvaza.model.domain.PresentStatus
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRPlainTextCursor
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import rx.Observable

/**
 * The parent's init runs first and inflates the layout named by the overridden getInflateId, so
 * the views found below come from that layout.
 */
class VerticalFlyLeafPageView(context: Context) : VerticalSignaturePageView(context) {
    private var mPresent:PresentStatus? = null
    private var mFlyleafView: PlainTextPageView? = null

    init {
        // Replaces the VERTICAL orientation that the parent's init sets.
        orientation = LinearLayout.HORIZONTAL
        mFlyleafView = findViewById(R.id.reader_flyleaf)
        mSignatureView!!.setFontSize(QMUIDisplayHelper.sp2px(context, 24))
        mSignatureTimeView!!.setFontSize(QMUIDisplayHelper.sp2px(context, 22))
        val margin = QMUIDisplayHelper.sp2px(context, 24)
        (mSignatureView!!.layoutParams as MarginLayoutParams).topMargin = QMUIDisplayHelper.sp2px(context, 22)
        (mSignatureView!!.layoutParams as MarginLayoutParams).rightMargin = margin
        (mSignatureView!!.layoutParams as MarginLayoutParams).leftMargin = margin
        (mSignatureTimeView!!.layoutParams as MarginLayoutParams).topMargin = QMUIDisplayHelper.dp2px(context, 1)
        (mSignatureTimeView!!.layoutParams as MarginLayoutParams).leftMargin = margin
        (mSignatureTimeView!!.layoutParams as MarginLayoutParams).rightMargin = margin

        // Vertical padding of 82dp on the inner container; when the height is not EXACTLY, the
        // parent's onMeasure takes the container's measured height, so this padding adds to the
        // page height.
        val globalMargin = QMUIDisplayHelper.dp2px(context, 82)
        mInnerContainer!!.setPadding(0, globalMargin, 0, globalMargin)
    }

    override fun setPageContent() {
        // Without a source gift id the page content is not set, and the views keep whatever they
        // showed before.
        if (Strings.isNullOrEmpty(mBook!!.fromGiftId)) {
            return
        }
        val giftService = WRKotlinService.of(GiftService::class.java)
        val fromGiftId = mBook!!.fromGiftId
        val giftDetail = giftService.getGiftDetailFromDB(fromGiftId)
        if (giftDetail == null || giftDetail.gift == null) {
            return
        }

        mPresent = giftDetail.gift
        // The heading is a fixed prefix followed by the current account's display name; the gift
        // message may be appended below.
        var headText = "赠予" + ServiceHolder.userHelper.getUserNameShowForMySelf(
            AccountManager.getInstance().getCurrentLoginAccount())
        val sendMsg = mPresent!!.msg
        if (!Strings.isNullOrEmpty(sendMsg)) {
            // trimIndent reduces the raw string to a newline followed by the message, so the
            // message becomes its own paragraph after the name.
            if(!FlyLeafPageView.isDefaultSendMsg(sendMsg)) {
                headText += """
                
                $sendMsg
                """.trimIndent()
            }
        }
        // Passes an anonymous cursor over headText so this page can add its own style rule to the
        // generated CSS map.
        mFlyleafView!!.setPage(BookPageFactory(), object :WRPlainTextCursor(headText, actionHandler?.book?.language){
            override fun createCssMap(paraOffset: Int, content: String, cssStyles: HashMap<String, String>): WRPlainTextCursor.PlainTextCSSMap {
                val map = super.createCssMap(paraOffset, content, cssStyles)
                if (!Strings.isNullOrEmpty(sendMsg)) {
                    // Whenever the message is non-empty, adds a 10px top margin over a span of
                    // sendMsg.length that starts at content.length + 1 in the content this method
                    // receives.
                    map.put(content.length + 1, sendMsg.length, CSS.BoxSize.MARGIN_TOP.propertyName(), "10px")
                }
                return map
            }
        })

        // The sender's display name with a trailing space goes into the signature view.
        val who = ServiceHolder.userHelper.getUserNameShowForMySelf(mPresent!!.sender) + " "
        val bottomText = format().format(giftDetail.gift.begTime)
        // A begin time of zero epoch milliseconds counts as bad data. The gift id is reported, and
        // a reload is started in the background with its errors swallowed. Nothing waits for it,
        // so this pass still shows the formatted zero time.
        if (mPresent!!.begTime.time == 0L) {
            WRCrashReport.reportToRDM("flyLeafPage error mGiftId:" + mPresent!!.giftId)
            WRKotlinService.of(GiftService::class.java).loadGiftDetail(mPresent!!.giftId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background()).subscribe()
        }
        // One factory instance serves both the signature view and the time view.
        val pageFactory = BookPageFactory()
        mSignatureView!!.setPage(pageFactory, who, actionHandler?.book?.language)
        mSignatureTimeView!!.setPage(pageFactory, bottomText, actionHandler?.book?.language)
    }

    override fun getInflateId(): Int {
        return R.layout.vertical_reader_present_audio_and_signature
    }

}
