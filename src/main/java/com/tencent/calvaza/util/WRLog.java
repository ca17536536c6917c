/*
 * Sends app log messages to a fixed set of named MLog loggers, each writing its own file under the
 * app's internal files directory, and builds the paths used to find, rename and list those files
 * for upload. The loggers are static and shared, and they gain file output only when init runs:
 * init strips every logger's handlers, optionally adds logcat output, then attaches one file
 * handler chain per logger. Most write methods turn their arguments into text and pass it to one
 * logger after a null check, while timeLine writes to two. The path helpers join a directory with
 * a fixed file name, and the upload helpers collect existing files or files renamed to a
 * timestamp-plus-suffix name.
 */
package com.tencent.calvaza.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import moai.io.Files;
import moai.log.AutoFlushFileHandler;
import moai.log.FileHandler;
import moai.log.Handler;
import moai.log.LogcatHandler;
import moai.log.MLog;
import moai.log.MLogManager;
import moai.log.QueueFileHandler;
import moai.log.TruncatedFileHandler;

public class WRLog {

    public static final String COMPANY_NAME     = "tencent";
    public static final String LOG_DIR          = "calvaza";
    public static final String LOG_DIR_WLOG     = "log";
    public static final String WLOG_LOG         = "wr.log";
    public static final String WLOG_LOG_PUSH    = "wr.log.push";
    public static final String WLOG_LOG_TIMELINE= "wr.log.timeline";
    public static final String WLOG_LOG_PERF    = "wr.log.perf";
    public static final String WLOG_LOG_ZIP     = "wr_log.zip";
    public static final String ASSET_LOG_RAW    = "wr.log.assert";
    public static final String RECHARGE_LOG     = "wr.log.recharge";
    public static final String WLOG_LOG_DNS     = "wr.log.dns";
    public static final String WLOG_LOG_MONITOR = "wr.log.monitor";
    public static final String WLOG_LOG_MONITOR_OTHER = "wr.log.monitorother";
    public static final String WLOG_LOG_LONGLOG = "wr.log.longlog";
    public static final String WLOG_LOG_ERROR   = "wr.log.error";
    public static final String WLOG_LOG_ALIVE   = "wr.log.alive";
    public static final String WLOG_LOG_MATRIX  = "wr.log.matrix";
    public static final String WLOG_LOG_TRAFFIC = "wr.log.traffic";
    public static final String WLOG_LOG_TTS     = "wr.log.tts";
    public static final String WLOG_LOG_IMG     = "wr.log.img";

    /**
     * Passed along with the size limit to every TruncatedFileHandler that addHandler builds.
     */
    private static final double TRUNCATE_RATIO = 0.75;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the default limit, and init doubles it to 20,971,520
     * for the base log and both monitor logs.
     */
    private static final long MAX_LOG_SIZE = 10 * 1024 * 1024;
    /**
     * The %-tokens are expanded by FileHandler; the base, push, assert and long-log patterns are
     * the same string, and the perf pattern differs only by having no colon after the tag.
     */
    private static final String BASELOG_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss [%level] %pid [%pname] %tid [%tname] [%tag]: ";
    private static final String PUSH_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss [%level] %pid [%pname] %tid [%tname] [%tag]: ";
    private static final String PERF_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss [%level] %pid [%pname] %tid [%tname] [%tag] ";
    private static final String ASSERT_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss [%level] %pid [%pname] %tid [%tname] [%tag]: ";
    /**
     * Holds only timestamp tokens, with no level, process, thread or tag fields.
     */
    private static final String RECHARGE_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss ";

    /**
     * Names handed to MLogManager.getLogger below; each distinct name gets its own logger.
     */
    private static final String WRLOG   = "wrlog";
    private static final String PUSH   = "push";
    private static final String TIMELINE = "timeline";
    private static final String PERF    = "perf";
    private static final String ASSERT   = "assert";
    private static final String RECHARGE   = "recharge";
    private static final String DNS   = "dns";

    private static final String MONITOR_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss : ";
    private static final String MONITOR    = "monitor";
    private static final String MONITOR_OTHER    = "monitorother";

    private static final String LONGLOG   = "longlog";
    private static final String LONGLOG_FORMAT = "%mm-%dd %HH:%MM:%SS.%sss [%level] %pid [%pname] %tid [%tname] [%tag]: ";

    private static final String ERRORLOG   = "errorlog";
    private static final String MATRIXLOG   = "matrix";
    private static final String ALIVELOG    = "alivelog";
    private static final String TRAFFIC_LOG    = "traffic";
    private static final String TTS_LOG    = "tts";
    private static final String IMG_LOG    = "img";

    /**
     * Fetched once at class load and shared by all callers; init reconfigures these same objects
     * in place, so a reference obtained from sharedInstance stays the configured logger.
     */
    private static MLog baseLogInstance         = MLogManager.getLogger(WRLOG);
    private static MLog perfInstance            = MLogManager.getLogger(PERF);
    private static MLog assertInstance          = MLogManager.getLogger(ASSERT);
    private static MLog rechargeInstance        = MLogManager.getLogger(RECHARGE);
    private static MLog pushInstance            = MLogManager.getLogger(PUSH);
    private static MLog timeLineInstance        = MLogManager.getLogger(TIMELINE);
    private static MLog dnsInstance             = MLogManager.getLogger(DNS);
    private static MLog monitorInstance         = MLogManager.getLogger(MONITOR);
    private static MLog monitorOtherInstance         = MLogManager.getLogger(MONITOR_OTHER);
    private static MLog longLogInstance         = MLogManager.getLogger(LONGLOG);
    private static MLog errorLogInstance         = MLogManager.getLogger(ERRORLOG);
    private static MLog aliveLogInstance         = MLogManager.getLogger(ALIVELOG);
    private static MLog matrixLogInstance         = MLogManager.getLogger(MATRIXLOG);
    private static MLog trafficLogInstance         = MLogManager.getLogger(TRAFFIC_LOG);
    private static MLog ttsLogInstance            = MLogManager.getLogger(TTS_LOG);
    private static MLog imgLogInstance            = MLogManager.getLogger(IMG_LOG);

    /**
     * One strategy object shared by every AutoFlushFileHandler that addHandler creates.
     */
    private static AutoFlushFileHandler.Strategy strategy = new AutoFlushFileHandler.DefaultStrategy(500);

    /**
     * Formats with the default locale before the null check, so a bad format string throws even
     * when no logger exists; the line is prefixed with "[runId:millis] ", so runId 3 at millis
     * 1000 gives "[3:1000] text", and is logged at info level.
     */
    public static void perf(String module, int runId, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (perfInstance != null) perfInstance.i(module,
                "[" + runId + ":" + System.currentTimeMillis() + "] " + text);
    }

    /**
     * Uses the text as given, so '%' characters in it are not parsed as format specifiers.
     */
    public static void perf(String module, int runId, String text) {
        if (perfInstance != null) perfInstance.i(module,
                "[" + runId + ":" + System.currentTimeMillis() + "] " + text);
    }

    /**
     * Goes only to the push logger, at the caller's level.
     */
    public static void push(int level, String tag, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (pushInstance != null) pushInstance.println(level, tag, text);
    }

    public static void push(int level, String tag, String text) {
        if (pushInstance != null) pushInstance.println(level, tag, text);
    }

    /**
     * The text is formatted once and the same string goes to the timeline logger and the base
     * logger, so each entry shows up in both files.
     */
    public static void timeLine(int level, String tag, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (timeLineInstance != null) timeLineInstance.println(level, tag, text);
        if (baseLogInstance != null) baseLogInstance.println(level, tag, text);
    }

    public static void timeLine(int level, String tag, String text) {
        if (timeLineInstance != null) timeLineInstance.println(level, tag, text);
        if (baseLogInstance != null) baseLogInstance.println(level, tag, text);
    }

    /**
     * Formats with the default locale and writes to the base logger only.
     */
    public static void log(int level, String tag, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (baseLogInstance != null) baseLogInstance.println(level, tag, text);
    }

    public static void log(int level, String tag, String text) {
        if (baseLogInstance != null) baseLogInstance.println(level, tag, text);
    }

    /**
     * Writes the message first and then the stack trace as a separate second entry with the same
     * level and tag; a null throwable leaves only the message.
     */
    public static void log(int level, String tag, String text, Throwable throwable) {
        log(level, tag, text);
        if (baseLogInstance != null && throwable != null) {
            baseLogInstance.println(level, tag, Log.getStackTraceString(throwable));
        }
    }

    public static void dns(int level, String tag, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (dnsInstance != null) dnsInstance.println(level, tag, text);
    }

    public static void dns(int level, String tag, String text) {
        if (dnsInstance != null) dnsInstance.println(level, tag, text);
    }

    /**
     * The formatted overload logs at INFO, while the plain overload below logs at VERBOSE; both
     * add a ';' terminator, so monitor("t", "a=%d", 5) writes "a=5;".
     */
    public static void monitor(String tag, String format, Object... args) {
        String text = String.format(Locale.getDefault(), format, args);
        if (monitorInstance != null) monitorInstance.println(Log.INFO, tag, text + ";");
    }

    public static void monitor(String tag, String text) {
        if (monitorInstance != null) monitorInstance.println(Log.VERBOSE, tag, text + ";");
    }

    /**
     * Always logs at INFO with the ';' terminator, into the separate monitor-other file.
     */
    public static void monitorOther(String tag, String text) {
        if (monitorOtherInstance != null) monitorOtherInstance.println(Log.INFO, tag, text + ";");
    }

    /**
     * The long, error and alive writers all use the info call of their own logger.
     */
    public static void longlog(String tag, String text) {
        if (longLogInstance != null) longLogInstance.i(tag, text);
    }

    public static void errorlog(String tag, String text) {
        if (errorLogInstance != null) errorLogInstance.i(tag, text);
    }

    public static void alivelog(String tag, String text) {
        if (aliveLogInstance != null) aliveLogInstance.i(tag, text);
    }

    /**
     * Hands the throwable itself to the logger's info call, leaving its rendering to MLog.
     */
    public static void errorlog(String tag, String text, Throwable throwable) {
        if (errorLogInstance != null) errorLogInstance.i(tag, text, throwable);
    }

    /**
     * Writes an error entry with an empty message plus the throwable; a null throwable writes
     * nothing.
     */
    public static void assertLog(String tag, Throwable throwable) {
        if (throwable != null) assertInstance.e(tag, "", throwable);
    }

    /**
     * Writes the text as its own error entry, then the throwable as a second entry with an empty
     * message through the overload above.
     */
    public static void assertLog(String tag, String text, Throwable throwable) {
        if (assertInstance != null) assertInstance.e(tag, text);
        assertLog(tag, throwable);
    }

    /**
     * Uses the default MAX_LOG_SIZE limit.
     */
    public static void addHandler(MLog logInstance, String absDirPath, String logfileName, int logLevel,
                                  String logFormat) {
        addHandler(logInstance, absDirPath, logfileName, logLevel, logFormat, MAX_LOG_SIZE);
    }

    /**
     * Wraps handlers from the inside out: FileHandler writes the file, QueueFileHandler wraps it,
     * AutoFlushFileHandler wraps that with the shared strategy, and TruncatedFileHandler is
     * outermost with the size limit and ratio. Only the outermost handler is attached, so every
     * entry passes through the wrappers in that order. Each call adds another chain, which is why
     * init clears handlers first.
     */
    public static void addHandler(MLog logInstance, String absDirPath, String logfileName, int logLevel,
                                  String logFormat, long maxLogSize) {
        FileHandler fHandler = new FileHandler(absDirPath, logfileName, logLevel,
                logFormat);

        Handler childHandler = new QueueFileHandler(fHandler);

        Handler childHandler2 = new AutoFlushFileHandler(childHandler, strategy);

        Handler finalHandler = new TruncatedFileHandler(childHandler2, maxLogSize, TRUNCATE_RATIO);

        logInstance.addHandler(finalHandler);
    }

    /**
     * The parameter hides the static field of the same name, so this works on whichever logger is
     * passed; a null or empty handler array makes it do nothing.
     */
    private static void clearAllHandler(MLog baseLogInstance) {
        Handler[] allHandles = baseLogInstance.getAllHandler();
        if (null != allHandles && allHandles.length > 0) {
            for (Handler handler : allHandles) {
                baseLogInstance.removeHandler(handler);
            }
        }
    }

    /**
     * isDebugMode is unboxed, so it must not be null. Clearing all sixteen loggers first means a
     * repeated init replaces the handlers instead of adding a second set.
     */
    public static void init(Context context, String userName, String rawLogName, Boolean isDebugMode) {
        clearAllHandler(baseLogInstance);
        clearAllHandler(pushInstance);
        clearAllHandler(timeLineInstance);
        clearAllHandler(perfInstance);
        clearAllHandler(assertInstance);
        clearAllHandler(rechargeInstance);
        clearAllHandler(dnsInstance);
        clearAllHandler(monitorInstance);
        clearAllHandler(monitorOtherInstance);
        clearAllHandler(longLogInstance);
        clearAllHandler(errorLogInstance);
        clearAllHandler(aliveLogInstance);
        clearAllHandler(matrixLogInstance);
        clearAllHandler(trafficLogInstance);
        clearAllHandler(ttsLogInstance);
        clearAllHandler(imgLogInstance);

        // The recharge and traffic loggers get no LogcatHandler, so in debug mode they still write
        // only to their files.
        if (isDebugMode) {
            baseLogInstance.addHandler(new LogcatHandler());
            pushInstance.addHandler(new LogcatHandler());
            timeLineInstance.addHandler(new LogcatHandler());
            perfInstance.addHandler(new LogcatHandler());
            assertInstance.addHandler(new LogcatHandler());
            dnsInstance.addHandler(new LogcatHandler());
            monitorInstance.addHandler(new LogcatHandler());
            longLogInstance.addHandler(new LogcatHandler());
            monitorOtherInstance.addHandler(new LogcatHandler());
            errorLogInstance.addHandler(new LogcatHandler());
            aliveLogInstance.addHandler(new LogcatHandler());
            matrixLogInstance.addHandler(new LogcatHandler());
            ttsLogInstance.addHandler(new LogcatHandler());
            imgLogInstance.addHandler(new LogcatHandler());
        }

        // Passing "" gives the log directory with a trailing separator, "<filesDir>/log/", and
        // creates that directory as a side effect.
        String logDir = getWRLogFilePath(context, userName, "");
        // The base log file takes the caller's rawLogName instead of WLOG_LOG, so
        // getWLogWaitUploadList finds it only when rawLogName is "wr.log". Every file handler
        // accepts VERBOSE and above.
        addHandler(baseLogInstance, logDir, rawLogName, Log.VERBOSE, BASELOG_FORMAT, MAX_LOG_SIZE * 2);
        addHandler(perfInstance, logDir, WLOG_LOG_PERF, Log.VERBOSE, PERF_FORMAT);
        addHandler(assertInstance, logDir, ASSET_LOG_RAW, Log.VERBOSE, ASSERT_FORMAT);
        addHandler(rechargeInstance, logDir, RECHARGE_LOG, Log.VERBOSE, RECHARGE_FORMAT);
        addHandler(pushInstance, logDir, WLOG_LOG_PUSH, Log.VERBOSE, PUSH_FORMAT);
        // The timeline file reuses the push line pattern.
        addHandler(timeLineInstance, logDir, WLOG_LOG_TIMELINE, Log.VERBOSE, PUSH_FORMAT);
        addHandler(dnsInstance, logDir, WLOG_LOG_DNS, Log.VERBOSE, BASELOG_FORMAT);
        // The two monitor files get the doubled 20 MiB limit, like the base log.
        addHandler(monitorInstance, logDir, WLOG_LOG_MONITOR, Log.VERBOSE,
                MONITOR_FORMAT, MAX_LOG_SIZE * 2);
        addHandler(monitorOtherInstance, logDir, WLOG_LOG_MONITOR_OTHER, Log.VERBOSE,
                MONITOR_FORMAT, MAX_LOG_SIZE * 2);
        addHandler(longLogInstance, logDir, WLOG_LOG_LONGLOG, Log.VERBOSE,
                LONGLOG_FORMAT);
        addHandler(errorLogInstance, logDir, WLOG_LOG_ERROR, Log.VERBOSE,
                LONGLOG_FORMAT);
        addHandler(aliveLogInstance, logDir, WLOG_LOG_ALIVE, Log.VERBOSE,
                LONGLOG_FORMAT);
        addHandler(matrixLogInstance, logDir, WLOG_LOG_MATRIX, Log.VERBOSE,
                LONGLOG_FORMAT);
        // Traffic lines use the short monitor pattern: timestamp, then " : ".
        addHandler(trafficLogInstance, logDir, WLOG_LOG_TRAFFIC, Log.VERBOSE,
                MONITOR_FORMAT);
        addHandler(ttsLogInstance, logDir, WLOG_LOG_TTS, Log.VERBOSE,
                LONGLOG_FORMAT);
        addHandler(imgLogInstance, logDir, WLOG_LOG_IMG, Log.VERBOSE,
                LONGLOG_FORMAT);
    }

    /**
     * Returns "<filesDir>/<extdir>" with no trailing separator and creates the directory if it is
     * missing.
     */
    public static String getWRLogDirPath(Context context, String packname, final String extdir) {
        String dirPath = getWRLogDirPathWithoutPermission(context, extdir);
        Files.mkdirs(new File(dirPath));
        return dirPath;
    }

    /**
     * Builds the same path as the two helpers around it and creates the directory, just as
     * getWRLogDirPath does.
     */
    public static String getCrucialWRLogDirPath(Context context, final String extdir) {

        String dirpath = context.getFilesDir().getAbsolutePath() + File.separator + extdir;
        Files.mkdirs(new File(dirpath));
        return dirpath;
    }


    /**
     * Does not create anything, so the returned directory may not exist yet.
     */
    public static String getWRLogDirPathWithoutPermission(Context context, final String extdir) {
        return context.getFilesDir().getAbsolutePath() + File.separator + extdir;
    }

    /**
     * These helpers only join strings and never check that the file exists; a logDir of "/f/log"
     * gives "/f/log/wr_log.zip".
     */
    public static String getWLogZipPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_ZIP;
    }

    public static String getAssertPath(String logDir) {
        return logDir + File.separator + ASSET_LOG_RAW;
    }

    public static String getRechargeLogPath(String logDir) {
        return logDir + File.separator + RECHARGE_LOG;
    }

    public static String getWLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG;
    }

    public static String getWLogPushPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_PUSH;
    }

    public static String getWLogTimelinePath(String logDir) {
        return logDir + File.separator + WLOG_LOG_TIMELINE;
    }
    public static String getWLogPerfPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_PERF;
    }
    public static String getWLogDnsPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_DNS;
    }
    public static String getWLogMonitorPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_MONITOR;
    }
    public static String getWLongLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_LONGLOG;
    }
    public static String getErrorLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_ERROR;
    }
    public static String getAliveLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_ALIVE;
    }
    public static String getTrafficLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_TRAFFIC;
    }
    public static String getTTSLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_TTS;
    }
    public static String getIMGLogPath(String logDir) {
        return logDir + File.separator + WLOG_LOG_IMG;
    }

    /**
     * A file of "wr.log" gives "<filesDir>/log/wr.log" and creates the log directory on the way.
     */
    public static String getWRLogFilePath(Context context, String userId, String file) {
        return getWRLogDirPath(context, userId, LOG_DIR_WLOG) + File.separator + file;
    }

    public static String getCrucialWRLogFilePath(Context context, String file) {
        return getCrucialWRLogDirPath(context, LOG_DIR_WLOG) + File.separator + file;
    }

    /**
     * Same path as getWRLogFilePath, but without creating the directory.
     */
    public static String getWRLogFilePathWithoutPermission(Context context, String file) {
        return getWRLogDirPathWithoutPermission(context, LOG_DIR_WLOG) + File.separator + file;
    }

    /**
     * A logDir of "/d", suffix ".up" and a clock of 1234 gives "/d/1234.up"; two calls in the same
     * millisecond return the same name.
     */
    static String generateTmpLog(String logDir, String suff) {
        long curTs = System.currentTimeMillis();
        return logDir + File.separator + curTs + suff;
    }

    /**
     * Does nothing when the source is missing; the outcome of the rename is not checked here.
     */
    public static void prepareLogForUpload(String logDir, String srcPath, String suff) {
        if (new File(srcPath).exists()) {
            Files.renameFile(srcPath, generateTmpLog(logDir, suff));
        }
    }

    /**
     * Checks 13 fixed names in this order and returns those that exist: wr.log, assert, push,
     * timeline, recharge, dns, perf, longlog, error, alive, traffic, tts and img. The monitor,
     * monitor-other and matrix files are not in the list.
     */
    public static ArrayList<File> getWLogWaitUploadList(String logDir) {
        ArrayList<File> fileArrayList = new ArrayList<>();
        File file = new File(getWLogPath(logDir));
        if (file.exists()) {
            fileArrayList.add(file);
        }
        File file2 = new File(getAssertPath(logDir));
        if (file2.exists()) {
            fileArrayList.add(file2);
        }
        File file3 = new File(getWLogPushPath(logDir));
        if (file3.exists()) {
            fileArrayList.add(file3);
        }
        File file4 = new File(getWLogTimelinePath(logDir));
        if (file4.exists()) {
            fileArrayList.add(file4);
        }
        File file5 = new File(getRechargeLogPath(logDir));
        if (file5.exists()) {
            fileArrayList.add(file5);
        }
        File file6 = new File(getWLogDnsPath(logDir));
        if (file6.exists()) {
            fileArrayList.add(file6);
        }
        File file7 = new File(getWLogPerfPath(logDir));
        if (file7.exists()) {
            fileArrayList.add(file7);
        }
        File file9 = new File(getWLongLogPath(logDir));
        if (file9.exists()) {
            fileArrayList.add(file9);
        }

        File file10 = new File(getErrorLogPath(logDir));
        if (file10.exists()) {
            fileArrayList.add(file10);
        }
        File file11 = new File(getAliveLogPath(logDir));
        if (file11.exists()) {
            fileArrayList.add(file11);
        }
        File file12 = new File(getTrafficLogPath(logDir));
        if (file12.exists()) {
            fileArrayList.add(file12);
        }
        File file13 = new File(getTTSLogPath(logDir));
        if (file13.exists()) {
            fileArrayList.add(file13);
        }
        File file14 = new File(getIMGLogPath(logDir));
        if (file14.exists()) {
            fileArrayList.add(file14);
        }
        return fileArrayList;
    }

    /**
     * Resolves "<filesDir>/log", creating it if it is missing, and deletes the assert file there
     * if present; the result of the delete is ignored.
     */
    public static void cleanUpAssertLog(Context context) {

        File assertFile = new File(getAssertPath(getWRLogDirPath(context, WRLog.LOG_DIR,
                WRLog.LOG_DIR_WLOG)));
        if (assertFile.exists()) {
            assertFile.delete();
        }
    }

    /**
     * Returns null when logdir is not a directory, but an empty list when it is one with no
     * matches, so callers must handle both. The match is endsWith on the name alone, so a
     * subdirectory ending in the suffix is included too.
     */
    public static ArrayList<File> getTempLogWaitUploadList(String logdir, String suffix) {

        File dir = new File(logdir);
        if (!dir.isDirectory()) {
            return null;
        }
        ArrayList<File> logList = new ArrayList<>();

        File[] waitList = dir.listFiles();
        if (null != waitList) {
            for (File cell : waitList) {
                String name = cell.getName();
                if (name.endsWith(suffix)) {
                    logList.add(cell);
                }
            }
        }
        return logList;
    }

    /**
     * Returns the base logger, the same object that init configures.
     */
    public static MLog sharedInstance() {
        return baseLogInstance;
    }

    /**
     * Flushes only handlers that are FileHandler instances; handlers of other types are skipped,
     * as are a null logger and a logger with no handlers.
     */
    public static void flushLog(MLog logInstance) {
        if (logInstance == null) return;
        Handler[] handlers = logInstance.getAllHandler();
        if (handlers == null || handlers.length == 0) return;

        for (Handler handler : handlers) {
            if (handler instanceof FileHandler) {
                ((FileHandler) handler).flush();
            }
        }
    }

    /**
     * Adds the ';' terminator, like the monitor and img writers.
     */
    public static void tts(int level, String tag, String text) {
        if (ttsLogInstance != null) ttsLogInstance.println(level, tag, text + ";");
    }

    public static void img(int level, String tag, String text) {
        if (imgLogInstance != null) {
            imgLogInstance.println(level, tag, text + ";");
        }
    }

    /**
     * Writes only the stack trace of t as one entry, and writes nothing when t is null.
     */
    public static void img(int level, String tag, String text, Throwable t) {
        if (imgLogInstance != null && t != null) {
            imgLogInstance.println(level, tag, android.util.Log.getStackTraceString(t));
        }
    }

    /**
     * Writes the text with its ';' first, then the stack trace as a separate entry when t is not
     * null.
     */
    public static void tts(int level, String tag, String text, Throwable t) {
        tts(level, tag, text);
        if (ttsLogInstance != null && t != null) {
            ttsLogInstance.println(level, tag, android.util.Log.getStackTraceString(t));
        }
    }

    /**
     * Logs the value at info level into the traffic file.
     */
    public static void trafficLog(String tag, String value) {
        if (trafficLogInstance != null) trafficLogInstance.i(tag, value);
    }

    /** One recharge record (e.g. a deposit's report data, as its text) into the recharge log. */
    public static void rechargeLog(Object record) {
        // The tag is always "recharge", and String.valueOf turns a null record into the text
        // "null".
        if (rechargeInstance != null) rechargeInstance.i(RECHARGE, String.valueOf(record));
    }

    /**
     * open is unboxed, so it must not be null. Frame 0 is this method, so the walk starts at its
     * caller.
     */
    public static String getStackTrace(int linesNum, Boolean open) {
        if (!open) return "";

        StackTraceElement[] stacks = (new Exception()).getStackTrace();

        StringBuilder sb = new StringBuilder();
        linesNum = Math.max(linesNum, 1);
        // With linesNum at least 1, frames 1 to linesNum+1 are printed, meaning the caller plus
        // linesNum frames above it. For linesNum 2 that is three frames: "A.m()[10] -> B.n()[20]
        // -> C.o()[30]". Each class shows only the part after its last dot, so a nested class
        // keeps its "Outer$Inner" form.
        int length = Math.min(stacks.length, 1 + 1 + linesNum);
        for(int i = 1; i < length; i++){
            if (i != 1){
                sb.append(" -> ");
            }
            String[] classes = stacks[i].getClassName().split("\\.");
            sb.append(classes[classes.length-1]);
            sb.append(".").append(stacks[i].getMethodName()).append("()[");
            sb.append(stacks[i].getLineNumber()).append("]");
        }
        return sb.toString();
    }
}
