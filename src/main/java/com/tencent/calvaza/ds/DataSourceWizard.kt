/*
 * Sets up and runs an Android data-source layer. init builds a context with a device id, logger,
 * network check, database and per-type HTTP clients, and starts it. If an account is already
 * logged in, init also starts an asynchronous login on dsMainDispatcher. Each login (launch)
 * builds a per-vid wrapper with its own SQLite driver and intercepted HTTP clients, passes it to
 * DataSourceApplication.login, and then tries post-login preparation. Preparation waits for
 * markReadyForPrepare and runs at most once, and suspendLaunch and blockingLaunch reuse an active
 * login job or a matching scope before starting a new login.
 */
package com.tencent.calvaza.ds

import android.app.Application
import android.util.Log

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.component.network.NetworkConnectivity
import com.tencent.calvaza.ds.application.PlatformApplicationBuilder
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.audio.PlayerBusType
import com.tencent.calvaza.ds.audio.PlayerTracingReporter
import com.tencent.calvaza.ds.book.BookService
import com.tencent.calvaza.ds.book.WRReaderApi
import com.tencent.calvaza.ds.concurrent.AndroidExecutorDispatcherWrapperBuilder
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.db.CombineReadDatabase
import com.tencent.calvaza.ds.db.CalvaZaDataSourceSQLiteHelper
import com.tencent.calvaza.ds.device.DeviceId
import com.tencent.calvaza.ds.log.LoggerWrapperBuilder
import com.tencent.calvaza.ds.network.ParseStateNetworkChangedWatcher
import com.tencent.calvaza.ds.player.DataSourcePlayerStatusCallback
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.remote.AndroidGlobalClientBuilder
import com.tencent.calvaza.ds.remote.DataSourceHostInterceptor
import com.tencent.calvaza.ds.remote.GlobalClientType
import com.tencent.calvaza.ds.remote.LoginStatusHttpClientBuilder
import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.ds.remote.ReadHttpErrorHandler
import com.tencent.calvaza.ds.remote.ReadJsonObjectLocalization
import com.tencent.calvaza.ds.remote.RequestCostFeature
import com.tencent.calvaza.ds.remote.engine.OkHttp
import com.tencent.calvaza.ds.remote.parseKtorClient
import com.tencent.calvaza.ds.remote.parseSyncKtorClient
import com.tencent.calvaza.ds.sync.ReadSyncKeyActionProvider
import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.feature.FeaturePTRCanReport
import com.tencent.calvaza.feature.FeaturePTRRecordCount
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.sqlite.driver.MoaiDriver
import com.tencent.calvaza.util.WRLog

import io.ktor.client.HttpClient

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import moai.feature.Features

object DataSourceWizard {
    private const val TAG = "DataSourceWizard"

    /**
     * Set by markReadyForPrepare. While it is false, innerPrepare returns before touching
     * isPreparedRef, so a later prepare() or login can still run preparation.
     */
    @Volatile
    private var isReadyForPrepared = false

    /**
     * Latched true the first time the two refresh jobs are launched; nothing here resets it.
     */
    @Volatile
    private var isRefresh = false
    /**
     * One shared instance that is placed first in the login client chain and in each of the three
     * global clients.
     */
    private val HOST_INTERCEPTOR = DataSourceHostInterceptor()

    /**
     * Bound only when the connectivity check in the network lambda finds no connection; its
     * networkState then decides that lambda's result.
     */
    private val watcher: ParseStateNetworkChangedWatcher = ParseStateNetworkChangedWatcher()

    /**
     * The login started by init for an account that already exists; both launch variants await it
     * while it is active instead of starting a second login.
     */
    @Volatile
    private var loginJob: Deferred<CoroutineScope>? = null

    /**
     * compareAndSet lets exactly one innerPrepare call get past, even if a login and prepare()
     * race; it is never reset here.
     */
    private val isPreparedRef = AtomicBoolean(false)

    /**
     * Builds the login-status wrapper for one vid, logs in, and then attempts preparation in the
     * scope that login returns.
     */
    private suspend fun launch(vid: Long): CoroutineScope {
        val dataSourceApplication = DataSourceApplication
        val wrapper = LoginStatusWrapperBuilder(vid).apply {
            // The SQLite helper is constructed with the vid's decimal string, e.g. vid 12345 gives
            // "12345". An unparsable vid that became 0 gets "0".
            val driver = MoaiDriver(
                CalvaZaDataSourceSQLiteHelper(this.vid.toString())
            )
            this.driver = driver
            val localization = ReadJsonObjectLocalization
            val httpClientBuilder = LoginStatusHttpClientBuilder().apply {
                errorHandler = ReadHttpErrorHandler
            }
            // The async and sync Ktor clients below both wrap this one OkHttp client, so they
            // share this interceptor chain in this order, with the host interceptor first and the
            // response interceptor last.
            val client = Networks.newHttpClientWithIntercept(
                HOST_INTERCEPTOR,
                WRKotlinService.LOGIN_STATE_INTERCEPTOR,
                WRKotlinService.VERIFY_ACCOUNT_INTERCEPTOR,
                WRKotlinService.REQUEST_INFO_INTERCEPTOR,
                WRKotlinService.OVER_FREQ_INTERCEPTOR,
                WRKotlinService.RESPONSE_INTERCEPTOR
            )
            // errorHandler was set just above, so both clients get ReadHttpErrorHandler; debug is
            // whatever the builder holds by default.
            this.client = client.parseKtorClient(
                    localization,
                    httpClientBuilder.errorHandler,
                    httpClientBuilder.debug,
                )
            syncClient = client.parseSyncKtorClient(
                    localization,
                    httpClientBuilder.errorHandler,
                    httpClientBuilder.debug,
                )
        }.build()
        val dataSourceScope = dataSourceApplication.login(wrapper)
        // Runs after login so the scope exists; it returns silently if markReadyForPrepare has not
        // been called yet.
        innerPrepare(dataSourceScope)
        return dataSourceScope
    }

    fun init(
        application: Application
    ) {

        val builder = DataSourceContextWrapperBuilder().apply {
            // Debug mode is on only for negative channel ids, e.g. -1 gives true and 0 gives
            // false.
            debugMode = ChannelConfig.getChannelId() < 0
            deviceId = object : DeviceId {
                override fun value(): String {
                    return com.tencent.calvaza.deviceutil.DeviceId.get()
                }
            }
            appVersion = WRRequestInterceptor.APP_VERSION
            // The callback first hands the new scope and wrapper to readLoginHandler, then starts
            // ReactNativePlayerService's wave-filter listening on that same scope.
            login { scope, loginWrapper ->
                readLoginHandler(scope, loginWrapper)

                with(ReactNativePlayerService) { scope.listenWaveFilterChanged() }
            }
            // Only debug, info and warn are routed, each to WRLog.tts with the matching Android
            // Log priority; info and warn also get overloads that carry a throwable.
            logger = LoggerWrapperBuilder().apply {
                    debug { tag, message ->
                        WRLog.tts(Log.DEBUG, tag, message)
                    }
                    info { tag, message ->
                        WRLog.tts(Log.INFO, tag, message)
                    }
                    info { tag, message, throwable ->
                        WRLog.tts(Log.INFO, tag, message, throwable)
                    }
                    warn { tag, message ->
                        WRLog.tts(Log.WARN, tag, message)
                    }
                    warn { tag, message, throwable ->
                        WRLog.tts(Log.WARN, tag, message, throwable)
                    }
                }.build()
            // Returns true at once when connected. Otherwise it binds the watcher and returns
            // whether the watcher's state differs from none, e.g. offline with state none gives
            // false.
            network {
                if (!NetworkConnectivity.of(application).getNetworkState().isConnected) {
                    watcher.bind()
                    watcher.networkState != NetworkState.none
                } else {
                    true
                }
            }
            database(CombineReadDatabase.calvaza)
            syncProvider = ReadSyncKeyActionProvider
            rnMethods { }
            childBuilder(
                AndroidContextBuilder().apply {
                    // Compute and io work both go to the same WRSchedulers.background scheduler.
                    androidDispatcher = AndroidExecutorDispatcherWrapperBuilder().apply {
                            compute = WRSchedulers.background
                            io = WRSchedulers.background
                        }.build()
                    val localization = ReadJsonObjectLocalization
                    // The Download type gets a plain Ktor OkHttp client over the supplied OkHttp
                    // client, with RequestCostFeature using debugMode. Every other type gets
                    // parseKtorClient with no error handler and debug set to true.
                    clientWrapper = AndroidGlobalClientBuilder { okHttpClient, type ->
                            when (type) {
                                GlobalClientType.Download -> {
                                    HttpClient(OkHttp) {
                                        engine {
                                            preconfigured = okHttpClient
                                        }
                                        install("RequestCostFeature", RequestCostFeature(debugMode))
                                    }
                                }

                                else -> {
                                    okHttpClient.parseKtorClient(localization, null, true)
                                }
                            }
                        }.apply {
                            // The global and report clients use the same chain (host plus request
                            // info) but are separate instances.
                            globalClient = Networks.newHttpClientWithIntercept(
                                    HOST_INTERCEPTOR,
                                    WRKotlinService.REQUEST_INFO_INTERCEPTOR,
                                )
                            reportClient = Networks.newHttpClientWithIntercept(
                                    HOST_INTERCEPTOR,
                                    WRKotlinService.REQUEST_INFO_INTERCEPTOR,
                                )
                            // The download client has only the host interceptor, with a 12 second
                            // read timeout and a 6 second connect timeout.
                            downloadClient = Networks.newHttpClientWithIntercept(
                                    HOST_INTERCEPTOR
                                ).newBuilder().readTimeout(
                                    12,
                                    java.util.concurrent.TimeUnit.SECONDS
                                )
                                    .connectTimeout(6, java.util.concurrent.TimeUnit.SECONDS)
                                    .build()
                        }.build()
                    this.application = PlatformApplicationBuilder().apply {
                            this.application = application
                        }.build()
                }
            )
        }
        // builder.startup() runs only when DataSourceApplication.init returns true.
        if (DataSourceApplication.init(
                builder.build(),
                true
            )
        ) {
            builder.startup()
        }
        if (AccountManager.hasLoginAccount()) {
            // A vid string that is not a number becomes 0 before the background login starts.
            val vid = AccountManager.instance.currentLoginAccountVid
            WRLog.log(Log.DEBUG, TAG, "init: already has login account $vid")
            loginJob = dataSourceScope.async(PlatformUtils.dsMainDispatcher) {
                launch(vid.toLongOrNull() ?: 0L)
            }
            PlayerTracingReporter.collect { type, data ->
                if (data.tracingType == PlayerBusType.StopReason.value) {
                    //检测到收到一个停止播放的消息
                } else if (data.tracingType == PlayerBusType.PlayTracing.value) {
                }
            }
            PlayerTracingReporter.cos { type, msgList ->
            }
            // Getters are read on each access, so the current Features.get values are returned
            // every time rather than values captured at registration.
            PlayerTracingReporter.collectRecordInfo(
                object : PlayerTracingReporter.PlayerRecordInfo {
                    override val maxRecordCount: Int
                        get() = Features.get(FeaturePTRRecordCount::class.java)

                    override val canReport: Boolean
                        get() = Features.get(FeaturePTRCanReport::class.java)
                }
            )
        }
    }

    /**
     * Only sets the flag; preparation itself happens on the next prepare() call or login.
     */
    fun markReadyForPrepare() {
        WRLog.log(Log.DEBUG, TAG, "markReadyForPrepare:")
        isReadyForPrepared = true
    }

    /**
     * Does nothing when there is no login-status scope. Otherwise it launches innerPrepare in that
     * scope, and the flags there decide whether anything runs.
     */
    fun prepare() {
        loginStatusScopeNullable?.run {
            launch {
                innerPrepare(this@run)
            }
        }
    }

    /**
     * The ready check must come before compareAndSet, so that an early call does not use up the
     * one-time flag. The player status callback is bound on the main dispatcher.
     */
    private suspend fun innerPrepare(scope: CoroutineScope) {
        if (!isReadyForPrepared) return
        if (!isPreparedRef.compareAndSet(false, true)) return
        WRLog.log(Log.DEBUG, TAG, "prepare: start")
        scope.launch(dispatcher.main) {
            DataSourcePlayerStatusCallback.bind()
        }
        // The labelled block lets the isRefresh check skip only the refresh part.
        kotlin.run base@{
            if (isRefresh) return@base
            isRefresh = true
            // The two refreshes run as independent jobs, and each failure is caught and logged as
            // a warning, so one failing does not stop the other.
            scope.launch {
                kotlin.runCatching {
                    AudioService.refreshLastListen(
                        WRReaderApi
                    )
                }.onFailure {
                    WRLog.log(Log.WARN, TAG, "prepare: refresh last listen failed", it)
                }
            }
            scope.launch {
                kotlin.runCatching {
                    BookService.refreshHasOtherTypeBookInfo()
                }.onFailure {
                    WRLog.log(Log.WARN, TAG, "prepare: refresh books failed", it)
                }
            }
        }
    }

    /**
     * Checks run in order. While init's login job is active, its scope is returned whatever vid is
     * passed. Once it has finished, the current scope is reused if its vid equals the parsed vid,
     * e.g. "42" matches 42, and "abc" parses to 0. Otherwise a new login runs. When init started
     * no job, loginJob is null and every call logs in anew.
     */
    suspend fun suspendLaunch(vid: String): CoroutineScope {
        val loginStatusVid = vid.toLongOrNull() ?: 0
        val loginJob = loginJob
        if (loginJob != null) {
            if (loginJob.isActive) {
                WRLog.log(Log.DEBUG, TAG, "suspendLaunch: waiting for last login job $vid")
                return loginJob.await()
            }
            val loginStatusScope = loginStatusScopeNullable
            if (loginStatusScope != null && loginStatusScope.vid == loginStatusVid) {
                WRLog.log(Log.DEBUG, TAG, "suspendLaunch: already login $vid")
                return loginStatusScope
            }
        }
        WRLog.log(Log.DEBUG, TAG, "suspendLaunch: login start $vid $loginStatusVid")
        return launch(loginStatusVid)
    }

    /**
     * Same decisions as suspendLaunch, but the calling thread is blocked with runBlocking, both
     * while waiting for the active job and while performing a new login.
     */
    fun blockingLaunch(vid: String): CoroutineScope {
        val loginStatusVid = vid.toLongOrNull() ?: 0
        val loginJob = loginJob
        if (loginJob != null) {
            if (loginJob.isActive) {
                WRLog.log(Log.DEBUG, TAG, "blockingLaunch: waiting for last login job $vid")
                return runBlocking {
                    loginJob.await()
                }
            }
            val loginStatusScope = loginStatusScopeNullable
            if (loginStatusScope != null && loginStatusScope.vid == loginStatusVid) {
                WRLog.log(Log.DEBUG, TAG, "blockingLaunch: already login $vid")
                return loginStatusScope
            }
        }
        WRLog.log(Log.DEBUG, TAG, "blockingLaunch: login start $vid $loginStatusVid")
        return runBlocking {
            launch(loginStatusVid)
        }
    }
}
