/*
 * Supplies the review list service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListServiceInterface
import com.tencent.calvaza.review.model.ReviewListService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder8 : Lambda<ReviewListServiceInterface>(0), Function0<ReviewListServiceInterface> {
    override fun invoke(): ReviewListServiceInterface {
        // The result is cast to ReviewListService and returned as ReviewListServiceInterface.
        return WRKotlinService.of<ReviewListService>(ReviewListService::class.java) as ReviewListService
    }
}
