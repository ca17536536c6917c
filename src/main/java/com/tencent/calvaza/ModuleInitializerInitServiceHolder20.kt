/*
 * Supplies the official article service as OfficialArticleServiceInterface through a no-argument
 * function that builds it with WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder20 : Lambda<OfficialArticleServiceInterface>(0), Function0<OfficialArticleServiceInterface> {
    override fun invoke(): OfficialArticleServiceInterface {
        // The cast to OfficialArticleService throws if WRKotlinService.of returns anything else.
        return WRKotlinService.of<OfficialArticleService>(OfficialArticleService::class.java) as OfficialArticleService
    }
}
