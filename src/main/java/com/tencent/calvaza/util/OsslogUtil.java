/*
 * Collects crucial log lines into local files through the moai Osslog library and uploads them to
 * the oss_log service. initOsslog wires the file handlers and installs an uploader. upload()
 * queues a task that flushes and rotates the log files and hands them to Osslog.upload, and the
 * installed uploader ends each upload by calling onTaskComplete, so only one file upload runs at a
 * time. uploadWithInterval debounces upload requests through shared static stamps and a
 * SharedPreferences timestamp. ossLogReport sends a single string at once and falls back to the
 * file queue on failure.
 */
package com.tencent.calvaza.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.common.base.Strings;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.deviceutil.DeviceId;
import com.tencent.calvaza.feedback.domain.FeedbackDefines;
import com.tencent.calvaza.localconfig.ChannelConfig;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.modulecontext.ProcessManager;
import com.tencent.calvaza.network.NetworkErrorHandler;
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor;
import com.tencent.calvaza.osslog.base.OssLogItem;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import moai.core.utilities.deviceutil.DeviceInfo;
import moai.core.utilities.deviceutil.Devices;
import moai.io.Files;
import moai.log.AutoFlushFileHandler;
import moai.log.FileHandler;
import moai.log.MLogManager;
import moai.log.QueueFileHandler;
import moai.osslog.Osslog;
import moai.osslog.upload.OssService;
import moai.osslog.upload.ServiceWrapper;
import moai.osslog.upload.UploadRequest;
import moai.osslog.upload.UploadResponse;
import moai.osslog.utilities.FileLogger;
import moai.osslog.utilities.Logger;
import moai.osslog.utilities.Uploader;

import retrofit2.HttpLoggingInterceptor;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class OsslogUtil {
    private static final String TAG = "OsslogUtil";
    /**
     * Single queue shared by every upload() call; its running flag stays set until the uploader's
     * subscriber reports the end of the task.
     */
    private static UploadTasks sTaskManager = new UploadTasks();
    /**
     * Wall-clock time of the most recent uploadWithInterval call, or -1 before the first call.
     * Delayed work compares its own stamp with this value so that only the newest request goes on.
     */
    private static volatile long sLatestTaskStamp = -1;
    /**
     * Smallest interval requested through uploadWithInterval since the last upload; -1 means no
     * request is pending.
     */
    private static volatile long sMinInterval = -1;

    /**
     * Reads the last upload time from the push preferences file. Outside the main process it
     * returns 0, which makes the elapsed-time check in uploadWithInterval pass.
     */
    public static long getLastUploadTime() {
        String pushSpName = PushManager.getPrefName();
        if (ProcessManager.INSTANCE.isMainProcess()) {
            return WRApplicationContext.sharedContext().getSharedPreferences(pushSpName, android.content.Context.MODE_PRIVATE).getLong("push_oss_upload_time",0);
        }
        return 0;
    }

    /**
     * Attaches a VERBOSE file handler to the "moailog" logger, which the ILogger installed by
     * initOsslog writes to.
     */
    public static void initMoaiLog(Context context) {

        WRLog.addHandler(
                MLogManager.getLogger("moailog"),
                WRLog.getWRLogFilePath(context, "calvaza", ""),
                "wr.log.moai",
                Log.VERBOSE,
                null
        );
    }

    /**
     * Must run before upload() or ossLogReport so that Osslog has its file logger, network hooks
     * and uploader. The process argument picks the file name the "oss" logger writes to.
     */
    public static void initOsslog(final Context context, final OssLogProcess logProcess) {
        FileHandler ossFileHandler = new FileHandler(
                WRLog.getCrucialWRLogFilePath(context, ""),
                logProcess.getOssFileName(),
                Log.VERBOSE,
                null);

        // Writes to the oss file go through a queue and are flushed by the default strategy;
        // upload() also flushes explicitly before it rotates the files.
        AutoFlushFileHandler autoFlushFileHandler = new AutoFlushFileHandler(
                new QueueFileHandler(ossFileHandler), new AutoFlushFileHandler.DefaultStrategy());
        MLogManager.getLogger("oss").addHandler(autoFlushFileHandler);
        Osslog.init(new FileLogger.IFileLogger() {
            @Override
            public int log(String msg) {
                MLogManager.getLogger("oss").v("", msg);
                return 0;
            }
        }, new Logger.ILogger() {
            @Override
            public int log(int priority, String tag, String msg, Throwable tr) {
                // The throwable's message is appended to msg with no separator, and no stack trace
                // is logged.
                if (tr != null) {
                    msg += tr.getMessage();
                }
                MLogManager.getLogger("moailog").println(priority, tag, msg);
                return 0;
            }
        }, HttpLoggingInterceptor.Level.NONE, new NetworkErrorHandler() {
            @Override
            protected String findCgi(String url) {
                // Strips the fixed host prefix and the query string, so a request to that host for
                // /cgi-bin/oss_log?a=1 is reported under /cgi-bin/oss_log.
                return url.replace("https://oss.mail.qq.com", "").split("\\?")[0];
            }
        }, new WRRequestInterceptor());

        Osslog.setUploader(new Uploader.IUploader() {
            @Override
            public void upload(List<File> logFileList, UploadRequest.BaseInfo baseInfo) {
                // The subscriber ends the current queue task on both completion and error, so a
                // failed upload still lets the next queued task start.
                osslogReport(logFileList, baseInfo).subscribeOn(WRSchedulers.osslog()).subscribe(new Subscriber<Void>() {
                    private void onTaskEnd() {
                        OsslogUtil.getTaskManager().onTaskComplete();
                    }

                    @Override
                    public void onCompleted() {
                        onTaskEnd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onTaskEnd();
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
            }
        });
    }

    /**
     * Sends one log string right away instead of waiting for a file upload; true selects
     * FUNC_OSS_LOG_NOAUTH and false selects FUNC_OSS_LOG.
     */
    public static void ossLogReport(boolean isNeedAuth, final String log) {
        final UploadRequest.BaseInfo baseInfo = prepareBaseInfo();
        final long start = System.currentTimeMillis();
        ServiceWrapper.getService(OssService.class).OssLog(FeedbackDefines.INPUTF,
                isNeedAuth ? FeedbackDefines.FUNC_OSS_LOG_NOAUTH : FeedbackDefines.FUNC_OSS_LOG, baseInfo, log.length(), log)
        .map(new Func1<UploadResponse, Boolean>() {
            @Override
            public Boolean call(UploadResponse uploadResponse) {
                // A response counts as success only when it has a result with errCode 0.
                return uploadResponse.getResult() != null && uploadResponse.getResult().getErrCode() == 0;
            }
        })
        .onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                // Network and parsing errors become false, so they take the same fallback path as
                // an error code instead of ending the stream with an error.
                return false;
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // On failure the string goes back to Osslog.log, which feeds the oss file so the
                // string can go out in a later file upload. On success only the request latency is
                // recorded.
                if (!aBoolean) {
                    Osslog.log(log);
                    WRLog.log(Log.INFO, TAG, "osslog upload immed fail! add back queue again!");
                } else {
                    OsslogCollect.logNetworkResponse("/cgi-bin/oss_log", 200, 0, System.currentTimeMillis() - start);
                }
            }
        })
        .subscribeOn(WRSchedulers.osslog())
        .subscribe();
    }

    /**
     * Reads the given files into one string, posts it, and deletes the files when the outcome
     * counts as done. It emits a single null or nothing, and it completes normally even when the
     * upload fails, because errors become false.
     */
    private static Observable<Void> osslogReport(final List<File> uploadFileList, final UploadRequest.BaseInfo baseInfo) {
        final long start = System.currentTimeMillis();
        return Observable
                .create(new Observable.OnSubscribe<List<File>>() {
                    @Override
                    public void call(Subscriber<? super List<File>> subscriber) {
                        subscriber.onNext(uploadFileList);
                        subscriber.onCompleted();
                    }
                })
                .map(new Func1<List<File>, String>() {
                    @Override
                    public String call(List<File> fileList) {
                        List<File> validFiles = new LinkedList<File>();
                        // Only files modified within the last 48 hours are read and sent; older
                        // ones are skipped but are still deleted along with the rest below.
                        final long ossUploadFileValidTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
                        for (File file : fileList) {
                            if ((file.lastModified()) >= ossUploadFileValidTime) {
                                validFiles.add(file);
                            }
                        }
                        // With no recent files, the null result reaches the flatMap below, which
                        // treats it as empty, so nothing is sent and no file is deleted.
                        if (validFiles.isEmpty()) {
                            return null;
                        }
                        try {
                            return Files.readFileList(validFiles);
                        } catch (OutOfMemoryError e) {
                            // Wrapping an out-of-memory error while reading lets onErrorReturn
                            // below tell it apart from network errors.
                            throw new OssOOMException(e);
                        }
                    }
                })
                .flatMap(new Func1<String, Observable<UploadResponse>>() {
                    @Override
                    public Observable<UploadResponse> call(String content) {
                        if (Strings.isNullOrEmpty(content)) {
                            // An empty stream skips the remaining maps, so the files stay on disk
                            // and the subscriber only sees onCompleted.
                            return Observable.empty();
                        }
                        return ServiceWrapper.getService(OssService.class).OssLog(FeedbackDefines.INPUTF,
                                AccountManager.hasLoginAccount() ? FeedbackDefines.FUNC_OSS_LOG_NOAUTH : FeedbackDefines.FUNC_OSS_LOG, baseInfo, content.length(), content)
                                .doOnNext(new Action1<UploadResponse>() {
                                    @Override
                                    public void call(UploadResponse uploadResponse) {
                                    }
                                }).doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                    }
                                });
                    }
                })
                .map(new Func1<UploadResponse, Boolean>() {
                    @Override
                    public Boolean call(UploadResponse uploadResponse) {
                        // Any response that has a result counts as handled. A non-zero errCode is
                        // logged and reported as a network error but still leads to deletion.
                        boolean success = uploadResponse != null && uploadResponse.getResult() != null;
                        if (success) {
                            if (uploadResponse.getResult().getErrCode() != 0) {
                                WRLog.log(Log.INFO, TAG, "Error on uploading oss log, errCode:[%s], msg:[%s]", uploadResponse.getResult().getErrCode(), uploadResponse.getResult().getMessage());
                                OsslogCollect.logNetworkResponseError("/cgi-bin/oss_log", 200, uploadResponse.getResult().getErrCode(), uploadResponse.getResult().getMessage());
                            } else {
                                OsslogCollect.logNetworkResponse("/cgi-bin/oss_log", 200, 0, System.currentTimeMillis() - start);
                            }
                        }
                        return success;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        WRLog.log(Log.INFO, TAG, "Error on uploading oss log" + throwable);
                        // Only an OssOOMException yields true, so files too large to read are
                        // deleted. Every other error yields false and keeps the files for the next
                        // upload.
                        return throwable instanceof OssOOMException;
                    }
                })
                .map(new Func1<Boolean, Void>() {
                    @Override
                    public Void call(Boolean success) {
                        if (success) {
                            // Deletes every file in the original list, not just the recent ones
                            // that were sent.
                            Files.delFile(uploadFileList.toArray(new File[uploadFileList.size()]));
                        }
                        return null;
                    }
                });
    }


    /**
     * Builds the device, app and account fields sent with an upload. It is called anew for each
     * request, so clitime holds the current time in seconds.
     */
    public static UploadRequest.BaseInfo prepareBaseInfo() {
        UploadRequest.BaseInfo baseInfo = new UploadRequest.BaseInfo();
        Application app = WRApplicationContext.sharedContext();
        DeviceInfo info = Devices.getDeviceInfos(app);

        baseInfo.setAppid(13);
        baseInfo.setAppversion(OssLogItem.Companion.getAPP_VERSION() + ":" + ChannelConfig.getChannelId());
        baseInfo.setPlatform(1);
        baseInfo.setOs(FeedbackDefines.ANDROID_PREFIX + info.releaseVersion);
        baseInfo.setDevice(info.BRAND + " " + info.MODEL);
        if (AccountManager.hasLoginAccount()) {
            // A logged-in account sends the device id; otherwise the install id is sent.
            baseInfo.setDeviceid(DeviceId.INSTANCE.get(WRApplicationContext.sharedContext()));
        } else {
            baseInfo.setDeviceid(DeviceId.INSTANCE.getInstallId(WRApplicationContext.sharedContext()));
        }

        String screenResolution = Devices.getReadableResolution(app);
        float density = Devices.getScreenScale(app);
        baseInfo.setScreenresolution(screenResolution);
        // The scale is rounded to one decimal place, so a density of 2.625 becomes "2.6".
        baseInfo.setScreenscale(String.format("%.1f", density));

        baseInfo.setAuthtype(1);
        baseInfo.setClitime(System.currentTimeMillis() / 1000);

        Account account = AccountManager.getInstance().getCurrentLoginAccount();
        if (account != null) {
            baseInfo.setSid(account.getAccessToken());
            try {
                // A vid that is null or not an integer falls back to 10001.
                baseInfo.setVid(Integer.parseInt(account.getVid()));
            } catch (Exception e) {
                baseInfo.setVid(10001L);
            }
            baseInfo.setNickname(ServiceHolder.userHelper.getUserNameShowForMySelf(account));
        }
        return baseInfo;
    }

    /**
     * Stores now as the last upload time in the push preferences file. In other processes it does
     * nothing, so getLastUploadTime there keeps returning 0.
     */
    public static void updateUploadTime() {
        String pushSpName = PushManager.getPrefName();
        if (ProcessManager.INSTANCE.isMainProcess()) {
            WRApplicationContext.sharedContext().getSharedPreferences(pushSpName, android.content.Context.MODE_PRIVATE).edit().putLong("push_oss_upload_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * The work is wrapped in an Observable and queued, so it runs on the osslog scheduler only
     * after earlier queued uploads finish.
     */
    public static void upload(final OssLogProcess process) {
        Observable<Object> task = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                final String logDirPath = WRLog.getCrucialWRLogDirPath(WRApplicationContext.sharedContext(), "log");
                // The oss logger is flushed before the file is moved aside, so buffered lines are
                // included in this upload.
                WRLog.flushLog(MLogManager.getLogger("oss"));
                WRLog.prepareLogForUpload(logDirPath,
                        process.getOssLogFilePath(logDirPath),
                        process.getBackupPrefix());
                List<File> fileList = WRLog.getTempLogWaitUploadList(logDirPath, process.getBackupPrefix());
                // Nothing here completes the subscriber; the queue advances only when the uploader
                // installed by initOsslog calls onTaskComplete.
                Osslog.upload(fileList, prepareBaseInfo());
            }
        });
        sTaskManager.addTask(task);
    }

    /**
     * 用来串行化多线程的osslog请求
     */
    private static final class UploadTasks {
        /**
         * True from the moment a task starts until onTaskComplete finds the queue empty.
         */
        private AtomicBoolean isTaskRunning = new AtomicBoolean(false);
        private Queue<Observable<Object>> pendingTasks = new ConcurrentLinkedQueue<>();

        /**
         * Takes the next pending task and subscribes to it on the osslog scheduler. When none is
         * waiting it returns false and leaves the flag untouched.
         */
        private boolean nextTask() {
            Observable<Object> task = pendingTasks.poll();
            if (task == null) {
                return false;
            }
            isTaskRunning.set(true);
            task.subscribeOn(WRSchedulers.osslog()).subscribe();
            return true;
        }

        /**
         * A task added while another runs waits in the queue until onTaskComplete starts it.
         */
        public void addTask(Observable<Object> task) {
            pendingTasks.add(task);
            if (!isTaskRunning.get()) {
                nextTask();
            }
        }

        /**
         * Goes straight into the next task if one is waiting, so the flag stays true across
         * back-to-back tasks.
         */
        public void onTaskComplete() {
            if (!nextTask()) {
                isTaskRunning.set(false);
            }
        }
    }

    static UploadTasks getTaskManager() {
        return sTaskManager;
    }

    static long getLatestTaskStamp() {
        return sLatestTaskStamp;
    }

    static long getMinInterval() {
        return sMinInterval;
    }

    static void setLatestTaskStamp(long value) {
        sLatestTaskStamp = value;
    }

    static void setMinInterval(long value) {
        sMinInterval = value;
    }

    /**
     * Debounces upload requests. Each call waits two seconds and only the newest call's delayed
     * work continues. That work uploads only if at least the smallest interval requested since the
     * last upload has passed.
     */
    public static void uploadWithInterval(final long interval) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                setLatestTaskStamp(System.currentTimeMillis());
                // Keeps the smallest requested interval; calls with 60000 and then 30000 leave
                // 30000, and a later 90000 still leaves 30000.
                setMinInterval(Math.min(interval, getMinInterval() < 0 ? interval : getMinInterval()));
                subscriber.onNext(getLatestTaskStamp());
                subscriber.onCompleted();
            }
        }).delay(2, TimeUnit.SECONDS, WRSchedulers.osslog()).map(new Func1<Long, Void>() {
            @Override
            public Void call(Long taskStamp) {
                // An older request sees a newer stamp and stops here. For calls at t=0 and t=1000
                // ms, the first wakes at about 2000 ms, finds 0 < 1000 and returns, so only the
                // second goes on.
                if (taskStamp < getLatestTaskStamp()) {
                    return null;
                }
                long lastUploadTime = getLastUploadTime();
                // With a 30000 ms minimum and the last upload 20000 ms ago, this returns without
                // resetting the interval, so the smaller interval stays in force for later calls.
                if (System.currentTimeMillis() - lastUploadTime < getMinInterval()) {
                    return null;
                }
                if (ProcessManager.INSTANCE.isMainProcess()) {
                    upload(OssLogProcess.MAIN);
                }
                // Resetting to -1 lets the next call's interval be taken as it is instead of being
                // capped by older requests.
                setMinInterval(-1L);
                updateUploadTime();
                return null;
            }
        }).subscribeOn(WRSchedulers.osslog()).subscribe();
    }

    /**
     * Marks an out-of-memory error raised while reading log files, so osslogReport treats the
     * upload as finished rather than failed.
     */
    private static final class OssOOMException extends RuntimeException {
        public OssOOMException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Gives the main and push processes separate oss log file names and backup prefixes.
     */
    public static enum OssLogProcess {
        MAIN {
            @Override
            public String getBackupPrefix() {
                return "_upload_oss";
            }

            @Override
            public String getOssFileName() {
                return "wr.log.oss";
            }
        }, PUSH {
            @Override
            public String getBackupPrefix() {
                return "_push_upload_oss";
            }

            @Override
            public String getOssFileName() {
                return "wr.log.push.oss";
            }
        };

        public abstract String getBackupPrefix();

        public abstract String getOssFileName();

        /**
         * For MAIN and a directory "/d", with "/" as the separator, this yields "/d/wr.log.oss".
         */
        public String getOssLogFilePath(String parentDirPath) {
            return parentDirPath + File.separator + getOssFileName();
        }
    }
}
