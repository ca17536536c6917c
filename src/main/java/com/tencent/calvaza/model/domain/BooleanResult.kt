/*
 * Wraps a byte flag, and isSuccess is true only when succ equals 1.
 */
package com.tencent.calvaza.model.domain

open class BooleanResult @JvmOverloads constructor(var succ: Byte = 0) {

    val isSuccess: Boolean
        get() = succ.toInt() == 1
}
