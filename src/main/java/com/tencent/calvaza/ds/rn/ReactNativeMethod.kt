/*
 * Wraps a named suspend action as a fire-and-forget React Native API with no result. call logs the
 * request and launches invoke in a scope chosen by needLoginState, and invoke runs the action and
 * logs any failure instead of rethrowing it.
 */
package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.json.simpleStringForPrint

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class ReactNativeMethod(
    val name: String,
    private val needLoginState: Boolean,
    val action: suspend (param: JsonObject) -> Unit
) : ReactNativeApi<Unit> {

    fun call(param: JsonObject) {
        logger.info(
            "ReactNativeApi",
            "call: ReactNativeMethod $name $needLoginState ${param.simpleStringForPrint()}"
        )
        // Login-bound calls use loginStatusScope, and all others use ReactNativeService.rnScope.
        val scope = if (needLoginState) {
            loginStatusScope
        } else {
            ReactNativeService.rnScope
        }
        scope.launch {
            invoke(param)
        }
    }

    override suspend fun invoke(param: JsonObject) {
        try {
            action.invoke(param)
        } catch (e: Throwable) {
            logger.warn("ReactNativeApi", "invoke: $name failed", e)
        }
    }
}
