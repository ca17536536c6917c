/*
 * Extends BooleanResult with a seq integer that defaults to zero.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class SubscribeResult : BooleanResult() {
    var seq :Int = 0
}
