/*
 * Provides a DataSourceContext whose optional members have working defaults: network always
 * reported available, an EmptyLogger, no login or logout handlers, and debug off. Every required
 * member is lazy and calls initError with its name on first read.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.application.PlatformApplication
import com.tencent.calvaza.ds.concurrent.DispatcherWrapper
import com.tencent.calvaza.ds.device.DeviceId
import com.tencent.calvaza.ds.log.EmptyLogger
import com.tencent.calvaza.ds.log.Logger
import com.tencent.calvaza.ds.remote.GlobalClientWrapper
import com.tencent.calvaza.ds.rn.ReactNativeApi
import com.tencent.calvaza.ds.sync.SyncKeyActionProvider
import kotlinx.coroutines.CoroutineScope

object EmptyDataSourceContext : DataSourceContext {
    /**
     * Lazy delegation keeps initError from running when the object is created; it runs only if
     * this member is actually read, so code touching just the defaults below still works.
     */
    override val application: PlatformApplication by lazy { initError("application") }
    override val clientWrapper: GlobalClientWrapper by lazy { initError("clientWrapper") }
    override val dispatcherWrapper: DispatcherWrapper by lazy { initError("dispatcherWrapper") }
    override val databaseCreator: (SqlDriver) -> Transacter by lazy { initError("databaseCreator") }
    /**
     * This is the same fallback that build() uses when no checker is set.
     */
    override val networkChecker: () -> Boolean = { true }
    override val logger: Logger = EmptyLogger()
    override val logoutHandler: ((Long, Throwable?) -> Unit)? = null
    override val loginHandler: (suspend (CoroutineScope, Long) -> Unit)? = null
    override val syncProvider: SyncKeyActionProvider by lazy { initError("syncProvider") }
    override val debugMode: Boolean = false
    override val deviceId: DeviceId by lazy { initError("deviceId") }
    override val appVersion: String by lazy { initError("appVersion") }
    override val rnMethods: ((List<ReactNativeApi<*>>) -> Unit) by lazy { initError("rnMethod") }
    override val settings: Map<String, Boolean> by lazy { initError("settings") }
}
