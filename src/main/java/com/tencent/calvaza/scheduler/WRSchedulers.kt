/*
 * Creates the app's thread pools once, when the object is first used, and hands each out as an
 * RxJava Scheduler chosen by purpose. Every pool gets a bounded queue, a thread factory with its
 * own name and priority, and a LogRejectedExecutionHandler, so once a pool's threads and queue are
 * full, new tasks are logged and dropped rather than thrown back to the caller. back and main run
 * a lambda and swallow its errors, and the top-level extensions give any Observable the same
 * error-swallowing subscribe.
 */
package com.tencent.calvaza.scheduler

import android.os.Looper
import com.tencent.calvaza.crashreport.NoCrashThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import moai.concurrent.BlockingLIFOQueue
import moai.concurrent.GapQueue
import moai.concurrent.MThreadFactory
import rx.Observable
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * 统一管理各类线程池及其对应的 Scheduler
 */
object WRSchedulers {
    /**
     * Public because LogRejectedExecutionHandler compares pool names with it to fire the preload
     * callback and report; the other names go only to thread factories and handlers.
     */
    const val PRELOAD_POOL = "WRPreloadPool"
    private const val OSSLOG_POOL = "OssLog"
    private const val COMMON_POOL = "WRCommonPool"
    private const val HEAVY_POOL = "WRHeavyPool"
    private const val LOW_PRIORITY_POOL = "WRLowPriorityPool"
    private const val UPLOAD_POOL = "WRUpload"
    private const val REPORT_POOL = "Report"
    private const val IMAGE_POOL = "WRImagePool"
    private const val NETWORK_POOL = "WRNetworkPool"
    private const val LOGIN_POOL = "WRLoginPool"
    private const val TYPESETTING_POOL = "TypeSetting"
    private const val TYPESETTING_PRELOAD_POOL = "TypeSettingPreloadPool"
    private const val TIME_REPORT = "WRTimeReport"

    /**
     * Core size of the background and network pools, with twice it as their maximum; init reads it
     * while building them and overwrites it only at its end.
     */
    private var CPU_NUM = 4

    /**
     * Fixed thread count of heavyBackground.
     */
    private var HEAVY_CPU_NUM = 2  // 重任务线程池

    /**
     * Upper bound for CPU_NUM, applied at the end of init; SchedulerModule.init assigns it.
     */
    internal var maxThread = 4

    /**************************************常驻线程池*********************************/
    val background: ThreadPoolExecutor
    /**
     * Shares its task queue with background, see init.
     */
    val heavyBackground: ThreadPoolExecutor
    val timeReportBackground: ThreadPoolExecutor//处理打点的
    val network: ThreadPoolExecutor
    val login: ThreadPoolExecutor
    val image: ThreadPoolExecutor
    val typesettingPreloadScheduler: Scheduler
    @JvmStatic
    val RESEND_OFFLINE_POOL = "ResendOfflinePool"
    private val resendOfflineScheduler: Scheduler

    private val HeavyBackgroundScheduler: Scheduler
    private val TimeReportBackgroundScheduler: Scheduler
    private val uploadSchedulers: Scheduler
    private val networkScheduler: Scheduler
    private val loginScheduler: Scheduler
    private val ImageScheduler: Scheduler
    private val LowPriorityScheduler: Scheduler
    private val BackgroundScheduler: Scheduler
    /******************************************Executor******************************************/
    private val preload: ThreadPoolExecutor
    private val upload: ThreadPoolExecutor
    //长度为1的线程池，主用于处理排版任务
    private val typesetting: ExecutorService
    private val typesettingPreload: ExecutorService

    /******************************************Scheduler******************************************/
    private val PreloadScheduler: Scheduler
    private val TypesettingScheduler: Scheduler
    private val OssLogScheduler: Scheduler
    private val ReportScheduler: Scheduler
    private val osslog: ExecutorService
    private val report: ExecutorService
    //低优先级线程池
    private val lowPriority: ExecutorService

    /**
     * Whether connects are counted per IP address (the statistics HttpDns sorts its answers by).
     * Networks resolves every host with the system resolver while this answers false. The app
     * may replace the switch at start; it is asked when the HTTP client is first built.
     */
    @JvmStatic
    var openIpConnectStatistic: () -> Boolean = { true }

    /**
     * Runs action once on the background pool. onErrorResumeNext turns any exception into an empty
     * completion, needed because RxJava 1 subscribe() with no error callback throws on errors; a
     * null action just schedules an empty task.
     */
    @JvmStatic
    fun back(action: (() -> Unit)? = null) {
        Observable.fromCallable<Void> {
            action?.invoke()
            null
        }
            .onErrorResumeNext(Observable.empty())
            .subscribeOn(background())
            .subscribe()
    }

    @JvmStatic
    fun background(): Scheduler = BackgroundScheduler

    @JvmStatic
    fun heavyBackground(): Scheduler = HeavyBackgroundScheduler

    @JvmStatic
    fun image(): Scheduler = ImageScheduler

    @JvmStatic
    fun osslog(): Scheduler = OssLogScheduler

    @JvmStatic
    fun preload(): Scheduler = PreloadScheduler

    @JvmStatic
    fun retrofit(): Scheduler = networkScheduler

    @JvmStatic
    fun timeReportBackground(): Scheduler = TimeReportBackgroundScheduler

    /**
     * Compares thread identity with the main Looper's thread, so it can be asked from any thread.
     */
    val isMainThread: Boolean
        get() = Thread.currentThread() === Looper.getMainLooper().thread

    fun login(): Scheduler = loginScheduler

    fun lowPriority(): Scheduler = LowPriorityScheduler

    /**
     * Each call wraps the same lowPriority pool in a new dispatcher; closing any of them shuts
     * that shared pool down.
     */
    fun lowPriorityDispatcher(): ExecutorCoroutineDispatcher = lowPriority.asCoroutineDispatcher()

    /**
     * Same error swallowing as back, but the task is posted to the main Looper, so it runs later
     * even when called on the main thread.
     */
    fun main(runnable: Runnable?) {
        Observable.fromCallable<Void> {
            runnable?.run()
            null
        }
            .onErrorResumeNext(Observable.empty())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    fun report(): Scheduler = ReportScheduler

    fun resendOffline(): Scheduler = resendOfflineScheduler

    fun typesetting(): Scheduler = TypesettingScheduler

    fun upload(): Scheduler = uploadSchedulers

    init {
        // Fixed 2 threads and 256 slots: tasks 1 and 2 start threads, 3 to 258 wait, and a 259th
        // while all are pending is rejected. keepAlive only ends threads above the core size, so
        // in fixed pools like this it has no effect.
        resendOfflineScheduler = Schedulers.from(
            ThreadPoolExecutor(
                2, 2,
                30, TimeUnit.SECONDS,
                LinkedBlockingQueue(256),
                MThreadFactory(RESEND_OFFLINE_POOL, Thread.NORM_PRIORITY),
                LogRejectedExecutionHandler(
                    RESEND_OFFLINE_POOL
                )
            )
        )

        // One thread and 16 slots, so an 18th pending upload is dropped.
        upload = ThreadPoolExecutor(
            1, 1,
            30, TimeUnit.SECONDS,
            LinkedBlockingQueue(16),
            MThreadFactory(UPLOAD_POOL, Thread.NORM_PRIORITY),
            LogRejectedExecutionHandler(
                UPLOAD_POOL
            )
        )
        uploadSchedulers = Schedulers.from(upload)

        // ThreadPoolExecutor starts threads beyond the core count only when the queue refuses a
        // task, so threads 5 to 8 appear only once WRThreadMonitor's queue is full. NORM_PRIORITY
        // - 2 is priority 3.
        background =
            ThreadPoolExecutor(
                CPU_NUM,
                CPU_NUM * 2,
                30, TimeUnit.SECONDS,
                WRThreadMonitor.backgroundScheduler,
                MThreadFactory(COMMON_POOL, Thread.NORM_PRIORITY - 2),
                LogRejectedExecutionHandler(COMMON_POOL)
            )
        BackgroundScheduler = Schedulers.from(background)

        //处理重度任务使用
        heavyBackground =
            ThreadPoolExecutor(
                HEAVY_CPU_NUM,
                HEAVY_CPU_NUM,
                30, TimeUnit.SECONDS,
                WRThreadMonitor.backgroundScheduler,
                MThreadFactory(HEAVY_POOL, Thread.NORM_PRIORITY - 2),
                LogRejectedExecutionHandler(HEAVY_POOL)
            )
        HeavyBackgroundScheduler = Schedulers.from(heavyBackground)

        // One thread at priority 4 for time reports.
        timeReportBackground =
            ThreadPoolExecutor(
                1,
                1,
                30, TimeUnit.SECONDS,
                BlockingLIFOQueue(128),
                MThreadFactory(TIME_REPORT, Thread.NORM_PRIORITY - 1),
                LogRejectedExecutionHandler(TIME_REPORT)
            )
        TimeReportBackgroundScheduler = Schedulers.from(timeReportBackground)

        // Same sizing as background but with its own 256-slot queue: 4 running, 256 waiting, then
        // 4 extra threads, so the 265th pending request is rejected.
        network = ThreadPoolExecutor(
            CPU_NUM,
            CPU_NUM * 2,
            30, TimeUnit.SECONDS,
            LinkedBlockingQueue(256),
            MThreadFactory(NETWORK_POOL, Thread.NORM_PRIORITY - 2),
            LogRejectedExecutionHandler(
                NETWORK_POOL
            )
        )
        networkScheduler = Schedulers.from(network)

        login = ThreadPoolExecutor(
            2, 2,
            30, TimeUnit.SECONDS,
            LinkedBlockingQueue(64),
            MThreadFactory(LOGIN_POOL, Thread.NORM_PRIORITY),
            LogRejectedExecutionHandler(LOGIN_POOL)
        )
        loginScheduler = Schedulers.from(login)


        // Every rejection here also calls LogRejectedExecutionHandler.onPreloadReject and reports
        // an overflow, not just the first one.
        preload = ThreadPoolExecutor(
            2, 2,
            30, TimeUnit.SECONDS,
            GapQueue(1024, 500),
            MThreadFactory(PRELOAD_POOL, Thread.MIN_PRIORITY),
            LogRejectedExecutionHandler(PRELOAD_POOL)
        )
        PreloadScheduler = Schedulers.from(preload)

        // NORM_PRIORITY - 3 is priority 2; a third and fourth thread start only when its 256-slot
        // queue is full.
        image = ThreadPoolExecutor(
            2, 4,
            30, TimeUnit.SECONDS,
            BlockingLIFOQueue(256),
            MThreadFactory(IMAGE_POOL, Thread.NORM_PRIORITY - 3),
            LogRejectedExecutionHandler(IMAGE_POOL)
        )

        ImageScheduler = Schedulers.from(image)

        typesetting = ThreadPoolExecutor(
            1, 1,
            30, TimeUnit.SECONDS,
            BlockingLIFOQueue(128),
            MThreadFactory(TYPESETTING_POOL, Thread.NORM_PRIORITY - 1),
            LogRejectedExecutionHandler(TYPESETTING_POOL)
        )
        TypesettingScheduler = Schedulers.from(typesetting)

        // Unlike the other pools it uses NoCrashThreadFactory.
        typesettingPreload = ThreadPoolExecutor(
            1, 1,
            30, TimeUnit.SECONDS,
            BlockingLIFOQueue(128),
            NoCrashThreadFactory(TYPESETTING_PRELOAD_POOL, Thread.MIN_PRIORITY),
            LogRejectedExecutionHandler(TYPESETTING_PRELOAD_POOL)
        )
        typesettingPreloadScheduler = Schedulers.from(typesettingPreload)

        osslog = ThreadPoolExecutor(
            1, 1,
            5, TimeUnit.SECONDS,
            BlockingLIFOQueue(1024),
            MThreadFactory(OSSLOG_POOL, Thread.MIN_PRIORITY),
            LogRejectedExecutionHandler(OSSLOG_POOL)
        )
        OssLogScheduler = Schedulers.from(osslog)

        report = ThreadPoolExecutor(
            1, 1,
            5, TimeUnit.SECONDS,
            BlockingLIFOQueue(1024),
            MThreadFactory(REPORT_POOL, Thread.MIN_PRIORITY),
            LogRejectedExecutionHandler(REPORT_POOL)
        )
        ReportScheduler = Schedulers.from(report)

        // The second thread starts only after 1024 tasks are waiting; lowPriorityDispatcher runs
        // coroutines on this pool.
        lowPriority = ThreadPoolExecutor(
            1, 2,
            5, TimeUnit.SECONDS,
            BlockingLIFOQueue(1024),
            MThreadFactory(LOW_PRIORITY_POOL, Thread.MIN_PRIORITY),
            LogRejectedExecutionHandler(LOW_PRIORITY_POOL)
        )
        LowPriorityScheduler = Schedulers.from(lowPriority)

        // Runs after every pool above is built, so background and network were sized with the
        // initial 4 (core 4, max 8). Example: 8 processors and maxThread 4 give CPU_NUM 4; 2
        // processors give 2.
        CPU_NUM = Runtime.getRuntime().availableProcessors()
        CPU_NUM = Math.min(maxThread, CPU_NUM)
    }
}

/**
 * 在后台线程订阅，出错时吞掉错误直接走onCompleted
 */
fun <T> Observable<T>.noErrorBackgroundSubscribe(onNext: (T) -> Unit,
                                                 onCompleted: () -> Unit): Subscription =
        subscribeOn(WRSchedulers.background()).noErrorSubscribe(onNext, onCompleted)

/**
 * 在后台线程订阅，出错时吞掉错误
 */
fun <T> Observable<T>.noErrorBackgroundSubscribe(onNext: (T) -> Unit): Subscription =
        subscribeOn(WRSchedulers.background()).noErrorSubscribe(onNext, null)

/**
 * 出错时吞掉错误，直接走onCompleted
 */
fun <T> Observable<T>.noErrorSubscribe(onNext: (T) -> Unit): Subscription =
        noErrorSubscribe(onNext, {})

/**
 * 出错时吞掉错误，直接走onCompleted
 */
fun <T> Observable<T>.noErrorSubscribe(onNext: (T) -> Unit,
                                       onCompleted: (() -> Unit)? = null): Subscription =
        this.onErrorResumeNext { Observable.empty<T>() }.subscribe(onNext, {}, onCompleted ?: {})

/**
 * 在后台线程订阅，除了错误和完成不做任何处理
 */
fun <T> Observable<T>.simpleBackgroundSubscribe(doOnError: ((error: Throwable) -> Unit)? = null): Subscription =
        subscribeOn(WRSchedulers.background()).simpleSubscribe(doOnError)

/**
 * 除了错误和完成不做任何处理
 */
fun <T> Observable<T>.simpleSubscribe(doOnError: ((error: Throwable) -> Unit)? = null): Subscription =
        this.onErrorResumeNext {
            // doOnError sees the error first, then the stream completes empty, so the bare
            // subscribe() never hits RxJava 1's missing-error-handler exception.
            doOnError?.invoke(it)
            Observable.empty<T>()
        }.subscribe()
