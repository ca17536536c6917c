/*
 * Builds a fresh LoginCheck transformer for Unit streams on each call, using
 * LoginService.INVALID_FORCE_LOGIN and the flags false, false, true.
 */
package com.tencent.calvaza

import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.util.rxutilies.LoginCheck
import rx.Observable

internal object ModuleInitializerInitLoginService1 : () -> Observable.Transformer<Unit, Unit> {
    override fun invoke(): Observable.Transformer<Unit, Unit> {
        return LoginCheck(LoginService.INVALID_FORCE_LOGIN, false, false, true)
    }
}
