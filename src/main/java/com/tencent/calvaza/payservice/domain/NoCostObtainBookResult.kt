/*
 * Boolean result extended with a remainCount integer, zero unless set.
 */
package com.tencent.calvaza.payservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class NoCostObtainBookResult: BooleanResult() {
    var remainCount:Int = 0
}
