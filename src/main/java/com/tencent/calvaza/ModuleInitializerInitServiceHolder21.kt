/*
 * Supplies the user review list service through a no-argument function that asks
 * WRKotlinService.of for it by class.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.userreviewlistservice.model.UserReviewListService
import com.tencent.calvaza.userreviewlistservice.model.UserReviewListServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder21 : Lambda<UserReviewListServiceInterface>(0), Function0<UserReviewListServiceInterface> {
    override fun invoke(): UserReviewListServiceInterface {
        // The cast to UserReviewListService throws if the returned object is not that type.
        return WRKotlinService.of<UserReviewListService>(UserReviewListService::class.java) as UserReviewListService
    }
}
