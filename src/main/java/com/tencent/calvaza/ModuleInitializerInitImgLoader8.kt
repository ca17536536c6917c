package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService

internal object ModuleInitializerInitImgLoader8 : (Map<String, String>) -> Unit {
    override fun invoke(header : Map<String, String>) {
        // Passes the header map to the shared login-state interceptor.
        WRKotlinService.LOGIN_STATE_INTERCEPTOR.addLoginStateHeader(header)
    }
}
