/*
 * Collects configuration through DSL-marked setters and turns it into a DataSourceContextWrapper
 * when build is called. Some setters run their block at once and store the result (deviceId,
 * appVersion, application, settings, syncProvider). Others store the lambda itself for later use
 * (database, rnMethods, login, logout). build first runs startup, which reaches the child builder
 * passed to childBuilder, and then resolves each value. For application, dispatcher, client and
 * rnMethods, the child builder's value wins over this one's. A required value with no source goes
 * to initError, named after the field.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.application.PlatformApplication
import com.tencent.calvaza.ds.device.DeviceId
import com.tencent.calvaza.ds.device.SimpleDeviceId
import com.tencent.calvaza.ds.log.Logger
import com.tencent.calvaza.ds.rn.ReactNativeApi
import com.tencent.calvaza.ds.sync.SyncKeyActionProvider
import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlinx.coroutines.CoroutineScope

class DataSourceContextWrapperBuilder : DecorateContextBuilder() {

    /**
     * Kept as a factory and not invoked here, so no SqlDriver is needed while configuring.
     */
    private var databaseCreator: ((SqlDriver) -> Transacter)? = null
    var syncProvider: SyncKeyActionProvider? = null
    var networkChecker: (() -> Boolean)? = null
    private var logoutHandler: ((Long, Throwable?) -> Unit)? = null
    private var loginHandler: (suspend (CoroutineScope, Long) -> Unit)? = null
    var deviceId: DeviceId? = null
    var debugMode: Boolean = false
    var appVersion: String? = null
    var settings: Map<String, Boolean>? = null
    var logger: Logger? = null

    fun build(): DataSourceContext {
        // Runs the child builder's startup through DecorateContextBuilder before any of its values
        // are read below.
        startup()
        // Values from the child builder take precedence over the ones set here
        return DataSourceContextWrapper(
            application = builder?.application ?: this.application ?: initError("application"),
            logger = logger ?: initError("logger"),
            networkChecker = networkChecker ?: { true },
            databaseCreator = databaseCreator ?: initError("databaseCreator"),
            dispatcherWrapper = builder?.dispatcher ?: this.dispatcher ?: initError("dispatcher"),
            clientWrapper = builder?.clientWrapper ?: this.clientWrapper ?: initError("client"),
            syncProvider = syncProvider ?: initError("syncProvider"),
            loginHandler = loginHandler,
            logoutHandler = logoutHandler,
            debugMode = debugMode,
            deviceId = deviceId ?: initError("deviceId"),
            appVersion = appVersion ?: initError("appVersion"),
            rnMethods = builder?.rnMethods ?: this.rnMethods ?: initError("rnMethods"),
            settings = settings ?: emptyMap()
        )
    }

    /**
     * Must be called before build for the child's values and startup to take effect; a later call
     * replaces the earlier child.
     */
    fun childBuilder(builder: ContextBuilder) {
        this.builder = builder
    }

    @DataSourceDsl
    fun database(block: (driver: SqlDriver) -> Transacter) {
        databaseCreator = block
    }

    @DataSourceDsl
    fun deviceId(block: () -> String) {
        // The block runs once, right now; its string is wrapped in SimpleDeviceId and passed to
        // PlatformUtils.freezeSelf before being stored.
        deviceId = SimpleDeviceId(block()).apply { PlatformUtils.freezeSelf(this) }
    }

    @DataSourceDsl
    fun appVersion(block: () -> String) {
        appVersion = block()
    }

    @DataSourceDsl
    fun application(block: () -> PlatformApplication) {
        application = block()
    }

    @DataSourceDsl
    fun rnMethods(block: (List<ReactNativeApi<*>>) -> Unit) {
        rnMethods = block
    }

    @DataSourceDsl
    fun settings(block: () -> Map<String, Boolean>) {
        settings = block()
    }

    @DataSourceDsl
    fun login(handler: suspend (CoroutineScope, Long) -> Unit) {
        loginHandler = handler
    }

    @DataSourceDsl
    fun logout(handler: (Long, Throwable?) -> Unit) {
        logoutHandler = handler
    }

    @DataSourceDsl
    fun syncProvider(block: () -> SyncKeyActionProvider) {
        syncProvider = block()
    }
}
