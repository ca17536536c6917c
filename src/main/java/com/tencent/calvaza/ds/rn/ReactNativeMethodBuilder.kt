/*
 * Collects a method's login-state flag and action block, then builds a ReactNativeMethod from them
 * with the name it was created with. block must be called before build.
 */
package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.error.DataSourceException

import kotlinx.serialization.json.JsonObject

class ReactNativeMethodBuilder(private val name: String) {

    private var caller: (suspend (param: JsonObject) -> Unit)? = null

    /**
     * Defaults to true, so built methods run in the login-status scope unless this is set to
     * false.
     */
    var needLoginState = true

    @ReactNativeMethodDsl
    fun block(block: suspend (param: JsonObject) -> Unit) {
        caller = block
    }

    fun build(): ReactNativeMethod {
        val caller = caller ?: throw DataSourceException(
            10001,
            "ReactNativeMethodBuilder must init caller"
        )
        return ReactNativeMethod(name, needLoginState, caller)
    }
}
