/*
 * Loads chapter content for a book and review through the book service and reports it through the
 * same notifyResult and notifyError callbacks. The base request is built with a fixed URL prefix
 * instead of a real article URL. A user without a valid member card who has a free membership
 * claims it before the content is fetched.
 */
package com.tencent.calvaza.module.webContent

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@Deprecated(message = "不在用公众号的形式承载，而是走书籍形式")
class MpSelfContentRequest(val bookId: String, val reviewId: String) : WebContentRequest(reviewId, MP_PAY_FAKE_URL_PREFIX) {

    companion object {
        /**
         * Passed to the base class as the request URL; doLoad never fetches it.
         */
        const val MP_PAY_FAKE_URL_PREFIX = "http://calvaza.com/chapterread/"
    }

    override fun doLoad(): Subscription? {
        val loadObs =
                if (AccountManager.instance.memberCardSummary.memberCardValid()) {
                    WRKotlinService.of<BookService>().GetChapterReadContent(bookId, reviewId)
                } else {
                    if (MemberShipPresenter.hasReceiveFreeMemberShip()) {
                        // Claims the free membership first, then clears the cached card info and
                        // fetches the content in flatMap; if the claim fails, no fetch runs.
                        WRKotlinService.of<PayService>().newReceiveInfinite("get", "mp")
                            .flatMap {
                                AccountSettingManager.instance.mcardInfo = null
                                WRKotlinService.of<BookService>().GetChapterReadContent(bookId, reviewId) }
                    } else {
                        WRKotlinService.of<BookService>().GetChapterReadContent(bookId, reviewId)
                    }
                }
        // The stream passes through NetworkUtil.checkNetWork before scheduling; trial-reading
        // content reports 4 and full content reports 6.
        return loadObs.let {
            NetworkUtil.checkNetWork(it)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    notifyResult(if (result.isTraialReading)
                        4 else 6, result.content)
                }, { error ->
                    notifyError("load content with $bookId and $reviewId failed", error)
                })
    }
}
