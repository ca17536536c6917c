/*
 * Supplies the screen ad service as ScreenADServiceInterface through a no-argument function backed
 * by WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.screenadservice.model.ScreenADService
import com.tencent.calvaza.screenadservice.model.ScreenADServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder32 : Lambda<ScreenADServiceInterface>(0), Function0<ScreenADServiceInterface> {
    override fun invoke(): ScreenADServiceInterface {
        // The cast to ScreenADService throws if the lookup returns another type.
        return WRKotlinService.of<ScreenADService>(ScreenADService::class.java) as ScreenADService
    }
}
