/*
 * Lets only successful delete results through. A null result throws instead of being filtered out.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.functions.Func1

internal object DeleteReviewSuccessFilter : Func1<BooleanResult?, Boolean> {
    override fun call(t: BooleanResult?): Boolean {
        return t!!.isSuccess
    }
}
