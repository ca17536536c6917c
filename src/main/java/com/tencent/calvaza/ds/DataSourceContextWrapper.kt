/*
 * Implements DataSourceContext as a plain class whose constructor receives every value.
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

/**
 * Each property is a constructor val that overrides DataSourceContext and stays fixed once the
 * object is built. Both session callbacks may be null, and the function-typed members are stored
 * as given, so their behaviour comes from whoever constructs the object.
 */
class DataSourceContextWrapper(
    override val application: PlatformApplication,
    override val logger: Logger,
    override val networkChecker: () -> Boolean,
    override val databaseCreator: (driver: SqlDriver) -> Transacter,
    override val dispatcherWrapper: DispatcherWrapper,
    override val clientWrapper: GlobalClientWrapper,
    override val syncProvider: SyncKeyActionProvider,
    override val loginHandler: (suspend (CoroutineScope, vid: Long) -> Unit)?,
    override val logoutHandler: ((Long, Throwable?) -> Unit)?,
    override val debugMode: Boolean,
    override val deviceId: DeviceId,
    override val appVersion: String,
    override val rnMethods: (List<ReactNativeApi<*>>) -> Unit,
    override val settings: Map<String, Boolean>
) : DataSourceContext
