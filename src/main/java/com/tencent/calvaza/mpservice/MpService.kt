/*
 * Wraps a BaseMpService implementation so that its calls are delegated, and exposes the result as
 * a CalvaZaKotlinService that also satisfies MpServiceInterface.
 */
package com.tencent.calvaza.mpservice

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import rx.Observable

class MpService(private val impl: BaseMpService) : BaseMpService by impl, CalvaZaKotlinService(), MpServiceInterface {

    /**
     * This single override serves the identical signature declared in both interfaces and forwards
     * straight to impl.
     */
    override fun AddMpReview(bookId: String, content: String, range: String, type: Int, bookVersion: Int, isPrivate: Int, friendship: Int, refMpInfo: RefMpInfo, abs: String): Observable<Review> {
        return impl.AddMpReview(bookId, content, range, type, bookVersion, isPrivate, friendship, refMpInfo, abs)
    }
}
