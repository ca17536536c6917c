/*
 * Lets every review through, including null, so it removes nothing.
 */
package com.tencent.calvaza.review.model

import rx.functions.Func1

internal object ReviewDeleteFilter : Func1<ReviewWithExtra, Boolean>{
    override fun call(t: ReviewWithExtra?): Boolean {
        return true
    }

}
