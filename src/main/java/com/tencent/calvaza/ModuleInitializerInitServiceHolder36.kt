/*
 * Reads the paying member card expiration date from the AccountSettingManager instance on every
 * call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder36 : Lambda<Long>(0), Function0<Long> {
    public override fun invoke(): Long {
        return AccountSettingManager.getInstance().payingMemberCardExpirationDate
    }
}
