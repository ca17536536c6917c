/*
 * Holds one bus reply; an err_code of zero counts as success and any other value as failure.
 */
package com.tencent.calvaza.wrbus

data class BusResponse(
    var err_code: Int = 0,
    var msg: String = ""
){
    fun isSuccess() = err_code == 0
}
