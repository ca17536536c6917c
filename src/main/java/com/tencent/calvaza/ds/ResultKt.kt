/*
 * Runs a block while logging its name, arguments, result and elapsed time, then returns the result
 * unchanged. On failure it logs a warning and rethrows the same exception.
 */
@file:JvmName("ResultKt")

package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.atMost

inline fun <T> getResult(
        tag: String,
        name: String,
        vararg params: Any?,
        block: () -> T
): T {
    // Each argument is cut to 300 characters and the joined list to 600.
    logger.debug(tag, "$name: called ${if(loginStatusScopeNullable == null) "not login" else ""} ${params.joinToString {
        it?.toString()?.atMost(300) ?: "null"
    }.atMost(600)}")
    val startTime = CurrentTime()
    return try {
        val result = block()
        // Unit results are logged only in debugMode; byte arrays log only their size.
        if (result != Unit || debugMode) {
            logger.debug(tag, "$name: ${if(result !is Unit) if (result is ByteArray) "Bytes(${result.size}), " else "ret ${result.toString().atMost(1000)}," else ""}cost ${CurrentTime().minus(startTime).millTime()}")
        }
        result
    }catch (e: HearHttpException) {
        val error = e.error
        val cost = CurrentTime().minus(startTime).millTime()
        val url = e.url
        logger.warn(tag, "$name: http req failed, $error cost $cost, $url")
        throw e
    }catch (e: Throwable) {
        logger.warn(tag, "$name: run failed, cost ${CurrentTime().minus(startTime).millTime()}", e)
        throw e
    }
}
