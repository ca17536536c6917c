package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.coroutines.DataSourceScope
import com.tencent.calvaza.ds.coroutines.LoginStatusScope
import com.tencent.calvaza.ds.error.NeedLoginException
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.atMost
import io.ktor.client.HttpClient
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

/*
 * Property forms of the getters in DataSourceContextKt: the global scope, the scope of the
 * logged-in account and the parts of the initialised context.
 */

/**
 * The global scope: lives as long as the process, whoever is logged in.
 */
val dataSourceScope: CoroutineScope get() = DataSourceScope

/**
 * The scope of the logged-in account; throws NeedLoginException when nobody is logged in.
 */
val loginStatusScope: LoginStatusScope get() = DataSourceApplication.scope ?: throw NeedLoginException()

/**
 * The scope of the logged-in account, or null when nobody is logged in.
 */
val loginStatusScopeNullable: LoginStatusScope? get() = DataSourceApplication.scope

val debugMode: Boolean get() = DataSourceApplication.context.debugMode
val deviceId: String get() = DataSourceApplication.context.deviceId.value()
val appVersion get() = DataSourceApplication.context.appVersion
val platformApplication get() = DataSourceApplication.context.application
val downloadClient: HttpClient get() = DataSourceApplication.context.clientWrapper.downloadClient
val globalClient: HttpClient get() = DataSourceApplication.context.clientWrapper.globalClient
val reportClient: HttpClient get() = DataSourceApplication.context.clientWrapper.reportClient
val logger get() = DataSourceApplication.context.logger
val networkChecker: () -> Boolean get() = DataSourceApplication.context.networkChecker
val dispatcher get() = DataSourceApplication.context.dispatcherWrapper

/**
 * Runs block as a call of the service class: logs the call with its arguments (each cut to 300
 * characters, all to 600), the result (cut to 1000; byte arrays by size; Unit only in debug mode)
 * and the time taken, tagged with the class's simple name. Failures are logged and rethrown.
 * Inline, so a suspending block may suspend in a suspending caller.
 */
inline fun <T> KClass<*>.callS(name: String, vararg params: Any?, block: () -> T): T {
    val tag = simpleName ?: "DataSource"
    logger.debug(tag, "$name: called ${if (loginStatusScopeNullable == null) "not login" else ""} ${params.joinToString {
        it?.toString()?.atMost(300) ?: "null"
    }.atMost(600)}")
    val startTime = CurrentTime()
    return try {
        val result = block()
        if (result != Unit || debugMode) {
            logger.debug(tag, "$name: ${if (result !is Unit) if (result is ByteArray) "Bytes(${result.size}), " else "ret ${result.toString().atMost(1000)}," else ""}cost ${CurrentTime().minus(startTime).millTime()}")
        }
        result
    } catch (e: HearHttpException) {
        logger.warn(tag, "$name: http req failed, ${e.error} cost ${CurrentTime().minus(startTime).millTime()}, ${e.url}")
        throw e
    } catch (e: Throwable) {
        logger.warn(tag, "$name: run failed, cost ${CurrentTime().minus(startTime).millTime()}", e)
        throw e
    }
}
