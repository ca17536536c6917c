/*
 * Serves as the process-wide application object. It keeps static handles to the Application and to
 * itself, and it drives start-up, foreground and background changes, login and network changes.
 * onBaseContextAttached runs first and stores the static context that sharedContext and the
 * private helpers read. onCreate then sets the instance and, based on the process kind
 * ProcessManager reports, runs either the long main-process initialisation or a short path for
 * other processes. Once bound as a watcher, the callbacks start background RxJava syncs and
 * preloads. A static hook installed at class load sends unhandled RxJava errors to the assert log,
 * except for a few expected exception types.
 */
package com.tencent.calvaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.io.Closeables;
import com.qmuiteam.qmui.QMUILog;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.tencent.moai.downloader.DownloadManager;
import com.tencent.moai.downloader.GlobalConfig;
import com.tencent.moai.downloader.delegate.LogDelegate;
import com.tencent.moai.downloader.file.DownloadFileUtil;
import com.tencent.rfix.entry.DefaultRFixApplicationLike;
import com.tencent.rfix.loader.entity.RFixLoadResult;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.model.FeatureService;
import com.tencent.calvaza.accountservice.model.AccountServiceKt;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.aidl.DBDataManager;
import com.tencent.calvaza.alarm.AlarmBroadcast;
import com.tencent.calvaza.appservice.model.AppServiceKt;
import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.cache.AudiosPool;
import com.tencent.calvaza.book.PreloadManager;
import com.tencent.calvaza.book.ReaderManager;
import com.tencent.calvaza.book.fragment.ReadingProgressReporter;
import com.tencent.calvaza.book.preload.RefreshPdfBookTask;
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException;
import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.buscollect.WRBusCollect;
import com.tencent.calvaza.clean.AutoCleanTask;
import com.tencent.calvaza.cleaner.BookStorageCleaner;
import com.tencent.calvaza.cleaner.Storages;
import com.tencent.calvaza.commonexception.BookSoldoutException;
import com.tencent.calvaza.crashreport.CrashIgnored;
import com.tencent.calvaza.crashreport.CrashInfoUtil;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.daydream.LockScreenService;
import com.tencent.calvaza.deviceutil.DeviceId;
import com.tencent.calvaza.dictionary.DictionaryLoader;
import com.tencent.calvaza.discover.fragment.ReceiveMemberCardDialogFragment;
import com.tencent.calvaza.ds.DataSourceWizard;
import com.tencent.calvaza.ds.player.ReactNativePlayerService;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode;
import com.tencent.calvaza.feature.FeatureManager;
import com.tencent.calvaza.feature.FeatureVivoNotDelayReleaseAudioTrack;
import com.tencent.calvaza.feature.PowerOffSetting;
import com.tencent.calvaza.feature.app.FeatureAppCrashProtect;
import com.tencent.calvaza.feature.osslog.FeatureOsslog;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.font.ReaderFontService;
import com.tencent.calvaza.lecture.FeatureAlbumDownloadCacheSize;
import com.tencent.calvaza.lecture.FeatureLectureCacheSize;
import com.tencent.calvaza.localconfig.AppConfig;
import com.tencent.calvaza.localconfig.ChannelConfig;
import com.tencent.calvaza.loginservice.model.LoginService;
import com.tencent.calvaza.loginservice.watcher.LoginWatcher;
import com.tencent.calvaza.me.appupdatesetting.AppUpdateManager;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.modulecontext.ProcessManager;
import com.tencent.calvaza.network.NetworkChangeReceiver;
import com.tencent.calvaza.network.WRNetworkCallBack;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.offline.model.OfflineDownload;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.performance.LaunchPerformance;
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage;
import com.tencent.calvaza.push.NotificationHelper;
import com.tencent.calvaza.reader.WeTeXContext;
import com.tencent.calvaza.reader.pencil.TrailUseManager;
import com.tencent.calvaza.reader.segment.SegmentDictLoader;
import com.tencent.calvaza.reader.util.ParagraphHelper;
import com.tencent.calvaza.receiver.BatteryChangedReceiver;
import com.tencent.calvaza.receiver.TimeChangeReceiver;
import com.tencent.calvaza.rfix.RFixManager;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.screenadservice.model.ScreenADServiceKt;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.soloader.NativeSafeLoader;
import com.tencent.calvaza.translate.TraditionalErrorCheck;
import com.tencent.calvaza.ui.webview.Api64WebVIewCompat;
import com.tencent.calvaza.upgrader.AccountVersionUpgrader;
import com.tencent.calvaza.upgrader.app.AppVersionUpgrader;
import com.tencent.calvaza.util.BuglyPerformance;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.monitor.storage.DeviceStorageMonitor;
import com.tencent.calvaza.util.rxutilies.FeatureRxCrashMonitor;
import com.tencent.calvaza.util.rxutilies.RxCrashMonitor;
import com.tencent.calvaza.util.time.TimeChangeCheck;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import kotlin.Unit;

import moai.core.utilities.appstate.AppStatuses;
import moai.core.utilities.appstate.GotoBackgroundWatcher;
import moai.core.utilities.appstate.GotoForegroundWatcher;
import moai.core.utilities.deviceutil.Devices;
import moai.core.watcher.Watchers;
import moai.feature.Features;
import moai.io.Caches;
import moai.io.Files;
import moai.osslog.Osslog;
import moai.osslog.utilities.Logger;
import moai.proxy.Reflections;
import moai.rx.TransformerShareTo;
import moai.storage.Domain;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

import retrofit2.RetryError;
import retrofit2.log.RetrofitLogUtils;
import retrofit2.log.RetrofitLogger;

import rx.Observable;
import rx.exceptions.CompositeException;
import rx.functions.Action1;
import rx.plugins.RxJavaHooks;

/**
 * Extends DefaultRFixApplicationLike, so the platform Application is reached through
 * getApplication() rather than being this object. The watcher callbacks arrive only after onCreate
 * passes this object to Watchers.bind.
 */
public class WRApplicationContext extends DefaultRFixApplicationLike
        implements GotoForegroundWatcher, GotoBackgroundWatcher, LoginWatcher, NetworkChangedWatcher {
    private static final String TAG = "WRApplicationContext";

    /**
     * This class writes it only in the main process: onGotoBackground sets it to true and
     * onGotoForeground sets it to false. Both skip the write when the free-space check fails. In
     * other processes this class leaves it at its initial false.
     */
    public static boolean inBackground = false;

    /**
     * Assigned early in onCreate; sharedInstance throws until then.
     */
    private static WRApplicationContext _instance;
    /**
     * Held weakly so a finished activity can still be garbage-collected. It is replaced in
     * onActivityResumed.
     */
    private WeakReference<Activity> mCurrentActivityRef;

    static {
        // Installs a global RxJava error hook when the class loads, before any instance exists, so
        // it covers streams started anywhere in the process. It replaces any earlier onError hook.
        RxJavaHooks.setOnError(new Action1<Throwable>() {
            // Exception types treated as expected, such as payment-required, retry and sold-out
            // errors, which never produce an assert log.
            final Class<?>[] ignores = new Class[]{
                    NeedPayException.class, RetryError.class,
                    BookSoldoutException.class
            };

            // Uses isInstance, so subclasses of the listed types are ignored as well.
            private boolean ignore(Throwable alert) {
                for (Class<?> ignoreClz : ignores) {
                    if (ignoreClz.isInstance(alert)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void call(Throwable throwable) {
                // ignore common exception
                if (ignore(throwable)) {
                    return;
                }
                // The outer throwable is filtered first. After that only the end of its cause
                // chain is examined. When that root is a CompositeException, each inner exception
                // is filtered and logged separately. Any other root cause is logged as is, without
                // passing through ignore again. A null throwable logs nothing.
                if (throwable != null) {
                    Throwable rootCause = Throwables.getRootCause(throwable);
                    if (rootCause instanceof CompositeException) {
                        List<Throwable> exceptions = ((CompositeException) rootCause).getExceptions();
                        for (Throwable e : exceptions) {
                            // ignore common exception
                            if (ignore(e)) {
                                continue;
                            }
                            // Each inner exception that is not ignored gets its own assert log
                            // entry, so one composite can produce several entries.
                            WRLog.assertLog("RxJava", "Unhandled Error: " + e.getMessage(), e);
                        }
                    } else {
                        WRLog.assertLog("RxJava", "Unhandled Error: " + rootCause.getMessage(), rootCause);
                    }
                }
            }
        });
    }

    /**
     * Number of activities that have started but not yet stopped, kept by the callbacks in
     * traceCurrentActivity. A value of 0 means no activity of this process is visible.
     */
    private int frontActivityCount = 0;
    /**
     * Filled in onBaseContextAttached, which runs before onCreate. Most methods here read it, so
     * none of them may run earlier.
     */
    private static Application context;

    public WRApplicationContext(Application application, RFixLoadResult result) {
        super(application, result);
    }

    /**
     * Throws IllegalStateException if called before onBaseContextAttached has stored the
     * Application.
     */
    public static Application sharedContext() {
        if (context == null)
            throw new IllegalStateException("not init");
        return context;
    }

    /**
     * The first-install flag is cleared before the install log is sent, so the block runs once per
     * installation. A login found while the flag is still set is reported as an anomaly. Any
     * failure of that login check is swallowed so it cannot prevent the flag from being cleared.
     */
    public void checkFirstInstall() {
        if (DeviceInfoDeviceStorage.INSTANCE.getFirstInstall().get(Boolean.class)) {
            try {
                if (AccountManager.hasLoginAccount()) {
                    WRCrashReport.INSTANCE.reportToRDM("first install but login");
                }
            } catch (Throwable e) {
            }
            DeviceInfoDeviceStorage.INSTANCE.getFirstInstall().set(false);
            String reso = Devices.getReadableResolution(context);
            float density = Devices.getScreenScale(context);
            String installId = DeviceId.INSTANCE.getInstallId(context);
            OsslogCollect.logAppFirstInstall(installId, false, reso, density);
        }
    }

    /**
     * Runs once per app version. It clears recovered native libraries, the previous version's dex
     * cache and old assert logs. The version is marked as launched before the assert logs are
     * cleaned.
     */
    private void checkVersionFirstLaunch() {
        if (AppConfig.INSTANCE.versionFirstLaunch()) {
            NativeSafeLoader.INSTANCE.clearRecoverLib(context);
            Storages.clearPreVersionDexCache();
            AppConfig.INSTANCE.setVersionFirstLaunch();
            WRLog.cleanUpAssertLog(context);
        }
    }

    /**
     * Re-enables NetworkChangeReceiver when its enabled setting has the disabled bit set.
     * DONT_KILL_APP keeps the running process alive while the setting changes. A failure is logged
     * for that component only, so other names in the list are still handled.
     */
    private void enableComponents() {
        //重新开启NetworkChangeReceiver
        ArrayList<String> componentArrayList = new ArrayList<>();
        componentArrayList.add(NetworkChangeReceiver.class.getName());
        PackageManager pm = context.getPackageManager();
        for (String name : componentArrayList) {
            int flags = 0;
            ComponentName cn = new ComponentName(context, name);
            try {
                flags = pm.getComponentEnabledSetting(cn);
                if ((PackageManager.COMPONENT_ENABLED_STATE_DISABLED & flags) != 0) {
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Throwable e) {
                WRLog.log(Log.DEBUG, TAG, "enableComponents failed:" + e.toString());
            }
        }
    }

    @SuppressLint("SdCardPath")
    public String getApplicationDataDir() {
        // Reads the data directory from PackageManager. On any exception it returns a fixed path
        // under /data/data instead.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.applicationInfo.dataDir;
        } catch (Exception e) {
            return "/data/data/com.tencent.weread";
        }
    }

    /**
     * Returns null when no activity has been resumed yet or the last resumed one has been
     * collected.
     */
    public Activity getCurrentActivity() {
        if (mCurrentActivityRef == null) {
            return null;
        }
        return mCurrentActivityRef.get();
    }

    @Nonnull
    public String getFromAssets(String fileName) {
        // Starts as an empty string, so a missing asset or a read failure still returns a non-null
        // value, as @Nonnull requires.
        String res = "";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            try {
                res = Caches.toString(is);
            } finally {
                // Closed in finally so the stream is released even when reading throws.
                Closeables.closeQuietly(is);
            }
        } catch (Exception e) {
            WRLog.log(Log.DEBUG, TAG, "getFromAssets fail:" + e.toString());
        }
        return res;
    }

    private void initAudioSupport() {
        String dir;
        // The audio cache lives under the app cache directory. The fixed external path is used
        // only when getCacheDir returns null.
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            dir = cacheDir.getAbsolutePath() + File.separator + "audio" + File.separator;
        } else {
            dir = "/sdcard/tencent/weread/audio/";
        }

        Files.mkdirs(new File(dir));
        // The feature values are strings parsed as longs. A value that is not numeric throws
        // NumberFormatException here, during onCreate.
        long cacheSize = Long.parseLong(Features.get(FeatureLectureCacheSize.class));
        long albumCacheSize = Long.parseLong(Features.get(FeatureAlbumDownloadCacheSize.class));
        long albumDownloadCacheSize = Long.parseLong(Features.get(FeatureLectureCacheSize.class));
        // A lecture cache size of 0 means no fixed limit. It is replaced by the total size of the
        // partition holding the directory, so a 64 GB partition gives a cap of about 64 GB. If the
        // directory does not exist, the size passed on stays 0.
        if (cacheSize == 0) {
            File file = new File(dir);
            if (file.exists()) {
                cacheSize = file.getTotalSpace();
            }
        }
        // The pool is created before AudioUtils.init, which receives the same directory.
        AudiosPool.instance(context, cacheSize, albumCacheSize);
        AudioUtils.releaseAudioImm = (BrandUtil.isVivo() && Features.<Boolean>get(FeatureVivoNotDelayReleaseAudioTrack.class)) || Features.<Boolean>get(FeatureVivoNotDelayReleaseAudioTrack.class);
        AudioUtils.init(context, dir);
    }

    /**
     * Active only when the osslog feature is on. The bridge drops the priority and the throwable,
     * logs every message at INFO and always returns 0.
     */
    private void initCoreLog() {
        if (Features.get(FeatureOsslog.class)) {
            Osslog.setLogger(new Logger.ILogger() {
                @Override
                public int log(int priority, String tag, String message, Throwable e) {
                    WRLog.log(Log.INFO, tag, message);
                    return 0;
                }
            });
        }
    }

    private void initDownloadManager() {
        // The global default temp directory is filled only when it is empty. The instance is then
        // given the same download/tmp path inside the private app directory, so both settings
        // agree.
        if (Strings.isNullOrEmpty(DownloadFileUtil.getDefaultTmpFileDir())) {
            GlobalConfig.DEFAULT_TMP_FILE_DIR = context.getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "tmp";
        }
        // The instance must be created here before the shareInstance calls below use it.
        DownloadManager.createInstance(context);
        DownloadManager.shareInstance().setDefaultTmpFileDir(context.getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "tmp");
        // Passes the downloader's log level through to WRLog unchanged.
        DownloadManager.shareInstance().setLogDelegate(new LogDelegate() {
            @Override
            public void log(int i, String tag, String s) {
                WRLog.log(i, tag, s);
            }
        });
    }

    private void initManagerForMainProcess() {
        // With no logged-in account, no ReaderManager is created at start-up and no extra chapter
        // index is cleaned.
        if (AccountManager.hasLoginAccount()) {
            ReaderManager.createInstance(AccountManager.getInstance().getCurrentLoginAccountVid());
            // 这里清理上次的chapterIndex
            BookStorageCleaner.INSTANCE.clearExtraChapterIndex();
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as soon
     * as it is registered. A registration failure is logged and start-up continues.
     */
    private void initPowerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();
            context.registerReceiver(batteryChangedReceiver, filter);
        } catch (Throwable e) {
            WRLog.log(Log.ERROR, TAG, "initPowerReceiver failed");
        }
    }

    /**
     * Routes the HTTP layer's plain messages to INFO, messages that carry a throwable to the
     * assert log, and report calls to the crash reporter.
     */
    private void initRetrofitLog() {
        RetrofitLogUtils.setRetrofitLogger(new RetrofitLogger() {
            @Override
            public void log(String tag, String message) {
                WRLog.log(Log.INFO, tag, message);
            }

            @Override
            public void log(String tag, String msg, Throwable e) {
                WRLog.assertLog(tag, msg, e);
            }

            @Override
            public void report(String message) {
                WRCrashReport.INSTANCE.reportToRDM(message);
            }
        });
    }

    /**
     * 打印db文件大小逻辑
     */
    private void logDatabaseSize() {
        // Returns without logging when there is no current account vid, whether it is null or
        // empty.
        String accountVid = AccountManager.getInstance().getCurrentLoginAccountVid();
        if (Strings.isNullOrEmpty(accountVid)) {
            return;
        }
        String readerDbPath = WRBaseSqliteHelper.getAccountDBPath(accountVid) + File.separator + "WRReader";
        String bookdbPath = WRBaseSqliteHelper.getAccountDBPath(accountVid) + File.separator + "WRBook";
        // Bytes are divided by 1024 twice to give megabytes, so 5,242,880 bytes is logged as
        // 5.0MB. The two databases are files named WRReader and WRBook in the account's DB
        // directory.
        double readerDbSize = Files.getFileSize(readerDbPath) / 1024.0 / 1024.0;
        double bookdbPathSize = Files.getFileSize(bookdbPath) / 1024.0 / 1024.0;
        String message = "logReaderSize:" + readerDbSize + "MB logBookSize:" + bookdbPathSize + "MB";
        WRLog.log(Log.INFO, TAG, message);
    }

    private void removeWebviewCache() {
        // The WebView data is wiped at start-up only on the channel for which isEinkGPChannel is
        // true.
        if (ChannelConfig.INSTANCE.isEinkGPChannel()) {
            Api64WebVIewCompat.Companion.obliterate();
        }
    }

    private void setDefaultSetting() {
        SFB sfb = SFB.INSTANCE;
        // 30 * 10000 is 300,000 ms, the five minutes in the trailing note. The network-off timeout
        // is 10,000 ms.
        sfb.getSystemHelper().setScreenOffTimeout(30 * 10000); // 5min
        sfb.getSystemHelper().setNetworkOffTimeout(10 * 1000);
        // The feature value is in seconds. Multiplying by 1000L converts it to milliseconds in
        // long arithmetic, so 600 becomes 600,000 ms.
        int powerOffTimeout = Features.get(PowerOffSetting.class);
        sfb.getSystemHelper().setPowerOffTimeout(powerOffTimeout * 1000L);
        // Contrast level 3 is used in the Normal screen mode and 4 in any other mode.
        if (sfb.getScreenHelper().getScreenMode() == ScreenMode.Normal) {
            sfb.getScreenHelper().setContrastLevel(3);
        } else {
            sfb.getScreenHelper().setContrastLevel(4);
        }
    }

    /**
     * Throws IllegalStateException until onCreate has stored the instance.
     */
    public static WRApplicationContext sharedInstance() {
        if (_instance == null)
            throw new IllegalStateException("not init");
        return _instance;
    }

    /** This process's kind (main, push ...), as ProcessManager found it at start; null before that. */
    public static ProcessManager.Process getProcessType() {
        return ProcessManager.INSTANCE.getProcessType();
    }

    /** Whether this is the app's main process (not a push or service process). */
    public static boolean isMainProcess() {
        return ProcessManager.INSTANCE.isMainProcess();
    }

    /** Whether this is the push service process (ProcessManager.Process.pushservice). */
    public static boolean isPushProcess() {
        return ProcessManager.INSTANCE.isPushProcess();
    }

    /**
     * Registers the crash report again once an account has logged in, so reports carry the new
     * account's vid in their user id.
     */
    public static void initRDMReport() {
        BuglyPerformance.INSTANCE.initCrash(sharedInstance());
    }

    /**
     * Uploads the main process's logs when the app terminates. Other processes upload nothing
     * here.
     */
    private void terminateOsslog() {
        if (ProcessManager.INSTANCE.isMainProcess()) {
            OsslogUtil.upload(OsslogUtil.OssLogProcess.MAIN);
        }
    }

    /**
     * Registered on the Application, so these callbacks fire for every activity of this process
     * from now on.
     */
    private void traceCurrentActivity() {
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counted before the login check, so the count stays balanced with
                // onActivityStopped whether or not an account is logged in.
                frontActivityCount++;
                if (AccountManager.hasLoginAccount()) {
                    long lastFrontTime = DeviceInfoDeviceStorage.INSTANCE.getLastFrontTime().get(Long.class);
                    // 40 * 60 * 1000 is 2,400,000 ms. The refresh runs only for the first activity
                    // started after all activities had stopped, and only if more than that time
                    // has passed. Coming back after 41 minutes refreshes the token; coming back
                    // after 39 minutes does not.
                    if (frontActivityCount == 1 && System.currentTimeMillis() - lastFrontTime > 40 * 60 * 1000) { // 退后台超过40min，刷新token
                        WRLog.log(Log.DEBUG, TAG, "The app returned to the foreground after running in the background for more than 40 minutes.");
                        // Fire-and-forget on a background scheduler. Errors become an empty
                        // stream, so a failed refresh never reaches the global Rx hook.
                        LoginService.INSTANCE
                                .refreshToken("", false)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext(Observable.empty())
                                .subscribe();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The reference is replaced only when the resumed activity differs from the
                // current one or the old one has been collected.
                Activity currentActivity = (mCurrentActivityRef != null) ? mCurrentActivityRef.get() : null;
                if (currentActivity == null) {
                    mCurrentActivityRef = new WeakReference<>(activity);
                } else {
                    if (currentActivity != activity) {
                        mCurrentActivityRef = new WeakReference<>(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the count falls back to 0, the current time is stored; the 40-minute check
                // in onActivityStarted compares against it.
                frontActivityCount--;
                if (frontActivityCount == 0) {
                    DeviceInfoDeviceStorage.INSTANCE.getLastFrontTime().set(System.currentTimeMillis());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Does nothing without a network connection. Otherwise it starts three independent background
     * chains and returns without waiting for them.
     */
    public void handleOfflineAndPreload(boolean force) {
        if (!NetworkUtil.INSTANCE.isNetworkConnected()) {
            return;
        }
        // mergeDelayError subscribes to all sources at once and holds any error until all have
        // finished; the outer onErrorResumeNext then drops it. The config update is included only
        // when AccountSettingManager says one is due.
        Observable.mergeDelayError(
                        AccountSettingManager.Companion.getInstance().needUpdateConfig()
                                ? AccountServiceKt.accountService().updateConfig() : Observable.empty(),
                        AppServiceKt.appService().mobileSync(force, false),
                        FeatureService.INSTANCE.syncFeature(),
                        FontRepo.INSTANCE.checkLoadFont(),
                        MemberCardServiceKt.memberCardService().getNetworkMemberShipInfo(),
                        TrailUseManager.INSTANCE.getAllTrailKeyValue().onErrorResumeNext(Observable.empty())
                ).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .compose(new TransformerShareTo<>("mobileSync"))
                .subscribe();
        // concat runs the steps one after another. Each step swallows its own error, so a failure
        // does not stop the steps after it. The last step waits 5 seconds and then preloads
        // resources.
        Observable.concat(
                        SegmentDictLoader.loadDelay().onErrorResumeNext(Observable.empty()),
                        ReaderManager.getInstance().resendOffline().onErrorResumeNext(Observable.empty()),
                        DictionaryLoader.Companion.getInstance().loadDelay().onErrorResumeNext(Observable.empty()),
                        Observable.timer(5, TimeUnit.SECONDS).doOnNext(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                PreloadManager.INSTANCE.preloadResource();
                            }
                        })
                ).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .compose(new TransformerShareTo<>("handleOfflineAndPreload"))
                .subscribe();
        // Runs the offline time report on a background thread. Any throwable from the report is
        // caught inside the callable.
        Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            ReaderManager.getInstance().doOfflineTimeReport();
                        } catch (Throwable e) {
                        }
                        return null;
                    }
                }).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe();
    }

    /**
     * 检测网络状态变化，如果网络变化，网络切换后，网络环境重新连接联网逻辑
     */
    public void initBoardCast() {
        // The default-network callback tracks connectivity changes. ACTION_TIME_TICK arrives once
        // a minute and reaches only receivers registered at runtime, as this one is.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.registerDefaultNetworkCallback(new WRNetworkCallBack());
        }
        context.registerReceiver(new TimeChangeReceiver()
                , new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * 锁屏
     */
    public void lockOffScreen() {
        // Both screen hooks, here and in lockOnScreen, only forward to RFixManager.
        RFixManager.INSTANCE.lockOffScreen();
    }

    /**
     * 亮屏
     */
    public void lockOnScreen() {
        RFixManager.INSTANCE.lockOnScreen();
    }

    /**
     * Runs as the LoginWatcher callback. The reader tools and account upgrade check run
     * synchronously before the background syncs start.
     */
    @Override
    public void loginSuccess() {
        LauncherActivity.Companion.initReaderTool(context);
        AccountVersionUpgrader.INSTANCE.check();
        // Uses the same merge as handleOfflineAndPreload but without the network check and without
        // error handling per source. An error from one source is held until the others finish and
        // is then dropped.
        Observable.mergeDelayError(
                        AppServiceKt.appService().mobileSync(false, false),
                        FeatureService.INSTANCE.syncFeature(),
                        FontRepo.INSTANCE.checkLoadFont(),
                        DictionaryLoader.Companion.getInstance().loadDelay(),
                        SegmentDictLoader.loadDelay(),
                        TrailUseManager.INSTANCE.getAllTrailKeyValue(),
                        MemberCardServiceKt.memberCardService().getNetworkMemberShipInfo()
                ).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe();
        OfflineDownload.INSTANCE.downloadNextOfflineBook();
        ModuleInitializer.INSTANCE.initFlipper();
        // Applies the screen and power defaults again after login.
        setDefaultSetting();
        WRBusCollect.INSTANCE.updateConfig();
        // The gift member card sync runs only on the e-ink launcher and only on devices that SFB
        // reports as third generation.
        if (ModuleContext.INSTANCE.isEinkLauncher()) {
            if (SFB.INSTANCE.isOnyxThirdGeneration()) {
                ReceiveMemberCardDialogFragment.Companion.syncGiftMemberCardInfo(false);
            }
        }
        // 用户登录后重发离线数据
        ReaderManager.getInstance().resendOffline()
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe();
    }

    /**
     * Runs before onCreate. It stores the Application in the static context first, so
     * sharedContext and logging work from here on.
     */
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        context = getApplication();

        // Logging is set up before launch timing starts, so every later step can log.
        WRLog.init(context, "calvaza", "wr.log", Boolean.FALSE);

        LaunchPerformance.INSTANCE.applicationBeginCreate();
        ModuleInitializer.INSTANCE.initEasyLog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes can change the screen density, so the drawing metrics are computed
        // again.
        DrawUtils.resetDensity(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Set before module initialisation, so code reached from initModuleContext can already
        // call sharedInstance.
        _instance = this;

        // The module context and SFB are initialised in every process before the process kind is
        // checked.
        ModuleInitializer.INSTANCE.initModuleContext(this);
        ModuleInitializer.INSTANCE.initSFB();

        /**============ 须放在前面的初始化 begin ===================*/
        // 获取渠道号
        ChannelConfig.INSTANCE.setSpecialChannelId(AppConfig.INSTANCE.getForceChannelId());
        ProcessManager processManager = ProcessManager.INSTANCE;
        String processName = processManager.getProcessName(context);
        WRLog.log(Log.INFO, TAG, "fetchProcessInfo: " + processName);
        // In the main process, a failed free-space check returns at once. Everything below is
        // skipped, including crash reporting, watcher binding and RFix initialisation.
        if (processManager.isMainProcess()) {
            if (!DeviceStorageMonitor.hasNeedSpace(context)) {
                return;
            }
        }
        // The main process runs the full module set. Any other process only creates the DB data
        // manager before the shared steps below.
        if (processManager.isMainProcess()) {
            ModuleInitializer.INSTANCE.initFirst();
            FeatureManager.init();
            ModuleInitializer.INSTANCE.initModules(this);
            QMUISwipeBackActivityManager.init(context);
            // The revert check runs only when the crash-protect feature is on. It runs in the
            // background and its errors are swallowed.
            if (Features.get(FeatureAppCrashProtect.class)) {
                CrashInfoUtil.checkNeedRevert().subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe();
            }
            DataSourceWizard.INSTANCE.init(context);
        } else {
            DBDataManager.Companion.createInstance();
        }
        /**============ 须放在前面的初始化 end ===================*/
        // 开启Crash捕获
        BuglyPerformance.INSTANCE.initCrash(context);

        // 重新开启NetworkChangeReceiver
        enableComponents();

        // Version, channel and API level are logged in every process that gets this far.
        String version = AppConfig.INSTANCE.getAppVersion();
        int appVersionCode = AppConfig.INSTANCE.getAppVersionCode();
        int channelId = ChannelConfig.getChannelId();
        int systemVersion = Build.VERSION.SDK_INT;
        WRLog.log(Log.DEBUG, TAG, "calvaza version:" + version + ":" + appVersionCode + ",channel:" + channelId + ",apilevel:" + systemVersion);

        // Registered in every process that gets past the free-space check.
        initPowerReceiver();
        // Everything in this block runs in the main process only.
        if (processManager.isMainProcess()) {
            CrashIgnored.INSTANCE.init();

            removeWebviewCache();
            initAudioSupport();

            traceCurrentActivity();

            WeTeXContext.init(context);

            if (Features.get(FeatureRxCrashMonitor.class)) {
                RxCrashMonitor.install();
            }

            checkVersionFirstLaunch();

            // 下载
            initDownloadManager();

            OsslogUtil.initMoaiLog(context);
            OsslogUtil.initOsslog(context, OsslogUtil.OssLogProcess.MAIN);

            // A ReaderManager is created here only when an account is already logged in.
            initManagerForMainProcess();

            QMUILog.setDelegete(Reflections.defaults(QMUIDebugLog.class));
            AppVersionUpgrader.from().check();

            DrawUtils.resetDensity(context);

            checkFirstInstall();

            // 初始化阅读进度持久化缓存和上报
            ReadingProgressReporter.Companion.instance().start();

            initCoreLog();
            initRetrofitLog();
            initBoardCast();
            ParagraphHelper.INSTANCE.initSkipFirstNodeTopMargin();
            NotificationHelper.initNotificationChannel();
            ReaderFontService.INSTANCE.doInitFont();
            // With a logged-in account, the data source is launched for that account's vid during
            // start-up.
            if (AccountManager.hasLoginAccount()) {
                DataSourceWizard.INSTANCE.blockingLaunch(AccountManager.getInstance().getCurrentLoginAccountVid());
            }

            // Reports an anomaly when the main process entry's name is not exactly "main".
            ProcessManager.Process mainProcess = ProcessManager.Process.main;
            if (!mainProcess.getProcessName().equals("main")) {
                WRCrashReport.INSTANCE.reportToRDM("other process exist:" + mainProcess.getProcessName());
            }
            //更新上次打开阅读打开app时间
            AccountManager.getInstance().updateLastOpenApp();
            // On the e-ink launcher, the screen and power defaults are applied again 5 seconds
            // after start on a background thread. Because onErrorReturn turns an error into Unit,
            // the subscriber still runs.
            if (ModuleContext.INSTANCE.isEinkLauncher()) {
                Observable.just(Unit.INSTANCE).delay(5, TimeUnit.SECONDS)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorReturn(throwable -> Unit.INSTANCE)
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                setDefaultSetting();
                            }
                        });
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                HiddenApiBypass.addHiddenApiExemptions("");
            }
        }
        // Binds this object and the app service as watchers in every process that reached this
        // point; onTerminate unbinds the same two.
        Watchers.bind(this);
        Watchers.bind(AppServiceKt.appService());
        AppStatuses.registerActivityLifecycleCalbacks(context);
        // Ends the launch timing started in onBaseContextAttached.
        LaunchPerformance.INSTANCE.applicationCreateFinish();
        RFixManager.INSTANCE.initRFix();
    }

    /**
     * Acts only in the main process and only when there is enough free storage.
     */
    @Override
    public void onGotoBackground() {
        if (ProcessManager.INSTANCE.isMainProcess()) {
            if (!DeviceStorageMonitor.hasNeedSpace(context)) {
                return;
            }
            // Set and logs uploaded before the login check, so this happens even without an
            // account. The alarm is unregistered here and registered again in onGotoForeground.
            inBackground = true;
            OsslogUtil.upload(OsslogUtil.OssLogProcess.MAIN);
            if (ModuleContext.INSTANCE.isEinkLauncher()) {
                AlarmBroadcast.Companion.unregisterAlarm();
            }

            if (!AccountManager.hasLoginAccount()) {
                return;
            }
            WRLog.log(Log.INFO, TAG, "goto Background");
            // Seconds since the epoch. The value is stored only if it is later than the saved one,
            // so a clock set back never lowers it. A saved 1,700,000,100 with a current
            // 1,700,000,050 is left unchanged.
            long lastLocalTime = System.currentTimeMillis() / 1000;
            if (lastLocalTime > AccountSettingManager.Companion.getInstance().getLastLocalTime()) {
                AccountSettingManager.Companion.getInstance().setLastLocalTime(lastLocalTime);
                WRLog.log(Log.INFO, TAG, "setLastLocalTime");
            }

            RFixManager.INSTANCE.gotoBackGround();

            // Book cleanup, the report flush and the error-book cleanup run only with a logged-in
            // account.
            AutoCleanTask.INSTANCE.cleanNoRecentBook(context);
            // 退出应用，flush business collect
            WRBusCollect.INSTANCE.flushReport();

            TraditionalErrorCheck.INSTANCE.cleanErrorBook();
        }
    }

    @Override
    public void onGotoForeground() {
        // Mirrors onGotoBackground: main process only, and it returns early when free storage is
        // short.
        if (ProcessManager.INSTANCE.isMainProcess()) {
            if (!DeviceStorageMonitor.hasNeedSpace(context)) {
                return;
            }
            inBackground = false;
            // The syncs, update check and PDF refresh run only with a logged-in account. The
            // database size log, wake report and player refresh below run either way.
            if (AccountManager.hasLoginAccount()) {
                handleOfflineAndPreload(false);
                OfflineDownload.INSTANCE.downloadNextOfflineBook();
                ShelfServiceKt.shelfService().syncAllBookChapterInfoInShelf();
                WRBusCollect.INSTANCE.updateConfig();
                WRBusCollect.INSTANCE.logAppWake();
                LockScreenService.Companion.prepareAdInfo();
                AppUpdateManager.Companion.getInstance().checkUpdate(null);

                RefreshPdfBookTask.INSTANCE.refresh();

                TimeChangeCheck.INSTANCE.recordCurrentTime();
                RFixManager.INSTANCE.gotoForeground();
                if (ModuleContext.INSTANCE.isEinkLauncher()) {
                    if (SFB.INSTANCE.isOnyxThirdGeneration()) {
                        ReceiveMemberCardDialogFragment.Companion.syncGiftMemberCardInfo(false);
                    }
                }
            }
            // Logs nothing when there is no current account vid.
            logDatabaseSize();
            KVLog.EInkLauncher.Wake_Up.report();
            ReactNativePlayerService.INSTANCE.refreshLastPlayItemIfNeed();
            WRLog.log(Log.INFO, TAG, "goto Foreground");
            // On the e-ink launcher, this restores the 300,000 ms screen-off timeout and the
            // feature's power-off timeout. It then registers the alarm that onGotoBackground
            // unregisters.
            if (ModuleContext.INSTANCE.isEinkLauncher()) {
                SFB.INSTANCE.getSystemHelper().setScreenOffTimeout(30 * 10000); // 5min
                int powerOffTimeout = Features.get(PowerOffSetting.class);
                SFB.INSTANCE.getSystemHelper().setPowerOffTimeout(powerOffTimeout * 1000L);
                AlarmBroadcast.Companion.registerAlarm();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkConnected, boolean isWifi, boolean isMobileNetwork) {
        // Ignores lost connections and the logged-out state. The wifi and mobile flags are not
        // used.
        if (!isNetworkConnected || !AccountManager.hasLoginAccount()) {
            return;
        }
        // Repeats the first steps of the foreground path. Ad info is reloaded only on the e-ink
        // launcher.
        handleOfflineAndPreload(false);
        OfflineDownload.INSTANCE.downloadNextOfflineBook();
        ShelfServiceKt.shelfService().syncAllBookChapterInfoInShelf();
        if (ModuleContext.INSTANCE.isEinkLauncher()) {
            ScreenADServiceKt.screenADService().loadADInfo();
        }
    }

    @Override
    public void onTerminate() {
        // Uploads main-process logs first, then undoes the watcher and lifecycle bindings made at
        // the end of onCreate before calling super.
        terminateOsslog();
        Watchers.unbind(this);
        Watchers.unbind(AppServiceKt.appService());
        AppStatuses.unRegisterAcitivityLifecycleCallbacks(context);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The main process records every level in the alive log. At TRIM_MEMORY_UI_HIDDEN (20) or
        // above, such as TRIM_MEMORY_BACKGROUND (40), it also cleans the storage domains and logs
        // the result. TRIM_MEMORY_RUNNING_LOW (10) is only logged. Other processes only log the
        // level.
        if (ProcessManager.INSTANCE.isMainProcess()) {
            WRLog.alivelog(TAG, "onTrimMemory" + level);
            if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                WRLog.log(Log.DEBUG, TAG, "Domain cleaned:" + Domain.cleanUp());
            }
        } else {
            WRLog.log(Log.INFO, TAG, "onTrimMemory" + level);
        }
    }
}
