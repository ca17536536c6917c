/*
 * Returns the reading book id from AccountSettingManager, which may be null, looked up again on
 * each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import kotlin.jvm.functions.Function0

object ReadingBookIdProvider : Function0<String?> {
    override fun invoke(): String? {
        return AccountSettingManager.getInstance().readingBookId
    }

}
