/*
 * Collects the buying and membership actions a reader screen can take for a book or its chapters.
 * Every member has a default, so an implementer only overrides what it supports. By default,
 * screens report the book as not sold out and needing no pay icon, emit no PayOperation and ignore
 * purchase requests.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import rx.Observable

interface PayAction {

    /**
     * The three pay-icon states: no icon needed, not yet bought, and bought.
     */
    enum class Pay {
        NOT_NEED, // 不需要展示
        NOT_PAY, // 未购买
        PAID; // 已购买
    }

    fun isSoldout(): Boolean {
        return false
    }

    /**
     * 是否展示付费icon
     */
    fun isNeedShowPayIcon(): Pay {
        // The default NOT_NEED means no pay icon is shown.
        return Pay.NOT_NEED
    }

    /**
     * 免费领取书籍
     */
    fun freeObtainBook() {

    }


    /**
     * 购买拿书
     */
    fun payBuyBookOrChapters(): Observable<PayOperation> {
        return Observable.empty()
    }

    fun gotoBuyMemberShip() {

    }

    /**
     * autoBuy and showAutoBuyTips default to false, so a plain call asks for neither.
     */
    fun payChapterFragment(chapterUid: Int, autoBuy: Boolean = false, showAutoBuyTips: Boolean = false) {

    }

    fun useCouponPayChapter(chapterUid: Int) {

    }

    fun autoReceiveMemberShip() {

    }

    fun clickBannerButton(readerTopBannerType: ReaderTopBannerType) {

    }

    fun payBookFragment(from: BaseBookBuyDetailFragment.BookPayFrom) {

    }

}
