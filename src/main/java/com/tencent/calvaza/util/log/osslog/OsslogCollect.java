/*
 * Turns app events into analytics records and performance log lines. Most methods build one record
 * by constructing an OssLogItem subclass, calling initOsslog, setting fields and calling report;
 * some call reportNoAuth or reportImme instead. Counter-style events pass through the logReport
 * overloads, which fill in default values, sampling and subtype joining before reaching
 * logReport(int, String, double, boolean, boolean). That method builds a KVBaseItem and picks the
 * send path. Performance and reading-duration timers share one concurrent map: a begin stores a
 * start time, and the matching end removes it and writes the elapsed time to WRLog. The static
 * initializer fills the shared version and OS strings and creates the map and the random source
 * before any method runs.
 */
package com.tencent.calvaza.util.log.osslog;

import android.app.Application;

import com.google.common.base.Strings;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.deviceutil.DeviceId;
import com.tencent.calvaza.feedback.domain.FeedbackDefines;
import com.tencent.calvaza.localconfig.AppConfig;
import com.tencent.calvaza.localconfig.ChannelConfig;
import com.tencent.calvaza.model.domain.ChatMessage;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.util.log.osslog.OssSourceAction;
import com.tencent.calvaza.util.log.osslog.OssSourceAction.BookReadingAction;
import com.tencent.calvaza.util.log.osslog.OssSourceAction.GuessLikeAction;
import com.tencent.calvaza.util.log.osslog.OssSourceAction.MPArticleSourceAction;
import com.tencent.calvaza.util.log.osslog.OssSourceAction.NewOssAction;
import com.tencent.calvaza.util.log.osslog.OssSourceFrom;
import com.tencent.calvaza.osslog.base.KVBaseItem;
import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName;
import com.tencent.calvaza.osslog.base.OssLogItem;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_AppFirstInstall;
import com.tencent.calvaza.osslog.define.OSSLOG_AppTelInfo;
import com.tencent.calvaza.osslog.define.OSSLOG_BookLecture;
import com.tencent.calvaza.osslog.define.OSSLOG_BookRead;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_ClickStream;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_BookDetail;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_Book_Status_Change;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_ErrorTracking;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_ErrorTracking.ErrorType;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_GapLogin;
import com.tencent.calvaza.osslog.define.OSSLOG_MPArticle;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_MPArticle_LightRead;
import com.tencent.calvaza.osslog.define.OSSLOG_NewBookDetail;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_NewClickStream;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_NoPush;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_PkgInstall;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_PushReceive;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_RealTimeReport;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_RecommendLog;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_Review_LightRead;
import com.tencent.calvaza.osslog.define.OSSLOG_TTSError;
import com.tencent.calvaza.osslog.define.OSSLOG_TTSInvoke;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_WReadLogin;
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_WReadLogout;
import com.tencent.calvaza.osslog.define.OSSLOG_XgGap;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.PushService.StartFrom;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import moai.core.utilities.deviceutil.DeviceInfo;
import moai.core.utilities.deviceutil.Devices;
import moai.core.utilities.string.StringExtention;

public class OsslogCollect {
    public static final double VAL_DEFAULT = 1.0d;
    /**
     * App version ("name.code") and OS text shared by every record; the static block fills them
     * together with OssLogItem's.
     */
    public static String APP_VERSION = "";
    public static String OS_INFO = "";
    /**
     * Eight hours in milliseconds (28,800,000). logPushReceive passes it to
     * OsslogUtil.uploadWithInterval after each push count.
     */
    public static final long PUSH_UPLOAD_INTERVAL = TimeUnit.HOURS.toMillis((long) 8);
    /**
     * Holds the open timers. Perf entries are keyed by enum name plus caller key, and reader
     * entries by "ReaderDuration_" plus name. A ConcurrentHashMap lets a begin and its end run on
     * different threads without extra locking.
     */
    private static ConcurrentHashMap<String, TrackingData> trackTimeMap = null;
    /**
     * Source for sampling, the only place it is read.
     */
    private static SecureRandom random;

    /**
     * One open timer. name is the text written in the log line, which can differ from the map key
     * because the key may carry a suffix. time is the start in epoch milliseconds.
     */
    public static class TrackingData {
        String name;
        long time;

        public static TrackingData createTrackData(String name, long time) {
            TrackingData data = new TrackingData();
            data.name = name;
            data.time = time;
            return data;
        }
    }

    static {
        Application ctx = WRApplicationContext.sharedContext();
        // Joins version name and code with a dot, so name "5.2" and code 310 give "5.2.310".
        APP_VERSION = AppConfig.INSTANCE.getAppVersion() + "." + AppConfig.INSTANCE.getAppVersionCode();
        OssLogItem.Companion.setAPP_VERSION(APP_VERSION);
        DeviceInfo deviceInfo = Devices.getDeviceInfos(ctx);
        // When the device info is null, OS_INFO is the Android prefix alone.
        OS_INFO = FeedbackDefines.ANDROID_PREFIX + (deviceInfo != null ? deviceInfo.releaseVersion : "");
        OssLogItem.Companion.setOS_INFO(OS_INFO);
        // Created in the same static block, so the map exists before any timer call can reach it
        // through class initialization.
        trackTimeMap = new ConcurrentHashMap<>();
        random = new SecureRandom();
    }

    /**
     * Starts the timer of a performance item. The key tells apart runs of the same item that
     * overlap (e.g. one per request); the plain form uses no key.
     */
    public static void logPreformanceBegin(OsslogDefine.Perf perf) {
        // An empty key makes the map key the bare enum name, so this form pairs only with the
        // plain end and never with a keyed run.
        logPreformanceBegin(perf, "");
    }

    public static void logPreformanceBegin(OsslogDefine.Perf perf, String key) {
        // put replaces any start already stored under the same key, so two begins without an end
        // time from the second. Perf LOAD with key "42" is stored under "LOAD42".
        trackTimeMap.put(perf.name() + key, TrackingData.createTrackData(perf.name(), System.currentTimeMillis()));
    }

    /**
     * Logs the time since the matching begin and drops the timer. An end with no begin logs nothing.
     */
    public static void logPreformanceEnd(OsslogDefine.Perf perf) {
        logPreformanceEnd(perf, "");
    }

    public static void logPreformanceEnd(OsslogDefine.Perf perf, String key) {
        // The key must be built as in begin. The label gives lines such as "LOAD cost:350ms" under
        // the tag "perf".
        logTrackEnd(perf.name() + key, "perf", " cost:");
    }

    /** Drops the timer under the key and logs "name<label>Nms" under the tag; nothing without a begin. */
    private static void logTrackEnd(String trackKey, String tag, String label) {
        // Removing rather than reading makes an end one-shot: a repeated end finds no entry and
        // logs nothing.
        TrackingData data = trackTimeMap.remove(trackKey);
        if (data != null) {
            // Elapsed time is now minus the stored start, e.g. started at 1,000 and ended at 1,350
            // gives "…350ms".
            WRLog.log(4, tag, data.name + label + (System.currentTimeMillis() - data.time) + "ms");
        }
    }

    public static void logH5Action(String action) {
        WRLog.log(4, "H5Action", action);
    }

    /**
     * Starts timing a reading session under the given name (e.g. the total reading duration of
     * the reader screen); a second begin restarts it.
     */
    public static void logReaderDurationBegin(String name) {
        // The prefix keeps reading timers in their own key space. put restarts any session already
        // open under the name.
        trackTimeMap.put("ReaderDuration_" + name, TrackingData.createTrackData(name, System.currentTimeMillis()));
    }

    /**
     * Ends the reading session started under the name and logs how long it lasted. An end with no
     * begin logs nothing.
     */
    public static void logReaderDurationEnd(String name) {
        logTrackEnd("ReaderDuration_" + name, "readerDuration", " duration:");
    }

    /**
     * Drops the timer without logging, for runs that failed.
     */
    public static void logPerformanceClear(OsslogDefine.Perf perf, String key) {
        // The key must match the one passed to begin; a missing entry is a no-op.
        trackTimeMap.remove(perf.name() + key);
    }

    /** A login result (itemName, e.g. OsslogDefine.KEYFUNCRET_WECHAT_LOGIN_FAIL); the IMEI field keeps its default. */
    public static void logLogin(String itemName) {
        OssLogItem osslogItem = new OSSLOG_WReadLogin();
        osslogItem.initOsslog();
        ((OSSLOG_WReadLogin) osslogItem).setItemName(itemName);
        osslogItem.report();
    }

    /** As logLogin, with this device's id in the IMEI field. */
    public static void logLoginWithDeviceId(String itemName) {
        OssLogItem osslogItem = new OSSLOG_WReadLogin();
        osslogItem.initOsslog();
        ((OSSLOG_WReadLogin) osslogItem).setItemName(itemName);
        ((OSSLOG_WReadLogin) osslogItem).setImei(DeviceId.INSTANCE.get(WRApplicationContext.sharedContext()));
        osslogItem.report();
    }

    /** logReport(type) for a user not logged in yet: sent through reportNoAuth (state true). */
    public static void logReportUnLogin(KVItemName type) {
        // Goes through the private chain with value 1.0, state true and imme false, so the record
        // leaves through reportNoAuth.
        logReport(type.kvDefine(), type.itemName(), 1.0d, true, false);
    }

    public static void logLogOut() {
        // A logout record carrying this device's id and the channel id from ChannelConfig.
        OssLogItem osslogItem = new OSSLOG_WReadLogout();
        osslogItem.initOsslog();
        ((OSSLOG_WReadLogout) osslogItem).setDeviceId(DeviceId.INSTANCE.get(WRApplicationContext.sharedContext()));
        ((OSSLOG_WReadLogout) osslogItem).setChannelId(ChannelConfig.getChannelId());
        osslogItem.report();
    }

    /**
     * Records one guess-you-like action in the book store search under a fixed scene name. guessId
     * becomes the session, position the slot and booklistIndex the batch.
     */
    public static synchronized void logBookStoreRecommend(GuessLikeAction type, long guessId, int position, int booklistIndex, String bookId) {
        OssLogItem osslogItem = new OSSLOG_RecommendLog();
        osslogItem.initOsslog();
        ((OSSLOG_RecommendLog) osslogItem).setmScene("BookStore_Search_GuessYouLike");
        ((OSSLOG_RecommendLog) osslogItem).setmAction(type.action());
        ((OSSLOG_RecommendLog) osslogItem).setmSession(guessId);
        ((OSSLOG_RecommendLog) osslogItem).setmPosition(position);
        ((OSSLOG_RecommendLog) osslogItem).setmBatch(booklistIndex);
        ((OSSLOG_RecommendLog) osslogItem).setmDataId(bookId);
        osslogItem.report();
    }

    /**
     * Fills the first-install record with device, channel and screen data. needAuth false sends
     * through report, and true sends through reportNoAuth.
     */
    public static void logAppFirstInstall(String imei, boolean needAuth, String res, double scale) {
        OssLogItem osslogItem = new OSSLOG_AppFirstInstall();
        osslogItem.initOsslog();
        ((OSSLOG_AppFirstInstall) osslogItem).setVid("10001");
        ((OSSLOG_AppFirstInstall) osslogItem).setImei(imei);
        ((OSSLOG_AppFirstInstall) osslogItem).setChannelId(String.valueOf(ChannelConfig.getChannelId()));
        ((OSSLOG_AppFirstInstall) osslogItem).setScreenResolution(res);
        ((OSSLOG_AppFirstInstall) osslogItem).setScreenScale(scale);
        if (!needAuth) {
            osslogItem.report();
        } else {
            osslogItem.reportNoAuth();
        }
    }

    /**
     * The IMEI list and the MAC list go into the record's imeis and deviceIds fields.
     */
    public static void logAppTelInfo(List<String> imeis, List<String> mac) {
        OssLogItem osslogItem = new OSSLOG_AppTelInfo();
        osslogItem.initOsslog();
        ((OSSLOG_AppTelInfo) osslogItem).setImeis(imeis);
        ((OSSLOG_AppTelInfo) osslogItem).setDeviceIds(mac);
        osslogItem.report();
    }

    /**
     * The source is the full source text of the OssSourceFrom (completeSource), and the action is
     * the enum's action string.
     */
    public static synchronized void logNewOssClickStream(OssSourceFrom from, String dataType, NewOssAction action, String dataId) {
        OssLogItem osslogItem = new OSSLOG_NewClickStream();
        osslogItem.initOsslog();
        ((OSSLOG_NewClickStream) osslogItem).setSource(from.completeSource());
        ((OSSLOG_NewClickStream) osslogItem).setData_type(dataType);
        ((OSSLOG_NewClickStream) osslogItem).setAction(action.action());
        ((OSSLOG_NewClickStream) osslogItem).setData_id(dataId);
        osslogItem.report();
    }

    /** Reports one click-stream item code (e.g. "1005"); a ',' in the code is sent as '_'. */
    public static synchronized void logClickStream(String itemCode) {
        OSSLOG_ClickStream osslogItem = new OSSLOG_ClickStream();
        osslogItem.initOsslog();
        osslogItem.setItemCode(itemCode);
        osslogItem.report();
    }

    /** Counts one recharge step under KVDefines.Prepay, e.g. "Recharge_Account_Click" (OsslogDefine.PREPAY_*). */
    public static void logPrepay(String subType) {
        logReport(KVDefines.Prepay, subType);
    }

    /** A recharge step with its amount as the value, e.g. "Recharge_Account_Succ_Amount" and 30.0. */
    public static void logPrepay(String subType, double amount) {
        logReport(KVDefines.Prepay, subType, amount);
    }

    private static String base64(String str) {
        // getBytes uses the platform default charset, and base64Encode is given the full byte
        // length.
        byte[] b = str.getBytes();
        return StringExtention.base64Encode(b, b.length);
    }

    // Truncates to 128 chars and base64-encodes; empty for null or empty input
    private static String normalizeTrackingMsg(String str) {
        if (Strings.isNullOrEmpty(str)) {
            return "";
        }
        // Cutting at 128 chars bounds the field: 128 ASCII chars become 128 bytes, which encode to
        // 172 base64 chars.
        if (str.length() > 128) {
            str = str.substring(0, 128);
        }
        return base64(str);
    }

    /**
     * Uses the short source() of the OssSourceFrom, not completeSource(). extra is stored as the
     * data id.
     */
    public static synchronized void logMPArticle(OssSourceFrom from, String extra, MPArticleSourceAction action) {
        synchronized (OsslogCollect.class) {
            OssLogItem osslogItem = new OSSLOG_MPArticle();
            osslogItem.initOsslog();
            ((OSSLOG_MPArticle) osslogItem).setSource(from.source());
            ((OSSLOG_MPArticle) osslogItem).setData_id(extra);
            ((OSSLOG_MPArticle) osslogItem).setAction(action.action());
            osslogItem.report();
        }
    }

    /**
     * Stores the book id and the free-form status text in the status-change record.
     */
    public static void logBookStatusChange(String bookId, String content) {
        OssLogItem osslogItem = new OSSLOG_Book_Status_Change();
        osslogItem.initOsslog();
        ((OSSLOG_Book_Status_Change) osslogItem).setBookId(bookId);
        ((OSSLOG_Book_Status_Change) osslogItem).setContent(content);
        osslogItem.report();
    }

    public static synchronized void logBookLectureExposure(OssSourceFrom source, String exposureId, String showNo) {
        synchronized (OsslogCollect.class) {
            OssLogItem osslogItem = new OSSLOG_BookLecture();
            osslogItem.initOsslog();
            ((OSSLOG_BookLecture) osslogItem).setSource(source.completeSource());
            // An empty show number leaves the data id as the exposure id. Otherwise the two are
            // joined, so "e9" and "3" give "e9_3".
            if (Strings.isNullOrEmpty(showNo)) {
                ((OSSLOG_BookLecture) osslogItem).setData_id(exposureId);
            } else {
                ((OSSLOG_BookLecture) osslogItem).setData_id(exposureId + "_" + showNo);
            }
            ((OSSLOG_BookLecture) osslogItem).setAction(OssSourceAction.NewBookSourceAction.BookDetail_Exposure.action());
            osslogItem.report();
        }
    }

    public static synchronized void logNewBookDetailExposure(OssSourceFrom pageName, String bookId, String dataId) {
        synchronized (OsslogCollect.class) {
            OssLogItem osslogItem = new OSSLOG_NewBookDetail();
            osslogItem.initOsslog();
            // The book id is appended to the page source with no separator, so source "Detail" and
            // book "88" give "Detail88". An empty id leaves the source unchanged.
            if (Strings.isNullOrEmpty(bookId)) {
                ((OSSLOG_NewBookDetail) osslogItem).setSource(pageName.source());
            } else {
                ((OSSLOG_NewBookDetail) osslogItem).setSource(pageName.source() + bookId);
            }
            ((OSSLOG_NewBookDetail) osslogItem).setData_id(dataId);
            ((OSSLOG_NewBookDetail) osslogItem).setAction(OssSourceAction.NewBookSourceAction.BookDetail_Exposure.action());
            osslogItem.report();
        }
    }

    /**
     * Reuses the click-stream record. code goes into the source, the app name into data type and
     * the honor id into data id, always with action "Open".
     */
    public static void logLastPageReader(String code, String app, String honorId) {
        OssLogItem osslogItem = new OSSLOG_NewClickStream();
        osslogItem.initOsslog();
        ((OSSLOG_NewClickStream) osslogItem).setSource("LastPage_" + code);
        ((OSSLOG_NewClickStream) osslogItem).setAction("Open");
        ((OSSLOG_NewClickStream) osslogItem).setData_type(app);
        ((OSSLOG_NewClickStream) osslogItem).setData_id(honorId);
        osslogItem.report();
    }

    public static void logBookReading(OssSourceFrom src, String bookId, BookReadingAction action) {
        // With no source nothing is reported.
        if (src != null) {
            OssLogItem osslogItem = new OSSLOG_BookRead();
            osslogItem.initOsslog();
            ((OSSLOG_BookRead) osslogItem).setSource(src.completeSource());
            ((OSSLOG_BookRead) osslogItem).setData_id(bookId);
            ((OSSLOG_BookRead) osslogItem).setAction(action.action());
            osslogItem.report();
        }
    }

    public static void logChatMessage(String src, ChatMessage msg, NewOssAction action) {
        OssLogItem osslogItem = new OSSLOG_NewClickStream();
        osslogItem.initOsslog();
        ((OSSLOG_NewClickStream) osslogItem).setSource(src);
        ((OSSLOG_NewClickStream) osslogItem).setData_type("ChatMessage");
        ((OSSLOG_NewClickStream) osslogItem).setAction(action.action());
        // The data id is fromVid_type, plus _logkey when the message has a link with a non-empty
        // log key. Vid 100, type 2 and log key "ab" give "100_2_ab".
        StringBuilder dataId = new StringBuilder();
        dataId.append(msg.getFromVid());
        dataId.append("_").append(msg.getType());
        if (!(msg.getContent() == null || msg.getContent().getLink() == null)) {
            String logkey = msg.getContent().getLink().getLogkey();
            if (!logkey.isEmpty()) {
                dataId.append("_").append(logkey);
            }
        }
        ((OSSLOG_NewClickStream) osslogItem).setData_id(dataId.toString());
        osslogItem.report();
    }

    // True with a probability of 1 / rate
    public static boolean sampling(int rate) {
        // nextInt throws IllegalArgumentException for a rate of zero or less. The logReport
        // callers only reach this when sample is above 1. A rate of 10 reports about one call in
        // ten.
        return random.nextInt(rate) == 0;
    }

    public static void logNetworkResponseError(String path, int statusCode, int errCode, String msg) {
        if (!Strings.isNullOrEmpty(path)) {
            // Written to the local log at level 6 before the tracking record is built.
            WRLog.log(6, "cgi_error", "cgi error:" + path + ", statusCode:" + statusCode + ", errCode:" + errCode + ", msg:" + msg);
            // Slashes become '$', so "/book/info" is sent as "$book$info". The type is Network
            // when a connection exists and Distract when none does, with no timing (-1).
            logErrorTracking(path.replace("/", "$"), statusCode, errCode, msg, "", NetworkUtil.INSTANCE.isNetworkConnected() ? ErrorType.Network : ErrorType.Distract, -1);
        }
    }

    public static void logNetworkResponse(String path, int statusCode, int errCode, long cgiTime) {
        if (!Strings.isNullOrEmpty(path)) {
            // Successful calls also use the error-tracking record, with empty texts and the
            // measured request time.
            logErrorTracking(path.replace("/", "$"), statusCode, errCode, "", "", ErrorType.Network, cgiTime);
        }
    }

    public static void logErrorTracking(String path, int errCode, String errorMessage, String trackInfo) {
        // App-level error with no HTTP status and no timing, both sent as -1.
        logErrorTracking(path, -1, errCode, errorMessage, trackInfo, ErrorType.App, -1);
    }

    public static void logErrorTracking(String path, int statusCode, int errCode, String errorMessage, String trackInfo, ErrorType errType, long cgiTime) {
        OssLogItem log = new OSSLOG_ErrorTracking();
        log.initOsslog();
        // The model field joins brand and model with a space, e.g. "Acme X1".
        DeviceInfo deviceInfo = Devices.getDeviceInfos(WRApplicationContext.sharedContext());
        ((OSSLOG_ErrorTracking) log).setLogVersion(1);
        ((OSSLOG_ErrorTracking) log).setModel(deviceInfo.BRAND + " " + deviceInfo.MODEL);
        ((OSSLOG_ErrorTracking) log).setResourcePath(path);
        ((OSSLOG_ErrorTracking) log).setHttpStatus(statusCode);
        ((OSSLOG_ErrorTracking) log).setErrorCode(errCode);
        ((OSSLOG_ErrorTracking) log).setErrorMessage(normalizeTrackingMsg(errorMessage));
        ((OSSLOG_ErrorTracking) log).setTackingInfo(normalizeTrackingMsg(trackInfo));
        ((OSSLOG_ErrorTracking) log).setType(errType.getType());
        ((OSSLOG_ErrorTracking) log).setTime(cgiTime);
        log.report();
    }

    /** Reports the monitor's numeric key, see {@link OsslogDefine.RealTimeMonitor#key()}. */
    public static void logRealTimeReport(OsslogDefine.RealTimeMonitor monitor) {
        logRealTimeReport(monitor.key());
    }

    /** Counts one app wake-up under KVDefines.AppWake; the sub type is the wake source, e.g. "tile_wake". */
    public static void logAppWake(String wakeType) {
        logReport(KVDefines.AppWake, wakeType);
    }

    public static void logAppWake(OsslogDefine.AppWake wakeType) {
        // Reports the enum's string key as the wake subtype.
        logAppWake(wakeType.key());
    }

    public static void logRealTimeReport(long monKey) {
        OssLogItem osslogItem = new OSSLOG_RealTimeReport();
        osslogItem.initOsslog();
        ((OSSLOG_RealTimeReport) osslogItem).setMonKey(monKey);
        osslogItem.report();
    }

    public static void logXgGapPush(String gapTo, long stamp) {
        // The gap target and time stamp are passed to the constructor rather than set afterwards.
        OssLogItem xgGap = new OSSLOG_XgGap(gapTo, stamp);
        xgGap.initOsslog();
        xgGap.report();
    }

    public static void osslogGapLoginInfo(String loginFrom, long loginStamp, int type) {
        OssLogItem osslogItem = new OSSLOG_GapLogin();
        osslogItem.initOsslog();
        ((OSSLOG_GapLogin) osslogItem).setLoginFrom(loginFrom);
        ((OSSLOG_GapLogin) osslogItem).setLoginStamp(loginStamp);
        ((OSSLOG_GapLogin) osslogItem).setType(type);
        osslogItem.report();
    }

    /**
     * Nothing is reported for a null message. The channel is the handler tag, and time is stored
     * as the time sample text.
     */
    public static void osslogPushReceive(String ossHandlerTag, PushMessage msg, int gapConCount, String time) {
        if (msg != null) {
            OssLogItem osslogItem = new OSSLOG_PushReceive();
            osslogItem.initOsslog();
            ((OSSLOG_PushReceive) osslogItem).setDeviceid(DeviceId.INSTANCE.get(WRApplicationContext.sharedContext()));
            ((OSSLOG_PushReceive) osslogItem).setChannel(ossHandlerTag);
            // A message without a type leaves the push type field at its default.
            if (msg.getType() != null) {
                ((OSSLOG_PushReceive) osslogItem).setPushType(msg.getType().getFieldName());
            }
            ((OSSLOG_PushReceive) osslogItem).setTimeDiff(((System.currentTimeMillis() - msg.getPushX()) / ((long) 3600)) / 1000);
            ((OSSLOG_PushReceive) osslogItem).setSeq(msg.getSeq());
            ((OSSLOG_PushReceive) osslogItem).setX(msg.getPushX());
            ((OSSLOG_PushReceive) osslogItem).setGapConCount(gapConCount);
            ((OSSLOG_PushReceive) osslogItem).setTimeSample(time);
            osslogItem.report();
        }
    }

    public static void osslogGapNoPush(String from, int gap) {
        // Stores where the gap was seen and how many hours passed without a push.
        OSSLOG_NoPush push = new OSSLOG_NoPush();
        push.initOsslog();
        push.setGapFrom(from);
        push.setNoPushHour(gap);
        push.report();
    }

    private static void logReport(KVDefines type, String subType, double value, boolean state, boolean imme) {
        // Every KVDefines overload ends here: the enum becomes its numeric state key for the int
        // overload.
        logReport(type.getStateKey(), subType, value, state, imme);
    }

    private static void logReport(KVDefines type, String subType, double value, boolean state) {
        // Defaults imme to false, so the record goes through report or reportNoAuth.
        logReport(type, subType, value, state, false);
    }

    public static void logReport(KVDefines type, String subType, double value) {
        // state false sends through report.
        logReport(type, subType, value, false);
    }

    public static void logReport(KVDefines type, String subType) {
        // Without a value the event counts once (1.0).
        logReport(type, subType, 1.0d, false);
    }

    public static void logReport(KVItemName type, String subType, Double value, int sample, Boolean state, Boolean imme) {
        // A sample of 1 or less always reports. A larger sample reports on roughly one call in
        // sample.
        if (sample <= 1 || sampling(sample)) {
            String realSubType;
            // An empty subType keys the event by the item name alone. Otherwise the key is
            // itemName_subType, so "Banner" and "3" give "Banner_3".
            if (Strings.isNullOrEmpty(subType)) {
                realSubType = type.itemName();
            } else {
                realSubType = type.itemName() + "_" + subType;
            }
            // value, state and imme are unboxed here into the private overload.
            logReport(type.kvDefine(), realSubType, value, state, imme);
        }
    }

    public static void logReport(KVItemName type, double value, boolean state, boolean imme) {
        // The item name alone is the subtype, with no sampling.
        logReport(type.kvDefine(), type.itemName(), value, state, imme);
    }

    public static void logReport(KVItemName type, double value, boolean state) {
        logReport(type, value, state, false);
    }

    public static void logReport(KVItemName type, double value) {
        logReport(type, value, false);
    }

    /** A price as Kotlin callers hold it (Float): reported as the same double value. */
    public static void logReport(KVItemName type, float value) {
        logReport(type, (double) value);
    }

    public static void logReport(KVItemName type) {
        // One count with state false.
        logReport(type, 1.0d, false);
    }

    public static void logReport(KVItemName type, int sample) {
        // A sampled single count: sample 10 reports about one call in ten.
        logReport(type, 1.0d, sample);
    }

    public static void logReport(KVItemName type, double value, int sample) {
        // An empty subtype makes the key the item name alone.
        logReport(type, "", value, sample);
    }

    public static void logReport(KVItemName type, String subType, double value, int sample) {
        if (sample <= 1 || sampling(sample)) {
            String realSubType;
            if (Strings.isNullOrEmpty(subType)) {
                realSubType = type.itemName();
            } else {
                realSubType = type.itemName() + "_" + subType;
            }
            // Reported with state and imme both false.
            logReport(type.kvDefine(), realSubType, value);
        }
    }

    public static void logReport(KVItemName type, String subType) {
        // The subtype is appended with no empty check, so "" gives a key ending in '_'. Use the
        // sampled overload to get the bare item name for an empty subtype.
        logReport(type.kvDefine(), type.itemName() + "_" + subType, 1.0d, false);
    }

    public static void logReport(int stateKey, String subType, double value, boolean state, boolean imme) {
        // Each call builds a fresh item from the fixed id and the caller's state key.
        OssLogItem baseItem = new KVBaseItem(78500000, stateKey);
        // When initOsslog returns false the event is dropped without any fields being set.
        if (baseItem.initOsslog()) {
            // A null subType leaves the item name at the KVBaseItem default.
            if (subType != null) {
                ((KVBaseItem) baseItem).setItemName(subType);
            }
            ((KVBaseItem) baseItem).setValue(value);
            // imme takes priority and hands state on to reportImme. Otherwise state false means
            // report and state true means reportNoAuth.
            if (imme) {
                ((KVBaseItem) baseItem).reportImme(state);
            } else if (!state) {
                baseItem.report();
            } else {
                baseItem.reportNoAuth();
            }
        }
    }

    public static void logOOMCatched(String path, int cnt) {
        // The caught OOM count goes into the error code field, and the path is prefixed "OOM_".
        logErrorTracking("OOM_" + path, -1, cnt, "", "", ErrorType.App, -1);
    }

    public static void logPushReceive(StartFrom type) {
        // Counted with value 0.0 under the start source's name, then upload is requested with the
        // eight-hour interval.
        logReport(KVDefines.PushReceive, type.name(), 0.0d);
        OsslogUtil.uploadWithInterval(PUSH_UPLOAD_INTERVAL);
    }

    public static void logReader(String subType) {
        // A reader event with value 1.0 under KVDefines.Reader.
        logReport(KVDefines.Reader, subType, 1.0d);
    }

    /**
     * One TTS start, with a count of 1 for the voice, book and chapter.
     */
    public static void logTTSInvoke(int voice, String bookId, int chapterUid) {
        OssLogItem ttsInvoke = new OSSLOG_TTSInvoke();
        ttsInvoke.initOsslog();
        ((OSSLOG_TTSInvoke) ttsInvoke).setVoice(voice);
        ((OSSLOG_TTSInvoke) ttsInvoke).setBookId(bookId);
        ((OSSLOG_TTSInvoke) ttsInvoke).setChapterUid(chapterUid);
        ((OSSLOG_TTSInvoke) ttsInvoke).setCount(1);
        ttsInvoke.report();
    }

    /**
     * ttsKey is stored in the voice field next to the error code and text.
     */
    public static void logTTSError(int errorCode, String content, String bookId, int chapterUid, int ttsKey) {
        OssLogItem ttsError = new OSSLOG_TTSError();
        ttsError.initOsslog();
        ((OSSLOG_TTSError) ttsError).setCode(errorCode);
        ((OSSLOG_TTSError) ttsError).setContent(content);
        ((OSSLOG_TTSError) ttsError).setBookId(bookId);
        ((OSSLOG_TTSError) ttsError).setChapterUid(chapterUid);
        ((OSSLOG_TTSError) ttsError).setVoice(ttsKey);
        ttsError.report();
    }

    public static void logPkgInstall(String pkgName) {
        OssLogItem pkgInstall = new OSSLOG_PkgInstall();
        pkgInstall.initOsslog();
        ((OSSLOG_PkgInstall) pkgInstall).setInfo(pkgName);
        ((OSSLOG_PkgInstall) pkgInstall).setType(0L);
        pkgInstall.report();
    }

    public static void logLightReadReview(int linkType, double staytime, String reviewId, int reviewType) {
        OSSLOG_Review_LightRead lightRead = new OSSLOG_Review_LightRead();
        lightRead.initOsslog();
        ((OSSLOG_Review_LightRead) lightRead).setBookId(reviewId);
        ((OSSLOG_Review_LightRead) lightRead).setStaytime(staytime);
        ((OSSLOG_Review_LightRead) lightRead).setType(linkType);
        ((OSSLOG_Review_LightRead) lightRead).setReviewtype(reviewType);
        lightRead.report();
    }

    public static void logLightReadMpArticle(int linkType, double staytime, String bookId, String url) {
        OSSLOG_MPArticle_LightRead lightRead = new OSSLOG_MPArticle_LightRead();
        lightRead.initOsslog();
        ((OSSLOG_MPArticle_LightRead) lightRead).setBookId(bookId);
        ((OSSLOG_MPArticle_LightRead) lightRead).setStaytime(staytime);
        ((OSSLOG_MPArticle_LightRead) lightRead).setType(linkType);
        ((OSSLOG_MPArticle_LightRead) lightRead).setUrl(url);
        lightRead.report();
    }

    /**
     * Joins the parts with '_' (String.valueOf each, so null gives "null"). No parts give "", which
     * the KVItemName overloads report as the item name alone.
     */
    private static String joinSubType(Object... params) {
        // A null array reaches here when a caller passes (Object[]) null.
        if (params == null || params.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append("_");
            }
            // Parts 3, "hot" and null give "3_hot_null".
            sb.append(String.valueOf(params[i]));
        }
        return sb.toString();
    }

    /**
     * Book store events. The extra parts (banner type, position, category id ...) become the
     * subtype, so the key is itemName or itemName_part1_part2.
     */
    public static void logBookstore(KVItemName type, Object... params) {
        // A sample of 1 turns sampling off, so each call reports once.
        logReport(type, joinSubType(params), 1.0d, 1);
    }

    /**
     * Like logBookstore, but reports a measured value (e.g. a load time in ms) instead of a count.
     */
    public static void logBookstoreWithValue(KVItemName type, long value, Object... params) {
        // The long value is widened to double as the reported value, e.g. a 420 ms load gives
        // 420.0.
        logReport(type, joinSubType(params), (double) value, 1);
    }

    public static void logSystemSetting(KVItemName type) {
        logReport(type);
    }

    /**
     * Outcome of a key function (load the discover list, a book's detail or content, buy a book
     * ...), counted under KeyFunctionResult as key_Succ or key_Fail; a failure's error goes to
     * the log.
     */
    public static void logKeyFuncSucc(OsslogDefine.KeyFunc key) {
        // A key named LoadBook is counted as "LoadBook_Succ" with value 1.0.
        logReport(KVDefines.KeyFunctionResult, key.name() + "_Succ");
    }

    public static void logKeyFuncFail(OsslogDefine.KeyFunc key, Throwable throwable) {
        logReport(KVDefines.KeyFunctionResult, key.name() + "_Fail");
        // The count is reported even without a throwable, and the throwable only adds a level-6
        // log line.
        if (throwable != null) {
            WRLog.log(6, "KeyFunc", key.name() + " failed", throwable);
        }
    }

    /**
     * Preload events (e.g. the preload pool overflowing) with their count.
     */
    public static void logPreload(OsslogDefine.Preload type, long value) {
        // Preload goes through the KVItemName overload, so the count is the value and the key is
        // the item name.
        logReport(type, (double) value);
    }

    /**
     * One step of the guide to open the system push permission (shown, opened, cancelled ...),
     * as a click-stream item of data type "SysPush" from the screen named by {@code source}.
     */
    public static void logSysPush(String source, NewOssAction action) {
        // The data id is empty because the event is tied to a screen, not to an item.
        logNewClickStream(source, "SysPush", action.action(), "");
    }

    /** One NewClickStream record with a ready-made source (logNewOssClickStream takes an OssSourceFrom). */
    private static synchronized void logNewClickStream(String source, String dataType, String action, String dataId) {
        // Writes the same record fields as logNewOssClickStream, but takes the source and action
        // as ready strings.
        OSSLOG_NewClickStream osslogItem = new OSSLOG_NewClickStream();
        osslogItem.initOsslog();
        osslogItem.setSource(source);
        osslogItem.setData_type(dataType);
        osslogItem.setAction(action);
        osslogItem.setData_id(dataId);
        osslogItem.report();
    }

    /**
     * System push events (exposure and forwarding of each kind of push) count once each.
     */
    public static void logSystemPush(OsslogDefine.SystemPush type) {
        logReport(type);
    }

    /**
     * Push channel events (registration, launch paths, badge clearing, sync adapter state) count
     * once each.
     */
    public static void logPushMonitor(OsslogDefine.PushMonitor type) {
        logReport(type);
    }

    /**
     * The review-share item counts once, under its own item name.
     */
    public static void logReviewShare(KVItemName type) {
        logReport(type);
    }

    /**
     * The clear-cache item counts once, under its own item name.
     */
    public static void logClearCache(KVItemName type) {
        logReport(type);
    }

    public static void logMessage(String subType) {
        // Each of these wrappers counts one event of value 1.0 under its KVDefines group, keyed by
        // the given subtype.
        logReport(KVDefines.Message, subType);
    }

    public static void logReaderCatalog(String subType) {
        logReport(KVDefines.ReaderCatalog, subType);
    }

    public static void logBookPresent(String subType) {
        logReport(KVDefines.BookGiven, subType);
    }

    public static void logKeyIndicators(String subType) {
        logReport(KVDefines.AppKeyIndicators, subType);
    }

    public static void logPurchaseSerial(String subType) {
        logReport(KVDefines.PurchaseSerial, subType);
    }

    public static void logPurchasePulication(String subType) {
        logReport(KVDefines.PurchasePublication, subType);
    }

    public static void logPrivateReading(String subType) {
        logReport(KVDefines.PrivateReading, subType);
    }

    public static void logBookSearch(String subType) {
        logReport(KVDefines.BookSearch, subType);
    }

    public static void logBookShare(String subType) {
        logReport(KVDefines.ShareBook, subType);
    }

    public static void logAccount(String subType) {
        logReport(KVDefines.AccountStatis, subType);
    }

    /**
     * Error traces carry only a code (e.g. "CD_NoBook"), optionally with the throwable that caused
     * it; they go out as app-type error tracking like the Kotlin BaseOssReport.logErrorTrace.
     */
    public static void logErrorTrace(String code) {
        logErrorTrace(code, null);
    }

    public static void logErrorTrace(String code, Throwable throwable) {
        // The throwable's toString becomes the message, so it is truncated and base64-encoded like
        // any tracking text. A null throwable gives an empty message.
        logErrorTracking(code, -1, -1, throwable == null ? "" : throwable.toString(), "", ErrorType.App, -1);
    }

    /**
     * A book-detail action (open, read, add to shelf, buy ...) from a page source: same record as
     * logNewBookDetailExposure, with the book id as data id.
     */
    public static synchronized void logNewBookDetail(OssSourceFrom from, String bookId, OssSourceAction.NewBookSourceAction action) {
        OSSLOG_NewBookDetail osslogItem = new OSSLOG_NewBookDetail();
        osslogItem.initOsslog();
        // A null page source or book id is sent as an empty string rather than left unset.
        osslogItem.setSource(from == null ? "" : from.source());
        osslogItem.setData_id(bookId == null ? "" : bookId);
        osslogItem.setAction(action.action());
        osslogItem.report();
    }

    /**
     * A profile action (open, follow ...) with the page it came from: the entry's item name is the
     * source and the user's vid the data id.
     */
    public static synchronized void logProfileFrom(com.tencent.calvaza.profile.fragment.ProfileFragment.From from, String userVid, OssSourceAction.ProfileSourceAction action) {
        // Null from or vid become empty strings, and the action comes from the profile enum.
        logNewClickStream(from == null ? "" : from.itemName(), "Profile", action.action(), userVid == null ? "" : userVid);
    }

    /**
     * A user's avatar shown on a page: as logProfileFrom with the exposure action; a non-empty
     * extra (e.g. the section type) is added to the source as from_extra.
     */
    public static synchronized void logProfileFromExposure(com.tencent.calvaza.profile.fragment.ProfileFragment.From from, String extra, String userVid) {
        String source = from == null ? "" : from.itemName();
        // Source "Timeline" with extra "review" gives "Timeline_review". A null from still yields
        // "_review" when extra is set.
        logNewClickStream(Strings.isNullOrEmpty(extra) ? source : source + "_" + extra, "Profile",
                OssSourceAction.ProfileSourceAction.UserProfile_Exposure.action(), userVid == null ? "" : userVid);
    }

    /** The book detail page opened for a book (item "open"). */
    public static void logBookDetail(String bookId) {
        logBookDetail(bookId, null);
    }

    /** The book detail page opened for a book; a promote id, when given, is the item name. */
    public static void logBookDetail(String bookId, String promoteId) {
        OSSLOG_BookDetail osslogItem = new OSSLOG_BookDetail();
        osslogItem.initOsslog();
        // A null book id is sent as "". Without a promote id the item name keeps the record's
        // default.
        osslogItem.setBookId(bookId == null ? "" : bookId);
        if (!Strings.isNullOrEmpty(promoteId)) {
            osslogItem.setItemName(promoteId);
        }
        osslogItem.report();
    }

    /**
     * A light-read item of the book detail: the item's "%d" key is filled with the item's index,
     * and the value (e.g. seconds stayed) is reported under it.
     */
    public static void logBooklightRead(OsslogDefine.BookLightRead item, int idx, long value) {
        // The item name is a format pattern: "LightRead_%d" with idx 2 gives "LightRead_2",
        // reported with the value.
        logReport(item.kvDefine(), String.format(item.itemName(), idx), (double) value, false);
    }

    /** The related-books section shown: counted in total and under its reason id. */
    public static void logRelatedBooksSectionShow(String reasonId) {
        logRelatedBooks(OsslogDefine.RelatedBooks.RelatedBooks_Show, OsslogDefine.RelatedBooks.RelatedBooks_Show_X, reasonId);
    }

    /** A related book clicked: counted in total and under the section's reason id. */
    public static void logRelatedBooksItemClick(String reasonId) {
        logRelatedBooks(OsslogDefine.RelatedBooks.RelatedBooks_Click, OsslogDefine.RelatedBooks.RelatedBooks_Click_X, reasonId);
    }

    private static void logRelatedBooks(OsslogDefine.RelatedBooks total, OsslogDefine.RelatedBooks withReason, String reasonId) {
        // The total is counted even when no reason id is given.
        logReport(total);
        if (!Strings.isNullOrEmpty(reasonId)) {
            // The reason id fills the pattern's placeholder, so each reason gets its own count
            // next to the total.
            logReport(withReason.kvDefine(), String.format(withReason.itemName(), reasonId), 1.0d, false);
        }
    }

    /** Minutes of text-to-speech reading, under the network kind (e.g. "tts_read_wifi"). */
    public static void logTTSReadState(String type, int minutes) {
        // The minutes are the value, not a count, so totals sum reading time per network kind.
        logReport(KVDefines.TTS, type, (double) minutes, false);
    }
}
