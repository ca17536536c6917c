package com.tencent.calvaza.network.intercept

import com.alibaba.fastjson.JSONObject

/**
 * What [Interceptor.check] found: [result] true means the request is stopped locally and
 * [Interceptor.intercept] answers it instead; [resultInfo] carries the details (the block flags)
 * that end up in the error's JSON.
 */
class InterceptResult {
    @JvmField
    var result: Boolean = false
    var resultInfo: JSONObject? = null

    fun isResult(): Boolean = result

    val isResult: Boolean @JvmName("isResultValue") get() = result

    fun setResult(result: Boolean) {
        this.result = result
    }
}
