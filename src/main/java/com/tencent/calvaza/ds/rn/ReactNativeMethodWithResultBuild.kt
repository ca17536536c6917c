package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.error.DataSourceException
import kotlinx.serialization.json.JsonObject

class ReactNativeMethodWithResultBuild(private val name: String) {

    var reuse: Boolean = false
    var needLoginState = true
    var cancelable: Boolean = true

    private var caller: (suspend (JsonObject) -> Any?)? = null

    @ReactNativeMethodDsl
    fun block(block: suspend (JsonObject) -> Any) {
        this.caller = block
    }

    /**
     * Typed form, e.g. block<JsonObject, List<Any>> { obj -> ... }: the JSON parameter is handed
     * to the block as T and its result (which may be null) is what the method answers.
     */
    @ReactNativeMethodDsl
    @JvmName("blockTyped")
    @Suppress("UNCHECKED_CAST")
    fun <T, R> block(block: suspend (T) -> R) {
        this.caller = { param -> block(param as T) }
    }

    /**
     * Throws DataSourceException 10001 if block was never called; otherwise the three flags pass
     * through with their current values.
     */
    fun build(): ReactNativeMethodWithResult {
        return ReactNativeMethodWithResult(
            name = name,
            needLoginState = needLoginState,
            reuse = reuse,
            cancelable = cancelable,
            action = caller ?: throw DataSourceException(
                10001,
                message = "ReactNativeMethodWithResult must init caller",
            ),
        )
    }
}
