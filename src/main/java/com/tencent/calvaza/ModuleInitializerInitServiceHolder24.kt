/*
 * Supplies the KOL review service as KOLReviewServiceInterface through a no-argument function
 * backed by WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.kolreviewservice.model.KOLReviewService
import com.tencent.calvaza.kolreviewservice.model.KOLReviewServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder24 : Lambda<KOLReviewServiceInterface>(0), Function0<KOLReviewServiceInterface> {
    override fun invoke(): KOLReviewServiceInterface {
        // The cast to KOLReviewService throws if WRKotlinService.of returns another type.
        return WRKotlinService.of<KOLReviewService>(KOLReviewService::class.java) as KOLReviewService
    }
}
