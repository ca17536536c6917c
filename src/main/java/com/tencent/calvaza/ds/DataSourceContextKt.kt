/*
 * Provides the top-level DSL that configures the data source and starts a login session, plus
 * accessors that read the configured state. context applies the caller's block to a
 * DataSourceContextWrapperBuilder and passes the built wrapper to DataSourceApplication.init. The
 * builder extensions each store a built sub-wrapper or a value on their builder. login fills a
 * LoginStatusWrapperBuilder the same way and hands it to DataSourceApplication.login. The getters
 * read DataSourceApplication.context or its scope on every call, so context must have been set
 * before they are used.
 */
@file:JvmName("DataSourceContextKt")

package com.tencent.calvaza.ds

import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.concurrent.DispatcherWrapperBuilder
import com.tencent.calvaza.ds.coroutines.DataSourceScope
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.error.NeedLoginException
import com.tencent.calvaza.ds.log.LoggerWrapperBuilder
import com.tencent.calvaza.ds.remote.GlobalClientWrapperBuilder

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Always throws DataSourceException 10001, naming the missing item; the type parameter lets a call
 * stand wherever a value of any type is expected.
 */
fun <T> initError(name: String): T {
    throw DataSourceException(
        10001,
        "$name should be init first"
    )
}

/**
 * 初始化上下文
 */
@DataSourceDsl
fun context(
    block: DataSourceContextWrapperBuilder.() -> Unit
): Boolean {
    val builder = DataSourceContextWrapperBuilder().apply(block)
    // startup runs only after init returns true; otherwise nothing is started and false is
    // returned.
    if (DataSourceApplication.init(builder.build(), true)) {
        builder.startup()
        return true
    }
    return false
}

@DataSourceDsl
fun DataSourceContextWrapperBuilder.dispatcher(
    block: DispatcherWrapperBuilder.() -> Unit
) {
    dispatcher = DispatcherWrapperBuilder().apply(block).build()
}

@DataSourceDsl
fun DataSourceContextWrapperBuilder.client(
    block: GlobalClientWrapperBuilder.() -> Unit
) {
    clientWrapper = GlobalClientWrapperBuilder().apply(block).build()
}

@DataSourceDsl
fun DataSourceContextWrapperBuilder.logger(
    block: LoggerWrapperBuilder.() -> Unit
) {
    logger = LoggerWrapperBuilder().apply(block).build()
}

/**
 * 登录
 */
@DataSourceDsl
suspend inline fun login(
    vid: Long,
    block: LoginStatusWrapperBuilder.() -> Unit
): CoroutineScope = DataSourceApplication.login(LoginStatusWrapperBuilder(vid).apply(block).build())

/**
 * The block is called at once with the builder's vid, so the driver is created for that user when
 * this runs.
 */
@DataSourceDsl
fun LoginStatusWrapperBuilder.driver(
    block: (vid: Long) -> SqlDriver
) {
    driver = block(vid)
}

@DataSourceDsl
fun LoginStatusWrapperBuilder.client(
    block: (vid: Long) -> HttpClient
) {
    client = block(vid)
}

@DataSourceDsl
fun LoginStatusWrapperBuilder.syncClient(
    block: (vid: Long) -> HttpClient
) {
    syncClient = block(vid)
}

@DataSourceDsl
fun DataSourceContextWrapperBuilder.network(
    block: (() -> Boolean)
) {
    networkChecker = block
}

/**
 * 在登陆态作用域下执行
 */
suspend fun <R> withLoginContext(block: suspend () -> R): R = withContext(getLoginStatusScope().coroutineContext) { block() }

fun getDataSourceScope(): CoroutineScope = DataSourceScope
/**
 * Turns a missing login scope into NeedLoginException, so work that needs a session fails at once;
 * use the nullable variant to test for a session.
 */
fun getLoginStatusScope(): CoroutineScope = getLoginStatusScopeNullable() ?: throw NeedLoginException()
fun getLoginStatusScopeNullable(): CoroutineScope? = DataSourceApplication.scope
fun getDebugMode() = DataSourceApplication.context.debugMode
fun getDeviceId() = DataSourceApplication.context.deviceId.value()
fun getAppVersion() = DataSourceApplication.context.appVersion
fun getPlatformApplication() = DataSourceApplication.context.application
fun getDownloadClient(): HttpClient = DataSourceApplication.context.clientWrapper.downloadClient
fun getGlobalClient(): HttpClient = DataSourceApplication.context.clientWrapper.globalClient
fun getReportClient(): HttpClient = DataSourceApplication.context.clientWrapper.reportClient
fun getLogger() = DataSourceApplication.context.logger
fun getNetworkChecker(): (() -> Boolean) = DataSourceApplication.context.networkChecker
fun getDispatcher() = DataSourceApplication.context.dispatcherWrapper
fun isMainProcess() = DataSourceApplication.isMainProgress.value
fun getSettings() = DataSourceApplication.context.settings
