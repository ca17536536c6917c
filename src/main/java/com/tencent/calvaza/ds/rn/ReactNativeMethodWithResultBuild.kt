package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.error.DataSourceException
import kotlinx.serialization.json.JsonObject

class ReactNativeMethodWithResultBuild(private val name: String) {

    var reuse: Boolean = false
    var needLoginState = true
    var cancelable: Boolean = true

    private var caller: (suspend (JsonObject) -> Any)? = null

    @ReactNativeMethodDsl
    fun block(block: suspend (JsonObject) -> Any) {
        this.caller = block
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
            caller = caller ?: throw DataSourceException(
                10001,
                message = "ReactNativeMethodWithResult must init caller",
            ),
        )
    }
}
