/*
 * Passes a read-only header map to WRKotlinService.REQUEST_INFO_INTERCEPTOR.adRequestInfoHeader
 * and returns nothing.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService

internal object ModuleInitializerInitImgLoader9 : (Map<String, String>) -> Unit {
    override fun invoke(header : Map<String, String>) {
        WRKotlinService.REQUEST_INFO_INTERCEPTOR.adRequestInfoHeader(header)
    }
}
