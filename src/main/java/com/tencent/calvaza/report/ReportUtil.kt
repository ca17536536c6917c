/*
 * Sends report log lines to a remote report service, either one line at a time as a JSON post or
 * in batches through a local log file that is gzipped and posted later. One shared instance builds
 * the common request headers when it is constructed and restores the real-time id allowlist from
 * device storage. syncRealTimeOssId replaces that allowlist from the server's config response. A
 * batch call writes to the report logger and arms a ten-second timer whose firing runs
 * uploadOffline. uploadOffline flushes the logger, gathers the prepared upload files, posts those
 * touched in the last two days and deletes them on success. Both upload paths return at once while
 * the FeatureNewReport feature is off.
 */
package com.tencent.calvaza.report

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feature.osslog.FeatureNewReport
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import moai.core.utilities.deviceutil.Devices
import moai.feature.Features
import moai.io.Files
import moai.log.AutoFlushFileHandler
import moai.log.FileHandler
import moai.log.LogcatHandler
import moai.log.MLog
import moai.log.MLogManager
import moai.log.QueueFileHandler
import moai.rx.TransformerShareTo
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.fastjson.JSONBody
import rx.Observable
import rx.Subscription

class ReportUtil {
    /**
     * Pending batch timer; while it is still subscribed, further batch calls only append to the
     * log file and arm no new timer.
     */
    var batchSubscription: Subscription? = null

    var lastSyncTime = 0
        private set
    /**
     * Sent with every single and batch upload; filled once in init, after which addReportHeader
     * can only replace the vid entry.
     */
    val REQUEST_HEADERS = HashMap<String, String>()

    val HEADER_APPVER = "app_ver"
    val HEADER_VID = "vid"
    val HEADER_PLATFORM = "platform"
    val HEADER_DEVICE = "device"
    val HEADER_CHANNEL = "channel"

    /**
     * Allowlist queried by isAllowOssReportBatch; the config response clears and refills it.
     */
    val realTimeOssIdQueue = ConcurrentLinkedQueue<String>()
    val reportName = "report"
    /**
     * The report logger writes to this file, and uploadOffline later hands the same path to
     * prepareLogForUpload.
     */
    val reportFileName = "wr.log.$reportName"
    private val reportLog: MLog = MLogManager.getLogger(reportName)

    init {
        val moduleContext = ModuleContext
        val context = moduleContext.app.context
        // Report lines go through a queued file handler into the crucial log directory, wrapped by
        // auto-flush with its default strategy.
        val autoFlushFileHandler = AutoFlushFileHandler(
                QueueFileHandler(FileHandler(WRLog.getCrucialWRLogFilePath(context, ""), reportFileName)),
                AutoFlushFileHandler.DefaultStrategy())
        reportLog.addHandler(autoFlushFileHandler)

        if (moduleContext.config.DEBUG) {
            reportLog.addHandler(LogcatHandler())
        }

        val deviceInfos = Devices.getDeviceInfos(context)
        REQUEST_HEADERS[HEADER_APPVER] = AppConfig.appVersion + "." + AppConfig.appVersionCode
        REQUEST_HEADERS[HEADER_VID] = AccountManager.getInstance().currentLoginAccountVid
        REQUEST_HEADERS[HEADER_PLATFORM] = "1"
        REQUEST_HEADERS[HEADER_DEVICE] = "Android " + deviceInfos.releaseVersion
        REQUEST_HEADERS[HEADER_CHANNEL] = ChannelConfig.channelId.toString()

        // Restores the allowlist that syncRealTimeOssId stored as a JSON array string; a stored
        // value that is missing or cannot be parsed leaves the queue empty.
        val ossIdStr = ConditionDeviceStorage.realTimeReportOss.get(String::class.java)
        ossIdStr?.apply {
            try {
                realTimeOssIdQueue.addAll(JSON.parseArray(this, String::class.java))
            } catch (e: Exception) {
                // a malformed stored list is ignored
            }
        }
    }

    companion object {
        /**
         * Created when the companion is first used, so ModuleContext.app and the account manager
         * must be ready before the first access.
         */
        var instance = ReportUtil()
    }

    /**
     * Gzips the string's UTF-8 bytes; use closes the gzip stream, writing its trailer, before out
     * is read, so reading inside the block would give truncated data.
     */
    private fun compress(content: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use {
            it.write(content.toByteArray())
        }
        return out.toByteArray()
    }

    /**
     * On the beta channel, failed single reports are dropped instead of being kept for batch
     * upload.
     */
    private fun logToFile(log: String) {
        if (!ChannelConfig.isBeta()) {
            reportLog.v("", log)
        }
    }

    /**
     * Null or empty content counts as success, so if every listed file is missing, readFileList
     * returns "" and uploadOffline still deletes the task files.
     */
    private fun reportBatch(log: String?): Observable<Boolean> {
        if (log.isNullOrEmpty()) {
            return Observable.just(true)
        }
        val body = Request.Builder()
                .url("https://oss.reportsvc.example/wrbus/report/oss_batch")
                .method("POST", RequestBody.create(MediaType.parse("application/octet-stream"), compress(log)))
                .headers(Headers.of(REQUEST_HEADERS))
                .header("Content-Encoding", "gzip")
        // Success needs both an HTTP success and a body that parses to a non-null ReportResponse;
        // its err_code is not checked here.
        return Networks.fireRequest(body, false)
                .map {
                    var reportSuccess = false
                    if (it.isSuccessful) {
                        it.body()?.use { responseBody ->
                            reportSuccess = JSON.parseObject(responseBody.string(), ReportResponse::class.java) != null
                        }
                    }
                    reportSuccess
                }
    }

    fun addReportHeader(vid: String) {
        REQUEST_HEADERS[HEADER_VID] = vid
    }

    fun isAllowOssReportBatch(ossId: String?): Boolean {
        return realTimeOssIdQueue.contains(ossId)
    }

    /**
     * Never actually returns null: a missing file makes FileReader throw and gives "", and a read
     * error midway returns the lines read so far. With hasLineSplit false the lines are joined
     * with no separator.
     */
    fun readFileByLine(filePath: String?, hasLineSplit: Boolean): String? {
        var reader: FileReader? = null
        val res = StringBuilder()
        try {
            reader = FileReader(filePath)
            val br = BufferedReader(reader)
            var str = br.readLine()
            while (str != null) {
                res.append(str)
                if (hasLineSplit) {
                    res.append("\n")
                }
                str = br.readLine()
            }
        } catch (e: Exception) {
            // return whatever has been read so far
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }
        return res.toString()
    }

    /**
     * Concatenates the files in iteration order and silently skips the ones that no longer exist.
     */
    fun readFileList(fileList: Iterable<File>): String? {
        val logBuilder = StringBuilder()
        for (f in fileList) {
            if (Files.isFileExist(f)) {
                logBuilder.append(
                        readFileByLine(f.absolutePath, true)
                )
            }
        }
        return logBuilder.toString()
    }

    fun reportUpload(log: String, isBatch: Boolean) {
        if (Features.get<Boolean>(FeatureNewReport::class.java).not()) {
            return
        }
        if (!isBatch) {
            // Single path: posts {"content": log}. A non-zero err_code writes the line to the
            // report logger whatever the channel, while an HTTP failure or a stream error goes
            // through logToFile.
            val body = JSONBody.Builder()
                    .addField("content", log)
                    .build()
            Networks.firePostRequest("https://oss.reportsvc.example/wrbus/report/oss", body, REQUEST_HEADERS, false)
                    .map {
                        if (it.isSuccessful) {
                            it.body()?.use { responseBody ->
                                val res = JSON.parseObject(responseBody.string(), ReportResponse::class.java)
                                if (res.err_code != 0) {
                                    MLogManager.getLogger(reportName).v("", log)
                                }
                            }
                        } else {
                            logToFile(log)
                        }
                    }
                    .doOnError { logToFile(log) }
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.report())
                    .subscribe()
        } else {
            // The line is logged before the timer check so that it joins the next batch; for
            // example, three calls within ten seconds give one upload carrying all three lines.
            reportLog.v("", log)
            if (batchSubscription != null && !batchSubscription!!.isUnsubscribed) {
                return
            }
            batchSubscription = Observable.timer(10, TimeUnit.SECONDS)
                    .onErrorResumeNext(Observable.empty())
                    .subscribe { uploadOffline() }
        }
    }

    fun syncRealTimeOssId() {
        if (System.currentTimeMillis() - lastSyncTime < 30 * 60 * 1000L) {
            return
        }
        // Sends vid 0 when no account is logged in.
        val vid = if (AccountManager.hasLoginAccount()) {
            AccountManager.getInstance().currentLoginAccountVid
        } else {
            0
        }
        val firstOpenTime = DeviceInfoDeviceStorage.firstOpenTime
        // Reads the first-open time as a JSON Long stored under prefix plus key, and falls back to
        // the default when it is absent.
        val firstOpenTimeValue = JSON.parseObject(KVDeviceRelatedStorage(firstOpenTime.prefix + firstOpenTime.prefKey).value,
                Long::class.javaObjectType) ?: firstOpenTime.defaultValue

        val url = "https://oss.reportsvc.example/wrbus/report/config?vid=$vid&firstInstallTime=$firstOpenTimeValue"
        Networks.fireRequest(Request.Builder().url(url), false)
                .map {
                    if (it.isSuccessful) {
                        it.body()?.use {
                            JSON.parseObject(it.string(), OssConfig::class.java).apply {
                                // An empty server list leaves both the in-memory queue and the
                                // stored copy unchanged; a non-empty one replaces both.
                                if (allows.isNotEmpty()) {
                                    ConditionDeviceStorage.realTimeReportOss.set(JSON.toJSONString(allows))
                                    realTimeOssIdQueue.clear()
                                    realTimeOssIdQueue.addAll(allows)
                                }
                            }
                        }
                    }
                }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    fun uploadOffline() {
        if (Features.get<Boolean>(FeatureNewReport::class.java).not()) {
            return
        }
        Observable.fromCallable {
            // The logger is flushed before the file is prepared so that buffered lines reach disk
            // and are included.
            val logDirPath = WRLog.getCrucialWRLogDirPath(ModuleContext.app.context, "log")
            WRLog.flushLog(reportLog)
            WRLog.prepareLogForUpload(logDirPath, logDirPath + File.separator + reportFileName, "_upload_report")
            WRLog.getTempLogWaitUploadList(logDirPath, "_upload_report")
        }.flatMap { logFileList ->
            val taskList = LinkedList<File>()
            // Files last modified more than two days ago are neither uploaded nor deleted here.
            var for2days = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
            logFileList.forEach {
                if (it.lastModified() >= for2days) {
                    taskList.add(it)
                }
            }
            // Emits false when no recent file is left to send.
            if (taskList.isEmpty()) {
                Observable.just(false)
            } else {
                Observable.fromCallable {
                    readFileList(taskList)
                }.flatMap { log ->
                    reportBatch(log)
                            .doOnNext { reportSuccess ->
                                if (reportSuccess) {
                                    // Files are deleted only after a confirmed success; a failed
                                    // response keeps them for the next run.
                                    Files.delFile(*taskList.toTypedArray())
                                }
                            }
                            .doOnError { e ->
                                if (ChannelConfig.isBeta() || e is OutOfMemoryError) {
                                    // After a stream error, files are dropped on beta builds, or
                                    // when reading or sending ran out of memory, so the same batch
                                    // is not retried.
                                    Files.delFile(*taskList.toTypedArray())
                                }
                            }
                }
            }
        }.subscribeOn(WRSchedulers.report())
                .onErrorResumeNext(Observable.empty())
                .compose(TransformerShareTo<Boolean>("uploadOffline"))
                .subscribe()
    }

    class OssConfig {
        /**
         * Defaults to empty, so a response without this field counts as no update.
         */
        var allows: List<String> = ArrayList()
    }

}
