/*
 * Adds a self-typed otherType link so one progress record can nest another, and toString recurses
 * into it.
 */
package com.tencent.calvaza.reportservice.domain

class BookProgressInfoWithReadingDataAndOtherType : BookProgressInfoWithReadingData() {
    var otherType: BookProgressInfoWithReadingDataAndOtherType? = null

    override fun toString(): String =
            "BookProgressInfoWithReadingDataAndOtherType(otherType=$otherType, super=${super.toString()})"

}
