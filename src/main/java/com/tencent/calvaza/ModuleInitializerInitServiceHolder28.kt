/*
 * Supplies the app service as AppServiceInterface through a no-argument function backed by
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.appservice.model.AppServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder28 : Lambda<AppServiceInterface>(0), Function0<AppServiceInterface> {
    override fun invoke(): AppServiceInterface {
        // The cast to AppService throws if the lookup returns another type.
        return WRKotlinService.of<AppService>(AppService::class.java) as AppService
    }
}
