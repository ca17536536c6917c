/*
 * Supplies the store service as StoreServiceInterface through a no-argument function backed by
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder34 : Lambda<StoreServiceInterface>(0), Function0<StoreServiceInterface> {
    override fun invoke(): StoreServiceInterface {
        // The cast to StoreService throws if the returned object is not that type.
        return WRKotlinService.of<StoreService>(StoreService::class.java) as StoreService
    }
}
