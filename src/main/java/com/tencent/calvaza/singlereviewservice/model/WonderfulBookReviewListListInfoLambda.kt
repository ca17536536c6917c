/*
 * Maps any string to an empty string, ignoring its input.
 */
package com.tencent.calvaza.singlereviewservice.model

private object WonderfulBookReviewListListInfoLambda : (String) -> String {
    override fun invoke(it: String): String {
        return ""
    }
}
