/*
 * Reads the needResetTranslateSynckey flag from the AccountSettingManager instance on every call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder37 : Lambda<Boolean>(0), Function0<Boolean> {
    public override fun invoke(): Boolean {
        return AccountSettingManager.getInstance().needResetTranslateSynckey
    }
}
