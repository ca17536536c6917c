/*
 * Gathers diagnostic files from the device, zips them and uploads them to the feedback service. It
 * also sends reading-correction messages. The files can be logs, shared preferences, crash logs, a
 * book chapter's files or the per-account database. Each upload method builds a file list inside
 * Observable.fromCallable and passes it through TransformerUploadFile, which archives the list
 * into the zip path given by WRLog.getWLogZipPath(logDirPath), posts it with LogUpload and deletes
 * the zip once errCode is 0. Every upload shares logDirPath, which is computed once when the
 * object is initialised, and prepareBaseInfo supplies a fresh request header to both the
 * correction sender and the transformer.
 */
package com.tencent.calvaza.feedback.model

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.crashreport.XNativeCrashReport
import com.tencent.calvaza.feedback.domain.FeedbackDefines
import com.tencent.calvaza.feedback.domain.FeedbackRequest
import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.model.domain.Correction
import com.tencent.calvaza.feedback.FBService
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import moai.io.Archive
import moai.io.Files
import moai.osslog.upload.UploadRequest

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Observable

object FeedbackUtils: FeedbackUtilsInterface {
    private val TAG = "FeedbackUtils"
    override var LOG_DIR = "calvaza"
    override var LOG_DIR_WLOG = "log"

    private val FEEDBACK_NAME_UNIFY = "登录失败用户" // 取不到上次登录名时使用的用户名
    /**
     * Resolved once at object initialisation; every zip path built here, including the
     * transformer's shared zip path, lives under this directory.
     */
    private val logDirPath: String = WRLog.getWRLogDirPath(ModuleContext.app.context, LOG_DIR, LOG_DIR_WLOG)
    /**
     * 10 MiB, which is 10 × 1,048,576 = 10,485,760 bytes; getZipLength picks it on Wi-Fi as the
     * size argument for Archive when a transformer cuts off files.
     */
    override val WIFI_ZIP_SIZE = 1024 * 1024 * 10L
    /**
     * 3 MiB, which is 3,145,728 bytes; getZipLength picks it for any connection that is not Wi-Fi.
     */
    override val MOBLE_ZIP_SIZE = 1024 * 1024 * 3L

    /**
     * Invoked anew for every request, so each caller gets its own BaseInfo and can change fields
     * such as channelid without affecting other requests; being an internal var, it can be swapped
     * for another factory.
     */
    internal var prepareBaseInfo: () -> UploadRequest.BaseInfo = {
        UploadRequest.BaseInfo()
    }

    /**
     * Passes the length of the largest file as the size argument to Archive.ArchiveFiles; for
     * example, files of 2 KB and 5 KB give 5 KB, and an empty list gives 0.
     */
    private fun archiveDirToFile(dir: List<File>, zipFilePath: String) {
        val fileList = ArrayList<File>(dir)
        var maxFileSize = 0L
        fileList.forEach {
            maxFileSize = Math.max(maxFileSize, it.length())
        }
        Archive.ArchiveFiles(ModuleContext.app.context, zipFilePath, maxFileSize, fileList, null)
    }

    /**
     * For EPUB books, each name in chapter.files is resolved under the book-level storage path
     * (uid 0) and kept only if it exists; for TXT books, the single file at the chapter's own
     * storage path is kept. A missing book or chapter, or any other format, yields an empty list,
     * which uploadLocalBook's filter drops.
     */
    private fun getChapterFile(bookId: String, chapterUid: Int): List<File> {
        val bookService = ServiceHolder.bookService()
        val book = bookService.getBook(bookId)
        val chapter = ServiceHolder.chapterService().getChapter(bookId, chapterUid)
        return if (book != null && chapter != null) {
            ArrayList<File>().apply {
                if (ServiceHolder.bookHelper.isEPUB(book)) {
                    PathStorage.getStoragePath(bookId, 0).let { storagePath ->
                        chapter.files?.forEach {
                            File("$storagePath${File.separator}$it").let {
                                file -> if (file.exists()) this.add(file)
                            }
                        }
                    }
                } else if (ServiceHolder.bookHelper.isTxt(book)) {
                    PathStorage.getStoragePath(bookId, chapterUid).let {
                        if (Files.isFileExist(it)) this.add(File(it))
                    }
                }
            }
        } else {
            ArrayList<File>()
        }
    }

    /**
     * Looks only for <applicationDataDir>/databases/<vid>/WRReader, so the list holds zero or one
     * entry.
     */
    private fun getDBFileList(vid: String): List<File> {
        val dbFileList = ArrayList<File>()
        File.separator.run {
            File(ModuleContext.app.applicationDataDir + this
                    + "databases" + this + vid + this + "WRReader").let {
                if (it.exists()) {
                    dbFileList.add(it)
                }
            }
        }
        return dbFileList
    }

    /**
     * Builds a list from several sources: pending wlog files, pending files from the no-permission
     * log directory, every entry in shared_prefs, the patch log, native crash logs and, on the
     * e-ink launcher, an extra xlog folder.
     */
    private fun getUploadLog(): List<File> {
        val uploadLogList = WRLog.getWLogWaitUploadList(logDirPath)
        // 无存储权限时的日志目录与当前目录不同时，其中的日志也一并上传
        val oldLogDirPath = WRLog.getWRLogDirPathWithoutPermission(ModuleContext.app.context, "wr.log")
        // The comparison ignores case; when both paths match, the same pending files are not
        // listed twice.
        if (!oldLogDirPath.equals(logDirPath, true)) {
            WRLog.getWLogWaitUploadList(oldLogDirPath).let {
                uploadLogList.addAll(it)
            }
        }
        ModuleContext.app.context.let {
            "${it.applicationInfo.dataDir}${File.separator}shared_prefs"
        }.let { sharedPrefs ->
            val file = File(sharedPrefs)
            if (file.exists() && file.isDirectory) {
                file.listFiles().let {
                    uploadLogList.addAll(listOf(*it))
                }
            }
        }
        File(ModuleContext.app.context.filesDir, "moai.patch.log").let {
            if (it.exists()) {
                uploadLogList.add(it)
            }
        }
        XNativeCrashReport.getAllXCrashLogs(ModuleContext.app.context)?.let {
            uploadLogList.addAll(listOf(*it))
        }
        // Resolves the directory two levels above externalCacheDir and appends a fixed folder
        // path; if that folder is missing, listFiles returns null and nothing is added.
        if (ModuleContext.isEinkLauncher()) {
            ModuleContext.app.context.externalCacheDir!!.let {
                val xlogPath = "${it.parentFile.parentFile.absolutePath}${File.separator}com.tencent.wetap" +
                        "${File.separator}wetap${File.separator}MicroMsg${File.separator}xlog${File.separator}"
                File(xlogPath).listFiles()?.let {
                    uploadLogList.addAll(listOf(*it))
                }
            }
        }
        return uploadLogList
    }

    private fun getZipLength(context: Context): Long {
        // Wi-Fi gets the 10 MiB limit and any other connection gets 3 MiB.
        return if (NetworkUtil.isWifiConnected()) {
            WIFI_ZIP_SIZE
        } else MOBLE_ZIP_SIZE
    }

    /**
     * True when no time has been stored (0) or more than 600,000 ms (10 minutes) have passed. For
     * example, a last time of 1,000,000 and a current time of 1,500,000 give 500,000, so the
     * result is false. This object only reads the timestamp.
     */
    override fun canUploadLog(): Boolean {
        val lastUpLogTime = DeviceInfoDeviceStorage.feedbackUpLog.get(Long::class.javaPrimitiveType!!) as Long
        val currentTime = System.currentTimeMillis()
        return (lastUpLogTime == 0L || currentTime - lastUpLogTime > TimeUnit.MINUTES.toMillis(10))
    }

    /**
     * Parses the raw value stored under prefix + prefKey as a JSON string. A null result falls
     * back to the preference's default value, and a blank name, including a blank default, becomes
     * FEEDBACK_NAME_UNIFY.
     */
    override fun getLastLoginName(): String {
        return with(DeviceInfoDeviceStorage.lastLoginName) {
            defaultValue.run {
                (JSON.parseObject(KVDeviceRelatedStorage("${prefix}${prefKey}").value, String::class.java) ?: this)
                        .let {
                    if (it.isBlank()) {
                        FEEDBACK_NAME_UNIFY
                    } else it
                }
            }
        }
    }

    /**
     * Resolves localPath against the app data directory and zips it into a timestamped zip in
     * logDirPath only if it exists. The path is returned even when nothing was archived, so
     * callers must check that the file exists.
     */
    override fun getLocalFile(localPath:String): String {
        var zipFilePath = ""
        ModuleContext.app.context.let {
            ContextCompat.getDataDir(it)?.absolutePath
        }.let {
            "$it${File.separator}$localPath"
        }.let {
            zipFilePath = "$logDirPath${File.separator}${System.currentTimeMillis()}.zip"
            if (File(it).exists()) {
                archiveDirToFile(listOf(File(it)), zipFilePath)
            }
        }
        return zipFilePath
    }

    /**
     * The zip is named <millis>_db.zip; with no database file, Archive receives an empty list and
     * a size of 0.
     */
    override fun getUploadDbZipFile(): String {
        "$logDirPath${File.separator}${System.currentTimeMillis()}_db.zip".let {
            archiveDirToFile(getDBFileList(AccountManager.getInstance().currentLoginAccountVid), it)
            return it
        }
    }

    /**
     * Writes to the same zip path that TransformerUploadFile uses for its uploads.
     */
    override fun getUploadZipFile(): String {
        WRLog.getWLogZipPath(logDirPath).let {
            archiveDirToFile(getUploadLog(), it)
            return it
        }
    }

    /**
     * Wraps the file in a multipart form part named "UploadFile", using the file's own name and
     * the given MIME type, with a fresh BaseInfo as header.
     */
    override fun prepareLogUploadRequest(mimeType: String?, filepath: String?): FeedbackRequest {
        val request = FeedbackRequest()
        request.baseinfo = prepareBaseInfo()
        request.uploadFile = MultipartBody.Part.createFormData("UploadFile", File(filepath).name,
                RequestBody.create(MediaType.parse(mimeType), File(filepath)))
        return request
    }

    /**
     * With no logged-in account, this completes without emitting and sends nothing. Otherwise it
     * sends a text message (datatype 1) and, when a screenshot is present, a second message
     * (datatype 2); both share one localTime. It emits corr when errCode is 0 and null otherwise,
     * so subscribers must accept null.
     */
    override fun sendReaderCorrection(corr: Correction): Observable<Correction> {
        val account = AccountManager.getInstance().currentLoginAccount
        if (account == null) {
            return Observable.empty()
        }
        val localTime = System.currentTimeMillis()
        val msgData = FeedbackMsgData()
        msgData.datatype = 1
        // trimIndent removes the common indentation and the blank first and last lines, leaving
        // one "label:value" line per field.
        msgData.content = """
            书籍内容纠错
            类型:${corr.err}
            书名:${corr.bookId}
            章节:${corr.chapterIdx}
            位置:${corr.chapterPos}
            长度:${corr.len}
            """.trimIndent()
        msgData.localtime = localTime
        var msgDataScreenShot: FeedbackMsgData? = null
        if (!corr.screenShot.isNullOrEmpty()) {
            msgDataScreenShot = FeedbackMsgData()
            msgDataScreenShot.content = corr.screenShot
            msgDataScreenShot.datatype = 2
            msgDataScreenShot.localtime = localTime
        }
        val syncMsgDataList = ArrayList<FeedbackMsgData>()
        syncMsgDataList.add(msgData)
        if (msgDataScreenShot != null) {
            syncMsgDataList.add(msgDataScreenShot)
        }
        val baseInfo = prepareBaseInfo()
        // Correction messages go out on channel id 10005, unlike the file uploads.
        baseInfo.channelid = 10005
        return FBService.ossService().SyncMsg(FeedbackDefines.INPUTF, FeedbackDefines.FUNC_SYNC_MSG, baseInfo,
                0, syncMsgDataList).map {
            if (it != null && it.result?.errCode == 0) corr else null
        }
    }

    @SuppressLint("HardwareIds")
    override fun uploadFiles(sid: String?, vid: String, files: List<File>?) {
                // Keeps only files that exist; the filter stops the upload entirely when none
                // remain. Because shouldCutOffFile is false, the size argument comes from the
                // largest file and not from the network type.
                Observable.fromCallable {
                    val list = ArrayList<File>()
                    files?.forEach {
                        if (it.exists()) {
                            list.add(it)
                        }
                    }
                    list
                }. filter {
                    it != null && it.size > 0
                }. compose(
                        TransformerUploadFile(sid, vid, 10003, false)
                ). subscribe()
    }

    @SuppressLint("HardwareIds")
    override fun uploadLocalBook(sid: String?, vid: String, bookId: String, chapterUid: Int) {
        // An empty chapter list is filtered out, so nothing is zipped or sent.
        Observable.fromCallable {
            getChapterFile(bookId, chapterUid)
        }. filter {
            it != null && it.size > 0
        }. compose(
                TransformerUploadFile(sid, vid, 10003, false)
        ). subscribe()
    }

    @SuppressLint("HardwareIds")
    override fun uploadLocalDB(sid: String?, vid: String, db: Int) {
        // With no filter, an empty list still reaches the transformer; the upload happens only if
        // the resulting zip exists and is non-empty.
        Observable.fromCallable {
            val dbFileList = getDBFileList(vid)
            if (dbFileList == null || dbFileList.size <= 0) {
                ArrayList()
            } else {
                dbFileList
            }
        }. compose(
                TransformerUploadFile(sid, vid, 10003, false)
        ). subscribe()
    }

    @SuppressLint("HardwareIds")
    override fun uploadLocalLog(sid: String?, vid: String, fromPush: Boolean) {
        // Uses the three-argument constructor, so shouldCutOffFile stays true and the size limit
        // depends on Wi-Fi. The channel is 10003 when triggered by a push and 4 otherwise.
        Observable.fromCallable {
            getUploadLog()
        }. compose(
                TransformerUploadFile(sid, vid, if (fromPush) 10003 else 4)
        ). subscribe()
    }

    @SuppressLint("HardwareIds")
    override fun uploadLocalXCrash(sid: String?, vid: String) {
        // A null or empty crash array becomes an empty list, which the transformer handles like
        // any other empty input.
        Observable.fromCallable {
            val xCrashFile = XNativeCrashReport.getAllXCrashLogs(ModuleContext.app.context)
            if (xCrashFile != null && xCrashFile.size > 0) {
                listOf(*xCrashFile)
            } else {
                ArrayList()
            }
        }. compose(
                TransformerUploadFile(sid, vid, 10003, false)
        ). subscribe()
    }

    @SuppressLint("HardwareIds")
    override fun uploadMonitorLog(sid: String?, vid: String) {
        // Collects the monitor log and every shared_prefs entry for channel 10009. The monitor log
        // is deleted only after errCode 0, so a failed upload keeps it for the next attempt.
        Observable.fromCallable {
            val monitorFiles = ArrayList<File>()
            File(WRLog.getWLogMonitorPath(logDirPath)).let {
                if (it.exists()) {
                    monitorFiles.add(it)
                }
            }
            ModuleContext.app.context.run {
                "${applicationInfo.dataDir}${File.separator}shared_prefs"
            }.let { sharedPrefs ->
                File(sharedPrefs).let {
                    if (it.exists() && it.isDirectory) {
                        monitorFiles.addAll(listOf(*it.listFiles()))
                    }
                }
            }
            monitorFiles
        }.compose(
                TransformerUploadFile(sid, vid, 10009)
        ).subscribe({
            if (it.result?.errCode == 0) {
                Files.delFile(WRLog.getWLogMonitorPath(logDirPath))
            }
        },{
            // Logs errors raised outside the transformer's chain; errors inside it are already
            // replaced by an empty FeedbackResponse.
            WRLog.log(Log.ERROR, TAG, "uploadMonitorLog error", it)
        })
    }

    /**
     * Performs the shared zip-and-upload step for every upload method: from a file list to a
     * single FeedbackResponse.
     */
    private class TransformerUploadFile: Observable.Transformer<List<File>, FeedbackResponse> {

        private var vid = ""
        private var sid: String? = null
        private var channelId = 0
        /**
         * Stays true with the three-argument constructor, which makes the archive size follow
         * getZipLength; the four-argument constructor can turn it off.
         */
        private var shouldCutOffFile = true

        constructor(sid: String?, vid: String, channelId: Int) {
            this.sid = sid
            this.vid = vid
            this.channelId = channelId
        }

        constructor(sid: String?, vid: String, channelId: Int, shouldCutOffFile: Boolean) {
            this.sid = sid
            this.vid = vid
            this.channelId = channelId
            this.shouldCutOffFile = shouldCutOffFile
        }

        /**
         * Archives the list to the shared WLog zip path, uploads that zip if it is non-empty, then
         * deletes it on success. The work runs on the osslog scheduler, and any error in the chain
         * is replaced by an empty FeedbackResponse, so callers that subscribe with no error
         * handler do not fail.
         */
        override fun call(source: Observable<List<File>>): Observable<FeedbackResponse> {
            return source.map {
                val zipPath = WRLog.getWLogZipPath(logDirPath)
                var maxFileSize = 0L
                if (shouldCutOffFile) {
                    maxFileSize = getZipLength(ModuleContext.app.context)
                } else {
                    it.forEach {
                        // A null entry counts as length 0; for example, lengths 4,000 and 9,000
                        // give a size argument of 9,000.
                        maxFileSize = Math.max(maxFileSize, it?.length()?:0)
                    }
                }
                Archive.ArchiveFiles(ModuleContext.app.context, zipPath, maxFileSize, it, null)
                zipPath
            }.flatMap { zipPath ->
                if (Files.isFileExist(zipPath) && Files.getFileSize(zipPath) > 0) {
                    val request = prepareLogUploadRequest("application/octet-stream", zipPath)
                    request.baseinfo.channelid = channelId
                    // Only when nobody is logged in are sid, vid and nickname taken from the
                    // arguments and the stored last login name. A non-numeric vid makes toLong
                    // throw, which ends in the empty fallback response.
                    if (AccountManager.getInstance().currentLoginAccount == null) {
                        request.baseinfo.sid = sid
                        request.baseinfo.vid = vid.toLong()
                        request.baseinfo.nickname = getLastLoginName()
                    }
                    FBService.ossService().LogUpload(1,
                            FeedbackDefines.FUNC_LOG_UPLOAD,
                            request.baseinfo.appid,
                            request.baseinfo.authtype,
                            request.baseinfo.sid,
                            request.baseinfo.vid.toInt(),
                            request.baseinfo.appversion,
                            request.baseinfo.platform,
                            request.baseinfo.os,
                            request.baseinfo.device,
                            request.baseinfo.deviceid,
                            request.baseinfo.imei,
                            request.baseinfo.clitime,
                            request.baseinfo.channelid,
                            request.uploadFile)
                } else {
                    // A missing or empty zip still emits one response, so the next step always
                    // logs an outcome.
                    Observable.just(FeedbackResponse())
                }
            }. map {
                // On errCode 0 the shared zip is deleted; on any other result it stays on disk and
                // only the code and message are logged.
                if (it != null && it?.result?.errCode == 0) {
                    WRLog.log(Log.INFO, TAG, "wlog success, delete tmp file and zip file")
                    Files.delFile(WRLog.getWLogZipPath(logDirPath))
                } else {
                    WRLog.log(Log.INFO, TAG, "wlog onerror called, code: " + it?.result?.errCode + " msg: " + it?.result?.message)
                }
                it
            }.subscribeOn(
                    WRSchedulers.osslog()
            ).onErrorResumeNext(
                    Observable.just(FeedbackResponse())
            )
        }

    }

}
