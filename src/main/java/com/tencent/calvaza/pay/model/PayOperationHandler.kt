/*
 * Routes a PayOperation to a callback chosen by its integer operation code, with optional shared
 * before and after callbacks around it. Callers register or replace callbacks through the add
 * methods, and the extend methods wrap whatever callback is registered at that moment. Each of
 * these methods returns the handler, so calls can be chained. handle runs before, then the code's
 * callback or else the default one, then after.
 */
package com.tencent.calvaza.pay.model

import android.util.SparseArray

import java.util.HashMap

class PayOperationHandler {

    companion object{
        private val TAG = PayOperationHandler::class.java.simpleName
    }

    /**
     * Maps an operation code to its callback; a later put for the same code replaces the earlier
     * one, and 20 is only an initial capacity.
     */
    private val handleFunArray = SparseArray<(PayOperation) -> Unit>(20)
    /**
     * Holds the shared callbacks under the keys before, after and default.
     */
    private val handleFunHashMap = HashMap<String, (PayOperation) -> Unit>()

    fun addHandleFun(i: Int, function:(PayOperation) -> Unit):PayOperationHandler {
        handleFunArray.put(i, function)
        return this
    }

    fun addHandleFun(targets:Array<Int>, function:(PayOperation) -> Unit):PayOperationHandler {
        targets.forEach {
            handleFunArray.put(it, function)
        }
        return this
    }

    fun addBeforeFun(function:(PayOperation) -> Unit):PayOperationHandler {
        handleFunHashMap["before"] = function
        return this
    }

    fun addAfterFun(function:(PayOperation) -> Unit):PayOperationHandler {
        handleFunHashMap["after"] = function
        return this
    }

    fun addDefaultFun(function:(PayOperation) -> Unit):PayOperationHandler {
        handleFunHashMap["default"] = function
        return this
    }

    fun extendHandleFun(
            i: Int,
            functionBefore:(PayOperation) -> Unit = {},
            functionAfter:(PayOperation) -> Unit = {},
    ):PayOperationHandler {
        // The wrapper captures the callback present at this moment, so extending twice nests:
        // B1/A1 then B2/A2 runs B2, B1, the original, A1, A2; with nothing registered, only the
        // new pair runs.
        val existFun = handleFunArray[i]

        handleFunArray.put(i, {
            functionBefore(it)
            existFun?.invoke(it)
            functionAfter(it)
        })
        return this
    }

    fun extendHandleFun(
            targets:Array<Int>,
            functionBefore:(PayOperation) -> Unit = {},
            functionAfter:(PayOperation) -> Unit = {},
    ):PayOperationHandler {
        targets.forEach {
            // Captured separately for each code, so each target wraps its own previous callback.
            val existFun = handleFunArray[it]

            handleFunArray.put(it, {
                functionBefore(it)
                existFun?.invoke(it)
                functionAfter(it)
            })
        }
        return this
    }

    fun extendBeforeFun(
            functionBefore:(PayOperation) -> Unit = {},
            functionAfter:(PayOperation) -> Unit = {},
    ):PayOperationHandler {
        // Wraps the shared before callback with the same nesting as the per-code extension.
        val existFun = handleFunHashMap["before"]

        handleFunHashMap["before"] = {
            functionBefore(it)
            existFun?.invoke(it)
            functionAfter(it)
        }
        return this
    }

    fun extendAfterFun(
            functionBefore:(PayOperation) -> Unit = {},
            functionAfter:(PayOperation) -> Unit = {}
    ):PayOperationHandler {
        val existFun = handleFunHashMap["after"]

        handleFunHashMap["after"] = {
            functionBefore(it)
            existFun?.invoke(it)
            functionAfter(it)
        }
        return this
    }

    fun extendDefaultFun(
            functionBefore:(PayOperation) -> Unit = {},
            functionAfter:(PayOperation) -> Unit = {},
    ):PayOperationHandler {
        val existFun = handleFunHashMap["default"]
        handleFunHashMap["default"] = {
            functionBefore(it)
            existFun?.invoke(it)
            functionAfter(it)
        }
        return this
    }

    //根据payOperation操作model
    fun handle(payOperation: PayOperation) {
        // 前置方法
        handleFunHashMap["before"]?.invoke(payOperation)

        // 业务方法
        val function = handleFunArray[payOperation.operation, {
            // SparseArray.get returns this fallback when the code has no entry; it runs default if
            // one is set, otherwise nothing.
            handleFunHashMap["default"]?.invoke(payOperation)
        }]
        function.invoke(payOperation)

        // 后置方法
        handleFunHashMap["after"]?.invoke(payOperation)
    }

}
