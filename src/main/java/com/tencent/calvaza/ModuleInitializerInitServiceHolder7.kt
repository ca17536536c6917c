/*
 * Supplies the single review service as SingleReviewServiceInterface through a no-argument
 * function backed by WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder7 : Lambda<SingleReviewServiceInterface>(0), Function0<SingleReviewServiceInterface> {
    override fun invoke(): SingleReviewServiceInterface {
        // The cast to SingleReviewService throws if WRKotlinService.of returns anything else.
        return WRKotlinService.of<SingleReviewService>(SingleReviewService::class.java) as SingleReviewService
    }
}
