/*
 * Downloads a versioned file over HTTP and writes it to a destination file only when the remote
 * version is newer than the one stored locally. The stored version is kept in a global LevelDB.
 * download reads the stored version and passes a header check to DownloadService.download; that
 * check can stop the transfer by throwing. The body is streamed into a lazily opened output stream
 * while percent progress is reported, and the outcome becomes SUCCESS, IGNORED or FAILED. The new
 * version is saved only after SUCCESS and a true result from onSuccess, so a failed post step
 * leaves the old version and the file is fetched again next time.
 */
package com.tencent.calvaza.ds.remote

import android.os.SystemClock

import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.coroutines.checkActive
import com.tencent.calvaza.ds.io.unzipTo
import com.tencent.calvaza.ds.kv.DownloadFileVersionLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.kv.writeLong
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.error.ErrorInfo
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.deleteAnyway
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.ds.utils.safeClose

import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import java.io.File
import java.io.FileOutputStream

/**封装文件下载业务
 */
object VersionFileDownloadService {

    private const val TAG = "VersionFileDownloadService"

    /**
     * Response header whose value is parsed as a long remote version code.
     */
    private const val HEADER_VERSION = "x-cos-meta-version"

    /**已有本地版本时的下载超时时间（毫秒）
     * */
    private const val CHECK_TIMEOUT = 5_000L

    enum class FileDownloadResult {
        SUCCESS, FAILED, IGNORED
    }

    /**远端版本号无需更新时内部使用的异常
     * */
    private class InvalidVersionCodeException(val versionCode: Long, msg: String): IllegalStateException(msg)

    /**将文件元数据封装
     * */
    private data class FileHeaderMetaData(val contentLength: Long?, val versionCode: Long)

    /**下载带版本号的文件，远端版本号不高于本地时跳过
     *
     * @param name 文件名 用于记录本地版本号
     * @param dest 输出文件
     * @param ignoreUpdate 本地已有版本时是否直接忽略更新
     * @param noTimeout 是否不限制超时时间
     * */
    suspend fun download(
            name: String,
            dest: File,
            url: String,
            ignoreUpdate: Boolean = false,
            noTimeout: Boolean = false, //是否不限制超时时间
            progressCallback: (suspend (Int) -> Unit)? = null,
            onSuccess: suspend (versionCode: Long) -> Boolean): FileDownloadResult {
        val startTime = SystemClock.elapsedRealtime()
        val db = DataSourceApplication.getGlobalLevelDB()
        val fileVersionLocalDataKey = DownloadFileVersionLevelDBLocalDataKey(name)
        /**
         * A stored value of 0 or less counts as no local copy, which affects the check below, the
         * timeout and how a missing version header is handled.
         */
        val localVersion = db.getLongValue(fileVersionLocalDataKey, 0L)
        logger.info(TAG, "downloadVoiceFiles: $name local is $localVersion $ignoreUpdate")
        /**
         * This returns before any network access, and onSuccess is not called.
         */
        if (ignoreUpdate && localVersion > 0L) {
            return FileDownloadResult.IGNORED
        }
        //输出文件流，首次写入时才创建
        val lastFileOutputLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileOutputStream(dest) }
        /**
         * Lazy, so dest is only opened and truncated when the first chunk arrives; a header check
         * that aborts leaves the existing file untouched.
         */
        val lastFileOutput by lastFileOutputLazy
        //统计下载进度
        var progress = 0
        //下一次打印进度日志的阈值
        var lastSizeForHit = 0
        val (result, versionCode) = try {
            // 已有本地版本时才限制超时
            val timeoutSize = if (localVersion <= 0L || noTimeout) null else {
                CHECK_TIMEOUT
            }
            val metaData = DownloadService.download(url, timeoutSize, { status, header ->
                if (!status.isSuccess()) {
                    throw HearHttpException(ErrorInfo(errorCode = status.value, errorMsg = status.description), url)
                }
                val contentLength = header[HttpHeaders.ContentLength]?.toLongOrNull()
                val versionCode = header[HEADER_VERSION]?.toLongOrNull()
                if (versionCode == null) {
                    logger.warn(TAG, "downloadVoiceFiles: no version code in headers, maybe wrong $name")
                    // 已有本地版本时缺少版本号视为错误
                    if (localVersion > 0L) {
                        // With no local copy, a missing header is tolerated and the file is stored
                        // as version 1 below.
                        throw IllegalStateException("no version code")
                    }
                }
                // Example: local 5 and remote 5 throws here, and the call returns IGNORED without
                // writing dest.
                if (versionCode != null && versionCode <= localVersion) {
                    logger.info(TAG, "downloadVoiceFiles: already download $name just ignored $versionCode")
                    // 已经下载了，不用重复下载
                    throw InvalidVersionCodeException(versionCode, "no need to download")
                }
                FileHeaderMetaData(contentLength = contentLength, versionCode = versionCode ?: 1L)
            }) { element, len, bytes ->
                progress += len
                val contentLength = element.contentLength
                if (contentLength == null || contentLength < 1L) {
                    progressCallback?.invoke(0)
                } else {
                    // Example: 2500 of 10000 bytes received reports 25.
                    progressCallback?.invoke((progress * 100.0 / contentLength).toInt())
                }
                if (progress > lastSizeForHit) {
                    logger.debug(TAG, "downloadVoiceFiles: $name ${element.versionCode}, progress $progress / ${element.contentLength}")
                    // The threshold moves forward by a tenth of the content length, so a debug
                    // line is logged roughly every 10%. With no known length it stays 0, so every
                    // chunk is logged.
                    lastSizeForHit += ((contentLength ?: 0L) / 10).toInt()
                }
                checkActive()
                lastFileOutput.write(bytes, 0, len)
            }
            logger.info(TAG, "downloadVoiceFiles: $name over ${metaData.versionCode}")
            FileDownloadResult.SUCCESS to metaData.versionCode
        } catch (e: InvalidVersionCodeException) {
            // The remote version is returned here but never saved, because only SUCCESS reaches
            // the write below.
            FileDownloadResult.IGNORED to e.versionCode
        } catch (e: Throwable) {
            logger.warn(TAG, "downloadVoiceFiles: failed $name", e)
            // Covers every other throwable, such as an HTTP error status, a missing version header
            // with a local copy, or an I/O error. The version is 0, and onSuccess is skipped.
            FileDownloadResult.FAILED to 0L
        } finally {
            // The stream is closed before onSuccess runs, so dest is complete when it is read.
            // isInitialized avoids opening a stream just to close it.
            if (lastFileOutputLazy.isInitialized()) {
                lastFileOutput.flush()
                lastFileOutput.safeClose()
            }
        }
        logger.info(TAG, "downloadVoiceFiles: $name res=$result cost=${getCost(startTime)}")
        if (result == FileDownloadResult.SUCCESS) {
            val successDo = onSuccess(versionCode)
            if (successDo) {
                // The version is saved only after a SUCCESS result and a true from onSuccess, so a
                // failed post step makes the next call download again.
                db.writeLong(fileVersionLocalDataKey, versionCode)
            }
        }
        return result
    }

    /**同时处理下载和解压的逻辑
     * @param unzipFileBlock 根据版本号返回解压目录
     * */
    suspend fun downloadAndUnzip(
            name: String,
            dest: File,
            url: String,
            ignoreUpdate: Boolean = false,
            noTimeout: Boolean = false, //是否不限制超时时间
            progressCallback: (suspend (Int) -> Unit)? = null,
            unzipFileBlock: (versionCode: Long) -> File
            ): FileDownloadResult = download(name = name,
            dest = dest,
            url = url,
            ignoreUpdate = ignoreUpdate,
            noTimeout = noTimeout,
            progressCallback = progressCallback) { versionCode ->
        val unzipDirectory = unzipFileBlock(versionCode)
        if (unzipDirectory.exists()) {
            // Removes any earlier extraction so stale files do not mix with the new contents.
            unzipDirectory.deleteAnyway()
        }
        try {
            logger.info(TAG, "before unzipTo ${dest.absolutePath} ${unzipDirectory.absolutePath}")
            dest.unzipTo(unzipDirectory)
            logger.info(TAG, "downloadAndUnzip: unzip over $name into ${unzipDirectory.absolutePath} ${unzipDirectory.list()?.joinToString()}")
            true
        } catch (e: Throwable) {
            logger.warn(TAG, "downloadAndUnzip: unzip failed $name", e)
            // Returning false keeps the old version stored, so the archive is downloaded and
            // unpacked again on a later call.
            false
        }
    }
}
