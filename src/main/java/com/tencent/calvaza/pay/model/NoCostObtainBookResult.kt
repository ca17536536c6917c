/*
 * Extends BooleanResult with remainCount, an integer that defaults to zero.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class NoCostObtainBookResult : BooleanResult(){
    var remainCount : Int = 0
}
