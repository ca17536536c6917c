/*
 * Supplies the MP list service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.mplistservice.model.MPListService
import com.tencent.calvaza.mplistservice.model.MPListServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder29 : Lambda<MPListServiceInterface>(0), Function0<MPListServiceInterface> {
    override fun invoke(): MPListServiceInterface {
        // The result is cast to MPListService and returned as MPListServiceInterface.
        return WRKotlinService.of<MPListService>(MPListService::class.java) as MPListService
    }
}
