/*
 * Supplies the store search service as StoreSearchServiceInterface, which is declared in another
 * package, through a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.model.StoreSearchService
import com.tencent.calvaza.storesearchservice.model.StoreSearchServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder33 : Lambda<StoreSearchServiceInterface>(0), Function0<StoreSearchServiceInterface> {
    override fun invoke(): StoreSearchServiceInterface {
        // The concrete StoreSearchService comes from WRKotlinService.of, and a failed cast throws.
        return WRKotlinService.of<StoreSearchService>(StoreSearchService::class.java) as StoreSearchService
    }
}
