/*
 * Supplies LoginService as LoginServiceInterface through a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.loginservice.model.LoginServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder35 : Lambda<LoginServiceInterface>(0), Function0<LoginServiceInterface> {
    override fun invoke(): LoginServiceInterface {
        // This returns LoginService directly and does not go through WRKotlinService.
        return LoginService
    }
}
