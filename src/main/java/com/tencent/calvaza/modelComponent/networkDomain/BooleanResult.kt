/*
 * Result holding a succ byte; isSuccess holds only when it equals 1.
 */
package com.tencent.calvaza.modelComponent.networkDomain

open class BooleanResult(var succ: Byte = 0) {

    val isSuccess: Boolean
        get() = succ.toInt() == 1
}
