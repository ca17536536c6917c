/*
 * Supplies the offline service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineServiceInterface
import com.tencent.calvaza.offlineservice.model.OfflineService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder4 : Lambda<OfflineServiceInterface>(0), Function0<OfflineServiceInterface> {
    override fun invoke(): OfflineServiceInterface {
        // The cast to OfflineService throws if the returned object is not that type.
        return WRKotlinService.of<OfflineService>(OfflineService::class.java) as OfflineService
    }
}
