/*
 * Declares the fixed set of services and settings that the data source layer is configured with,
 * covering platform, logging, storage, networking, sync, session callbacks and app identity.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.application.PlatformApplication
import com.tencent.calvaza.ds.concurrent.DispatcherWrapper
import com.tencent.calvaza.ds.device.DeviceId
import com.tencent.calvaza.ds.log.Logger
import com.tencent.calvaza.ds.remote.GlobalClientWrapper
import com.tencent.calvaza.ds.rn.ReactNativeApi
import com.tencent.calvaza.ds.sync.SyncKeyActionProvider

import kotlinx.coroutines.CoroutineScope

interface DataSourceContext {
    val application: PlatformApplication
    val logger: Logger
    val networkChecker: (() -> Boolean)
    /**
     * Turns a SqlDriver into a SQLDelight Transacter, so the host decides how the database object
     * is built.
     */
    val databaseCreator: ((driver: SqlDriver) -> Transacter)
    val dispatcherWrapper: DispatcherWrapper
    val clientWrapper: GlobalClientWrapper
    val syncProvider: SyncKeyActionProvider
    /**
     * Nullable, so an implementation can leave out the login callback; the logout callback below
     * is optional in the same way.
     */
    val loginHandler: (suspend (CoroutineScope, vid: Long) -> Unit)?
    val logoutHandler: ((Long, Throwable?) -> Unit)?
    val debugMode: Boolean
    val deviceId: DeviceId
    val appVersion: String
    val rnMethods: ((List<ReactNativeApi<*>>) -> Unit)
    val settings: Map<String, Boolean>
}
