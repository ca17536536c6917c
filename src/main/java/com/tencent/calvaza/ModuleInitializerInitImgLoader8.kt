/*
 * Passes the caller's mutable header map to
 * WRKotlinService.LOGIN_STATE_INTERCEPTOR.addLoginStateHeader and returns nothing.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService

internal object ModuleInitializerInitImgLoader8 : (MutableMap<String, String>) -> Unit {
    override fun invoke(header : MutableMap<String, String>) {
        WRKotlinService.LOGIN_STATE_INTERCEPTOR.addLoginStateHeader(header)
    }
}
