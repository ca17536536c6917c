/*
 * Decides whether the limited-free book push tip may be offered. The book must be non-null and
 * limited free, the tip must not have been shown, and the push reminder must be off.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book

import rx.functions.Func1

internal object PayServiceCheckAddLimitFreeBookPushTips1 : Func1<Book?, Boolean> {

    override fun call(book: Book?): Boolean {
        val accountSettingManager = AccountSettingManager.getInstance()
        // Short-circuit order means a null book never reaches BookHelper.
        return book != null &&
                BookHelper.isLimitedFree(book) &&
                !accountSettingManager.isLimitFreeBookPushTipsShown() &&
                !accountSettingManager.getLimitFreeBookPushRemind()
    }
}
