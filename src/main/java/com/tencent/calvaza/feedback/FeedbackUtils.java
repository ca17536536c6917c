/*
 * Collects local files such as logs, preference files, crash dumps, chapter files or a database,
 * zips them and uploads the zip to the feedback log service; it also sends text feedback messages
 * and resets the feedback unread count. Each upload method gathers a file list in
 * Observable.fromCallable and composes it with TransformerUploadFile. The transformer zips the
 * list into one zip path under logDirPath, uploads it with a channel id chosen by the caller, and
 * deletes the zip when the server returns errCode 0. Every upload shares logDirPath and that zip
 * path, and each upload method subscribes itself; the message and config methods return
 * Observables for the caller to subscribe to.
 */
package com.tencent.calvaza.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.common.collect.j;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.model.AccountSets;
import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.account.model.BaseAccountService;
import com.tencent.calvaza.feedback.domain.FeedbackResponse;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.book.ChapterService;
import com.tencent.calvaza.chat.model.UnLoginFeedBackService;
import com.tencent.calvaza.feature.OssBroadcast;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.Correction;
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.prefs.DevicePrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.reader.storage.PathStorage;
import com.tencent.calvaza.reader.util.monitor.CoordinateReport;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.DeviceId;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.nativecrash.XNativeCrashReport;

import d.a.a.a.a;
import d.c.b.a.m;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import moai.core.utilities.deviceutil.DeviceInfo;
import moai.core.utilities.deviceutil.Devices;
import moai.io.Archive;
import moai.io.Files;
import moai.osslog.upload.UploadRequest;
import moai.osslog.upload.UploadResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class FeedbackUtils {

    /**
     * Zip length limit used on Wi-Fi when the transformer cuts files off: 10 * 1024 * 1024 =
     * 10485760 bytes.
     */
    public static final long WIFI_ZIP_SIZE = 10 * 1024 * 1024L;
    /**
     * Limit for any connection that is not Wi-Fi, including none: 3 * 1024 * 1024 = 3145728 bytes.
     */
    public static final long MOBLE_ZIP_SIZE = 3 * 1024 * 1024L;
    /**
     * Public and mutable, but read only once when logDirPath is initialised, so changing it
     * afterwards does not move where logs are read or zipped.
     */
    public static String LOG_DIR = "calvaza";
    public static String LOG_DIR_WLOG = "log";
    /**
     * Computed once during class initialisation, which calls
     * WRApplicationContext.sharedInstance(); every method here reads and zips relative to this one
     * directory.
     */
    private static String logDirPath = WRLog.getWRLogDirPath(WRApplicationContext.sharedInstance(), LOG_DIR, LOG_DIR_WLOG);

    /**
     * True when no upload time is stored (0) or the last one is more than 10 minutes old; e.g. a
     * time stored 5 minutes ago gives 300000 ms, which is not above 600000, so false. This method
     * only reads the preference and does not record a new time.
     */
    public static boolean canUploadLog() {
        long lastUpLog = Preferences.of(DevicePrefs.class).getFeedbackUpLog();
        long current = System.currentTimeMillis();
        return (lastUpLog == 0 || current - lastUpLog > TimeUnit.MINUTES.toMillis(10));
    }

    /**
     * Discards every result; it implements the same OssBroadcast interface as OssBroadcastOn, so
     * either one can be passed where a broadcaster is needed.
     */
    public static class OssBroadcastOff implements OssBroadcast {
        @Override
        public void broadcast(Context context, String logFile, UploadResponse response, Throwable throwable) {
        }
    }

    /**
     * Reports an upload result as a "com.tencent.calvaza.OSS" broadcast. Success requires a result
     * with errCode 0. When a response exists, the throwable is ignored. If both are null, errMsg
     * stays "".
     */
    public static class OssBroadcastOn implements OssBroadcast {
        @Override
        public void broadcast(Context context, String logFile, UploadResponse response, Throwable throwable) {
            boolean isSucc = false;
            String errMsg = "";
            if (response != null) {
                if (response.getResult() != null && response.getResult().getErrCode() == 0) {
                    isSucc = true;
                } else if (response.getResult() != null) {
                    errMsg = response.getResult().getMessage();
                }
            } else if (throwable != null) {
                errMsg = throwable.toString();
            }
            // Receivers read the extras by these keys; the success flag is stored under "isSuc",
            // and the log path is passed through unchanged.
            Intent intent = new Intent("com.tencent.calvaza.OSS");
            intent.putExtra("isSuc", isSucc);
            intent.putExtra("log", logFile);
            intent.putExtra("errMsg", errMsg);
            context.sendBroadcast(intent);
        }
    }

    private static final String TAG = FeedbackUtils.class.getSimpleName();

    /**
     * Turns a stream of file lists into upload results: each emitted list is zipped, uploaded if
     * the zip is non-empty, and mapped to one FeedbackResponse.
     */
    private static class TransformerUploadFile implements Observable.Transformer<List<File>, FeedbackResponse> {

        private String sid;
        private String vid;
        private int channelId;
        /**
         * When true (the default for the three-argument constructor) the zip length is capped by
         * network type; when false it is the size of the largest input file.
         */
        private boolean shouldCutOffFile = true;

        public TransformerUploadFile(String sid, String vid, int channelId) {
            this.sid = sid;
            this.vid = vid;
            this.channelId = channelId;
        }

        public TransformerUploadFile(String sid, String vid, int channelId, boolean shouldCutOffFile) {
            this.sid = sid;
            this.vid = vid;
            this.channelId = channelId;
            this.shouldCutOffFile = shouldCutOffFile;
        }

        @Override
        public Observable<FeedbackResponse> call(Observable<List<File>> listObservable) {
            return listObservable.map(new Func1<List<File>, String>() {
                @Override
                public String call(List<File> uploadList) {
                    // The same path is used by every call and every transformer instance.
                    final String zipPath = WRLog.getWLogZipPath(logDirPath);
                    final List<File> fileList = j.b(uploadList);
                    long zipLength = 0;
                    if (shouldCutOffFile) {
                        zipLength = getZipLength(WRApplicationContext.sharedInstance());
                    } else {
                        // Example: inputs of 2 MB and 5 MB give a zipLength of 5 MB; null entries
                        // are skipped.
                        for (File f : fileList) {    //最大的文件
                            if (f != null) {
                                zipLength = Math.max(zipLength, f.length());
                            }
                        }
                    }
                    // The zip is built synchronously on the osslog scheduler (see subscribeOn
                    // below) before its path is passed on.
                    Archive.ArchiveFiles(WRApplicationContext.sharedInstance(), zipPath, zipLength, fileList, null);
                    return zipPath;
                }
            }).flatMap(new Func1<String, Observable<FeedbackResponse>>() {
                @Override
                public Observable<FeedbackResponse> call(String zipPath) {
                    // A missing or empty zip skips the network call and yields a blank
                    // FeedbackResponse instead.
                    if (Files.isFileExist(zipPath)
                            && Files.getFileSize(zipPath) > 0) {    //日志文件上传
                        String mime = "application/octet-stream";
                        // The base info comes from OsslogUtil.prepareBaseInfo inside
                        // prepareLogUploadRequest; the channel id set next is the one chosen by
                        // the calling upload method.
                        UploadRequest request = FeedbackUtils.prepareLogUploadRequest(sid, vid, mime, zipPath, Devices
                                .getDeviceInfos(WRApplicationContext.sharedInstance()));
                        request.getBaseinfo().setChannelid(channelId);
                        // Without a logged-in account, the caller's sid and vid and the last login
                        // name are written into the base info. The vid must then parse as a long;
                        // otherwise Long.parseLong throws and the chain resumes with an empty
                        // FeedbackResponse.
                        if (AccountManager.getInstance().getCurrentLoginAccount() == null) {    //未登录
                            request.getBaseinfo().setSid(sid);
                            request.getBaseinfo().setVid(Long.parseLong(vid));
                            request.getBaseinfo().setNickname(UnLoginFeedBackService.INSTANCE.getLastLoginName());
                        }
                        // Every base info field is sent as a separate argument alongside the
                        // multipart file, and the vid is narrowed to int for this call.
                        return FBService.ossService().LogUpload(1,
                                FeedbackDefines.FUNC_LOG_UPLOAD, request.getBaseinfo().getAppid(), request
                                        .getBaseinfo().getAuthtype(), request.getBaseinfo().getSid(), (int) request
                                        .getBaseinfo().getVid(), request.getBaseinfo().getAppversion(), request
                                        .getBaseinfo().getPlatform(), request.getBaseinfo().getOs(), request
                                        .getBaseinfo().getDevice(), request.getBaseinfo().getDeviceid(), request
                                        .getBaseinfo().getImei(), request.getBaseinfo().getClitime(), request
                                        .getBaseinfo().getChannelid(), request.getUploadFile());
                    } else {
                        return Observable.just(new FeedbackResponse());
                    }
                }
            }).map(new Func1<FeedbackResponse, FeedbackResponse>() {
                @Override
                public FeedbackResponse call(FeedbackResponse feedbackResponse) {
                    // Only errCode 0 deletes the zip; on any other code the zip stays in place and
                    // the code and message are logged.
                    if (feedbackResponse.getResult().getErrCode() == 0) {
                        WRLog.log(Log.INFO, TAG, "wlog success, delete tmp file and zip file");
                        Files.delFile(WRLog.getWLogZipPath(logDirPath));
                    } else {
                        WRLog.log(Log.INFO, TAG, "wlog onerror called, code: " + feedbackResponse.getResult().getErrCode() + " msg: " + feedbackResponse.getResult().getMessage());
                    }
                    return feedbackResponse;
                }
            }).subscribeOn(WRSchedulers.osslog()).onErrorResumeNext(Observable.just(new FeedbackResponse()));
        }
    }

    /**
     * Finds the local files of one chapter. For EPUB, each name in chapter.getFiles() is resolved
     * under the book's storage path with index 0; for TXT, it takes the single file at the path
     * for this chapterUid. Files that do not exist are skipped, and an unknown book or chapter, or
     * any other format, gives an empty list.
     */
    private static List<File> getChapterFile(String bookId, int chapterUid) {
        Book book = WRKotlinService.of(BookService.class).getBook(bookId);
        Chapter chapter = WRKotlinService.of(ChapterService.class).getChapter(bookId, chapterUid);
        if (book == null || chapter == null) return new ArrayList<>();

        List<File> list = new ArrayList<>();
        if (BookHelper.INSTANCE.isEPUB(book)) {
            String directoryPath = PathStorage.getStoragePath(bookId, 0);
            //文本
            if (chapter.getFiles() != null) {
                for (String file : chapter.getFiles()) {
                    String filePath = directoryPath + File.separator + file;
                    File localFile = new File(filePath);
                    if (localFile.exists()) {
                        list.add(localFile);
                    }
                }
            }
        } else if (BookHelper.INSTANCE.isTxt(book)) {
            //文本
            String localPath = PathStorage.getStoragePath(bookId, chapterUid);
            if (Files.isFileExist(localPath)) {
                list.add(new File(localPath));
            }
        }
        return list;
    }

    /**
     * Only db == 1 is handled: it gives databases/<vid>/WRReader under the app data dir when that
     * file exists, otherwise an empty list. Any other db value returns null, which uploadLocalDB
     * turns into an empty list.
     */
    private static List<File> getDBFileList(String vid, int db) {
        List<File> fileList = null;
        switch (db) {
            case 1:    //local db
                fileList = new ArrayList<>();
                String accountDBPath = WRApplicationContext.sharedInstance().getApplicationDataDir()
                        + File.separator + "databases" + File.separator + vid;
                File accountDBFile = new File(accountDBPath + File.separator + "WRReader");
                if (accountDBFile.exists()) {
                    fileList.add(accountDBFile);
                }
                break;
        }
        return fileList;
    }

    /**
     * Gathers, in this order: pending WRLog files under logDirPath, those under the "wr.log"
     * directory, every file in shared_prefs, moai.patch.log if present, and all x-crash logs.
     * Everything is appended in place to the list returned by WRLog.getWLogWaitUploadList.
     */
    private static List<File> getUploadLog() {
        List<File> uploadList = WRLog.getWLogWaitUploadList(logDirPath);
        String logDirPathWithoutPermission = WRLog.getWRLogDirPathWithoutPermission(WRApplicationContext.sharedInstance(), "wr.log");
        // Paths are compared ignoring case, and an equal path is skipped so the same files are not
        // listed twice.
        if (!logDirPathWithoutPermission.equalsIgnoreCase(logDirPath)) {
            uploadList.addAll(WRLog.getWLogWaitUploadList(logDirPathWithoutPermission));
        }
        File dir4Files = new File(WRApplicationContext.sharedInstance().getApplicationInfo().dataDir + File.separator + "shared_prefs");
        if (dir4Files.exists() && dir4Files.isDirectory()) {
            uploadList.addAll(Arrays.asList(dir4Files.listFiles()));
        }
        File patchLog = new File(WRApplicationContext.sharedInstance().getFilesDir(), "moai.patch.log");
        if (patchLog.exists()) {
            uploadList.add(patchLog);
        }

        File[] xCrashLogs = XNativeCrashReport.Companion.getAllXCrashLogs(WRApplicationContext.sharedInstance());
        if (xCrashLogs != null) {
            uploadList.addAll(Arrays.asList(xCrashLogs));
        }

        return uploadList;
    }

    /**
     * Builds the same zip an upload would, capped at the largest file size, and returns its path
     * without uploading; it runs on the calling thread.
     */
    public static String getUploadZipFile() {
        final String uploadZipPath = WRLog.getWLogZipPath(logDirPath);
        final List<File> fileList = j.b(getUploadLog());
        long zipLength = 0;
        for (File f : fileList) {
            if (f != null) {
                zipLength = Math.max(zipLength, f.length());
            }
        }
        Archive.ArchiveFiles(WRApplicationContext.sharedInstance(), uploadZipPath, zipLength, fileList, null);
        return uploadZipPath;
    }

    /**
     * Wi-Fi gets the larger cap; any other state, including no connection, gets the smaller mobile
     * limit.
     */
    private static long getZipLength(Context context) {
        if (NetworkUtil.INSTANCE.isWifiConnected()) {
            return WIFI_ZIP_SIZE;
        }
        return MOBLE_ZIP_SIZE;
    }

    /**
     * 准备日志上传请求
     */
    public static FeedbackRequest prepareLogUploadRequest(String sid, String vid, String mimeType, String fileName,
                                                          DeviceInfo deviceInfo) {
        final FeedbackRequest request = new FeedbackRequest();
        request.setBaseinfo(OsslogUtil.prepareBaseInfo());
        // The multipart field is named "UploadFile" and carries only the last path segment as the
        // file name, e.g. "/a/b/x.zip" is sent as "x.zip"; the body is the file itself with the
        // given MIME type.
        request.setUploadFile(MultipartBody.Part.createFormData("UploadFile", new File(fileName).getName(),
                RequestBody.create(MediaType.parse(mimeType), new File(fileName))));
        return request;
    }

    /**
     * 反馈中心重置未读数
     */
    public static Observable<Boolean> resetFeedbackUnread() {
        // The inner updateConfig Observable is subscribed with the outer subscriber, so its items,
        // errors and completion pass straight through once the result is subscribed.
        return Observable.create(new Observable.OnSubscribe<UpdateConfig>() {
            @Override
            public void call(final Subscriber<? super UpdateConfig> subscriber) {
                final AccountSets accountSets = AccountSets.Companion.create();
                WRKotlinService.of(BaseAccountService.class).updateConfig(accountSets,
                        DeviceId.INSTANCE.get(WRApplicationContext.sharedInstance())
                ).subscribe(subscriber);
            }
        }).map(new Func1<UpdateConfig, Boolean>() {
            @Override
            public Boolean call(UpdateConfig updateConfig) {
                // A null config maps to false; otherwise its sync key is stored before returning
                // true.
                if (updateConfig == null) {
                    return false;
                } else {
                    AccountSettingManager.Companion.getInstance().setConfigSyncKey(updateConfig.getSynckey());
                }
                return true;
            }
        });
    }

    /**
     * 发送版权申诉
     */
    public static Observable<Boolean> sendCopyrightAppeal(final String name, final String tel, final String msg,
                                                          final String bookId) {
        // The login account is read when this method is called, not on subscription; with no
        // account, the chain completes without emitting any value.
        return Observable.just(AccountManager.getInstance().getCurrentLoginAccount()).flatMap(new Func1<Account,
                Observable<UploadRequest.BaseInfo>>() {
            @Override
            public Observable<UploadRequest.BaseInfo> call(Account account) {
                if (account == null) {
                    return Observable.empty();
                } else {
                    UploadRequest.BaseInfo baseInfo = OsslogUtil.prepareBaseInfo();
                    baseInfo.setChannelid(10001);
                    return Observable.just(baseInfo);
                }
            }
        }).flatMap(new Func1<UploadRequest.BaseInfo, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(UploadRequest.BaseInfo baseInfo) {
                // The four text messages (datatype 1) share one timestamp and are sent in the
                // order name, tel, bookid, msg, each prefixed with its label, e.g. "tel:" + tel.
                long current = System.currentTimeMillis();
                FeedbackMsgData msg1 = new FeedbackMsgData();
                msg1.setDatatype(1);
                msg1.setContent("name:" + name);
                msg1.setLocaltime(current);

                FeedbackMsgData msg2 = new FeedbackMsgData();
                msg2.setDatatype(1);
                msg2.setContent("tel:" + tel);
                msg2.setLocaltime(current);

                FeedbackMsgData msg3 = new FeedbackMsgData();
                msg3.setDatatype(1);
                msg3.setContent("bookid:" + bookId);
                msg3.setLocaltime(current);

                FeedbackMsgData msg4 = new FeedbackMsgData();
                msg4.setDatatype(1);
                msg4.setContent("msg:" + msg);
                msg4.setLocaltime(current);

                return FBService.ossService().SyncMsg(FeedbackDefines.INPUTF, FeedbackDefines.FUNC_SYNC_MSG,
                        baseInfo, 0, j.a(msg1, msg2, msg3, msg4)).map(new Func1<FeedbackResponse,
                        Boolean>() {
                            @Override
                            public Boolean call(FeedbackResponse feedbackResponse) {
                                // Emits true only for a non-null result with errCode 0; any other
                                // response gives false.
                                return feedbackResponse != null && feedbackResponse.getResult() != null
                                        && feedbackResponse.getResult().getErrCode() == 0;
                            }
                        });
            }
        });
    }

    /**
     * Returns an empty Observable when nobody is logged in, checked at call time. Otherwise it
     * sends a text summary of the correction, plus its screenshot when there is one, on channel
     * 10005. It emits the same correction on errCode 0 and null otherwise, so subscribers must
     * handle a null item.
     */
    public static Observable<Correction> sendReaderCorrection(final Correction correction) {
        Account current = AccountManager.getInstance().getCurrentLoginAccount();
        if (current == null) {
            return Observable.empty();
        }
        final long current1 = System.currentTimeMillis();
        FeedbackMsgData txt = new FeedbackMsgData();
        txt.setDatatype(1);
        txt.setContent("书籍内容纠错\n类型:" + correction.getErr() + "\n书名:" + correction.getBookId()
                + "\n章节:" + correction.getChapterIdx() + "\n位置:" + correction.getChapterPos() + "\n长度:"
                + correction.getLen());
        txt.setLocaltime(current1);

        FeedbackMsgData img = null;
        // The screenshot goes as a datatype 2 message after the text, and is added only when m.a
        // returns false for it.
        if (!m.a(correction.getScreenShot())) {
            img = new FeedbackMsgData();
            img.setContent(correction.getScreenShot());
            img.setDatatype(2);
            img.setLocaltime(current1);
        }

        List<FeedbackMsgData> list = new ArrayList<>();
        list.add(txt);
        if (img != null) {
            list.add(img);
        }

        UploadRequest.BaseInfo baseInfo = OsslogUtil.prepareBaseInfo();
        baseInfo.setChannelid(10005);
        return FBService.ossService().SyncMsg(FeedbackDefines.INPUTF, FeedbackDefines.FUNC_SYNC_MSG,
                baseInfo, 0, list).map(new Func1<FeedbackResponse,
                Correction>() {
            @Override
            public Correction call(FeedbackResponse feedbackResponse) {
                if (feedbackResponse != null && feedbackResponse.getResult() != null
                        && feedbackResponse.getResult().getErrCode() == 0) {
                    return correction;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * 上传本地日志，可附带最近阅读书籍的排版报告
     *
     * @param mainbook   true 时使用 10003 渠道，否则使用 4
     * @param uploadBook true表示附带最近阅读书籍的排版报告
     */
    public static void uploadLocalLog(final String sid, final String vid, final boolean mainbook, final boolean uploadBook) {
        // Gathers the usual logs, then, if uploadBook is set, appends layout reports for the last
        // read book; this callable runs on the osslog scheduler through the transformer.
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                List<File> list = getUploadLog();
                if (uploadBook) {
                    String lastReadBook = AccountSettingManager.Companion.getInstance().getLastReadBook();
                    if (!m.a(lastReadBook)) {
                        // lastReadBook is read as bookId_chapterUid_flag; e.g. "123_45_1" gives
                        // bookId "123", chapterUid 45 and isTxt true. Any other part count skips
                        // the reports, and a parse or report failure is swallowed so the logs
                        // still upload.
                        String[] split = lastReadBook.split("_");
                        if (split.length == 3) {
                            try {
                                String bookId = split[0];
                                int chapterUid = Integer.parseInt(split[1]);
                                boolean isTxt = Integer.parseInt(split[2]) == 1;
                                List<File> coordinateReports = CoordinateReport.Companion.generateReportFile(bookId, chapterUid, isTxt);
                                list.addAll(coordinateReports);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
                return list;
            }
        }).compose(new TransformerUploadFile(sid, vid, mainbook ? 10003 : 4))
                .subscribe();
    }

    /**
     * 上传x-crash
     */
    public static void uploadLocalXCrash(final String sid, final String vid) {
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                File[] xCrashLogs = XNativeCrashReport.Companion.getAllXCrashLogs(WRApplicationContext.sharedInstance());
                // An empty crash list still goes through the transformer, which uploads only when
                // the zip it builds exists and is non-empty.
                if (xCrashLogs != null && xCrashLogs.length > 0) {
                    return Arrays.asList(xCrashLogs);
                } else {
                    return new ArrayList<>();
                }
            }
        }).compose(new TransformerUploadFile(sid, vid, 10003, false)).subscribe();
    }

    /**
     * 上传监控日志
     */
    public static void uploadMonitorLog(String sid, String vid) {
        // Uploads the monitor log plus shared_prefs on channel 10009 with the network-based size
        // cap, and deletes the monitor file only after errCode 0.
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                List<File> fileList = new ArrayList<>();    //日志文件
                File monitorFile = new File(WRLog.getWLogMonitorPath(logDirPath));
                if (monitorFile.exists()) {
                    fileList.add(monitorFile);
                }
                File dir4Files = new File(WRApplicationContext
                        .sharedInstance().getApplicationInfo().dataDir +
                        File.separator + "shared_prefs");
                if (dir4Files.exists() && dir4Files.isDirectory()) {
                    fileList.addAll(Arrays.asList(dir4Files.listFiles()));
                }
                return fileList;
            }
        }).compose(new TransformerUploadFile(sid, vid, 10009)).subscribe(new Action1<FeedbackResponse>() {
            @Override
            public void call(FeedbackResponse feedbackResponse) {
                if (feedbackResponse.getResult().getErrCode() == 0) {
                    Files.delFile(WRLog.getWLogMonitorPath(logDirPath));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.log(Log.ERROR, TAG, "uploadMonitorLog error", throwable);
            }
        });
    }

    /**
     * 上传语音文件
     */
    public static void uploadAudioFile(final String sid, final String vid, final File audioFile) {
        // Wraps the single audio file in a list and uploads it on channel 10009 without a size
        // cut-off; the success handler ignores the result and errors are only logged.
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                return j.a(audioFile);
            }
        }).compose(new TransformerUploadFile(sid, vid, 10009, false)).subscribe(new Action1<FeedbackResponse>() {
            @Override
            public void call(FeedbackResponse feedbackResponse) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.log(Log.ERROR, TAG, "uploadAudioFile error", throwable);
            }
        });
    }

    /**
     * 上传文件列表
     *
     * @param uploadFileList 文件列表
     */
    public static void uploadFiles(final String sid, final String vid, final List<File> uploadFileList) {
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                // Keeps only files that exist; a null input list yields an empty one.
                List<File> list = new ArrayList<>();
                if (uploadFileList != null) {
                    for (File file : uploadFileList) {
                        if (file.exists()) {
                            list.add(file);
                        }
                    }
                }
                return list;
            }
        }).filter(new Func1<List<File>, Boolean>() {
            @Override
            public Boolean call(List<File> so) {
                // An empty list is dropped here, so the transformer receives no item and nothing
                // is zipped or uploaded.
                return so != null && so.size() > 0;
            }
        }).compose(new TransformerUploadFile(sid, vid, 10003, false)).subscribe();
    }

    /**
     * Uploads the files of one chapter (see getChapterFile) on channel 10003 without a size
     * cut-off; the filter stops the chain when the chapter has no local files.
     */
    public static void uploadLocalBook(final String sid, final String vid, final String bookId, final int chapterUid) {
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() {
                return getChapterFile(bookId, chapterUid);
            }
        }).filter(new Func1<List<File>, Boolean>() {
            @Override
            public Boolean call(List<File> so) {
                return so != null && so.size() > 0;
            }
        }).compose(new TransformerUploadFile(sid, vid, 10003, false)).subscribe();
    }

    /**
     * Unlike uploadFiles and uploadLocalBook, there is no filter, so an empty database list still
     * reaches the transformer, which skips the network call if the zip is missing or empty.
     */
    public static void uploadLocalDB(final String sid, final String vid, final int db) {
        Observable<List<File>> dbObservable = Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                List<File> dbFileList = getDBFileList(vid, db);
                if (dbFileList != null && dbFileList.size() > 0) {
                    return dbFileList;
                } else {
                    return new ArrayList<>();
                }
            }
        });
        dbObservable.compose(new TransformerUploadFile(sid, vid, 10003, false)).subscribe();
    }
}
