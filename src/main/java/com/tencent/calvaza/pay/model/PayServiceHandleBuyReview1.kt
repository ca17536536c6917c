/*
 * After a lecture purchase returns its balance, builds a success operation. The price is taken
 * from the bought review, and the balance is stored under the LECTURE_MYZY client-data key.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewHelper

import rx.functions.Func1

internal class PayServiceHandleBuyReview1 (private val review: Review):
    Func1<LectureBalance, PayOperation> {
    override fun call(result: LectureBalance): PayOperation {
        val clientData: HashMap<String, Any> = HashMap<String, Any>()
        clientData.put("LECTURE_MYZY", result)
        return PayOperation.createSuccessOperation(ReviewHelper.getReviewPrice(review), clientData)
    }
}
