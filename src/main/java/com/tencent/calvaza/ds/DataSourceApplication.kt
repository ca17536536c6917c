/*
 * Holds the process-wide data source state: the installed context, an optional global LevelDB and
 * the scope of the current login. init installs the context once and may start a background job
 * that prepares the global database; getGlobalLevelDB waits on that job. login requires init and
 * the main process, prepares a per-vid database and swaps its scope into the single slot after
 * logging out the previous one. logout detaches the current scope atomically and waits for its job
 * to be cancelled, with a 3-second watchdog.
 */
package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.coroutines.DataSourceScope
import com.tencent.calvaza.ds.coroutines.LoginStatusScope
import com.tencent.calvaza.ds.coroutines.prepareGlobalLevelDb
import com.tencent.calvaza.ds.coroutines.prepareLevelDbAsync
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.rn.ReactNativeService
import com.tencent.calvaza.ds.utils.PlatformUtils

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
object DataSourceApplication {
    private val contextRef = atomic<DataSourceContext>(EmptyDataSourceContext)

    private val loginStatusScopeRef = atomic<LoginStatusScope?>(null)
    private val globalLevelDBRef = atomic<DataSourceLevelDB?>(null)
    private val globalLevelDBPrepareJob = atomic<Job?>(null)

    internal val isMainProgress = atomic(true)
    internal val context: DataSourceContext get() = contextRef.value
    /**
     * Returns the ready database at once; otherwise suspends on the prepare job, and falls to
     * initError when init never started one.
     */
    suspend fun getGlobalLevelDB(): DataSourceLevelDB {
        return globalLevelDBRef.value ?: globalLevelDBPrepareJob.value?.let {
            it.join()
            globalLevelDBRef.value
                    ?: throw DataSourceException(10007,
                            "global db prepare job end, but no db ref")
        } ?: initError("application")
    }
    internal val scope: LoginStatusScope? get() = loginStatusScopeRef.value

    fun init(context: DataSourceContext, createGlobalDb: Boolean): Boolean {
        // The swap succeeds only while the empty context is installed, so only the first init
        // registers RN methods and starts the database job; later calls return false and change
        // nothing.
        return contextRef.compareAndSet(EmptyDataSourceContext, context)
                .also { contextEmpty ->
                    logger.info(TAG, "init: $contextEmpty, debug=${context.debugMode}")
                    if (contextEmpty) {
                        ReactNativeService.register(context.rnMethods)
                        if (createGlobalDb) {
                            val process = PlatformUtils.processType(context.application)
                            val main = process == "main"
                            logger.info(TAG, "init: process=$process $main")
                            isMainProgress.value = main
                            globalLevelDBPrepareJob.value = dataSourceScope.launch(PlatformUtils.dsMainDispatcher) {
                                // The main process gets a null name; any other process passes its
                                // own process type, e.g. a "push" process passes "push".
                                globalLevelDBRef.value = prepareGlobalLevelDb(if (main) null else process)
                            }
                        }
                    }
                }
    }

    fun isInit(): Boolean {
        return contextRef.value != EmptyDataSourceContext
    }

    suspend fun login(loginStatus: LoginStatus): LoginStatusScope {
        logger.info(TAG, "login: start")
        if (!isInit()) {
            throw DataSourceException(10001, "should be init first")
        }
        if (!isMainProgress.value) {
            throw DataSourceException(10026,
                    "login should only be called at main process, but current is " +
                            PlatformUtils.processType(context.application))
        }
        var oldScope = loginStatusScopeRef.value
        logger.info(TAG, "login: last login vid=${oldScope?.vid}")
        oldScope?.let {
            // Logging in again with the same vid returns the existing scope without preparing a
            // database or rerunning the login handler.
            if (it.vid == loginStatus.vid) {
                logger.info(TAG, "login: vid=${loginStatus.vid} equals, just ignore")
                return it
            }
        }
        logger.debug(TAG, "login: start create scope")
        val levelDb = prepareLevelDbAsync(loginStatus.vid).await()
        val newScope = LoginStatusScope(loginStatus, levelDb, context.logoutHandler)
        // Keep logging out until the new scope can be installed into an empty slot
        do {
            logger.debug(TAG, "login: try logout last")
            logout()
        } while (!loginStatusScopeRef.compareAndSet(null, newScope))

        logger.debug(TAG, "login: create setup job")
        val setupJob = context.loginHandler?.let {
            newScope.launch {
                it.invoke(newScope, loginStatus.vid)
            }
        }
        logger.info(TAG, "login: setup, vid=${loginStatus.vid}")
        // login only returns after the login handler, run inside the new scope, has finished.
        setupJob?.join()
        logger.info(TAG, "login: over, vid=${loginStatus.vid}")
        return newScope
    }

    suspend fun logout() {
        var lastScope: LoginStatusScope?
        do {
            // Reading and swapping to null in a loop hands each scope to exactly one caller; a
            // concurrent logout reads null and does nothing.
            lastScope = loginStatusScopeRef.value
        } while (!loginStatusScopeRef.compareAndSet(lastScope, null))
        lastScope?.let { loginStatusScope ->
            logger.info(TAG, "logout: vid=${loginStatusScope.vid}")
            val canceledJob = DataSourceScope.launch {
                loginStatusScope.job.cancelAndJoin()
            }
            // Watchdog: complain (or fail in debug mode) if cancellation takes longer than 3s
            DataSourceScope.launch {
                delay(3_000)
                // Returns quietly when cancellation finished within the 3 seconds.
                if (!canceledJob.isActive) {
                    return@launch
                }
                logger.warn(TAG, "logout: not end after ${3}s")
                if (context.debugMode) {
                    throw DataSourceException(10007,
                            "logout not end after ${3}s, maybe wrong")
                } else {
                    // Cancelling the wrapper job lets the join below return even if the scope's
                    // job is still winding down.
                    canceledJob.cancel()
                }
            }
            canceledJob.join()
        }
    }

    private const val TAG = "DataSourceApplication"
}
