/*
 * Counts each call toward the limited-free reminder and stores the new count. It returns true once
 * the count reaches the feature-configured ordinal, and at that point it also marks the tip as
 * shown.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.feature.FeatureLimitFreeBookRemindOrdinal
import com.tencent.calvaza.model.domain.Book

import moai.feature.Features

import rx.functions.Func1

internal object PayServiceCheckAddLimitFreeBookPushTips2 : Func1<Book?, Boolean> {

    override fun call(book: Book?): Boolean {
        // The count is incremented and stored on every call, even when the feature is disabled.
        val limitFreeBookRemindCount = AccountSettingManager.getInstance().getLimitFreeBookRemindCount() + 1
        AccountSettingManager.getInstance().setLimitFreeBookRemindCount(limitFreeBookRemindCount)

        val limitFreeBookRemindOrdinal: Int = Features.get(FeatureLimitFreeBookRemindOrdinal::class.java)

        // An ordinal of zero or below disables the tip. For example, with ordinal 3, the first two
        // calls return false and the third returns true.
        if (limitFreeBookRemindOrdinal > 0) {
            if (limitFreeBookRemindCount >= limitFreeBookRemindOrdinal) {
                AccountSettingManager.getInstance().setLimitFreeBookPushTipsShown(true)
                return true
            }
        }
        return false
    }
}
