/*
 * Collects bus log entries and either sends each one at once over the network or appends it to a
 * local log file that is uploaded later in gzip batches. Every public entry point launches its
 * work on the IO dispatcher inside a scope with a SupervisorJob, so a failed job is logged by the
 * scope's handler and does not cancel the others. A loop started at construction waits the current
 * interval and then starts a batch upload. updateReportConfig can change that interval and replace
 * the set of bus ids that are sent instantly; the set is saved to key-value storage and read back
 * on the next construction. A failed instant send falls back to the batch file.
 */
package com.tencent.calvaza.wrbus

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BusReportService(logDir: String) {
    companion object {
        private const val TAG = "BusReport"

        private val instantReportsKey = "bus_instant_reports"

        var deviceId: () -> String = { "" }
        /**
         * When this returns true, every bus id is treated as instant, whatever the stored set
         * contains.
         */
        var reportInstant: () -> Boolean = { false }
    }

    private val appScopeErrorHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                throwable: Throwable,
            ) {
                ELog.log(6, "AppScope", "appScopeError", throwable)
            }
        }

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + appScopeErrorHandler)
    private val api = BusService()
    private val report = MoaiLogger("BusReport", File(logDir, TAG).absolutePath)
    /**
     * Loaded from storage before any config fetch; updateReportConfig replaces it as a whole
     * instead of changing it in place.
     */
    private var instantReports = getLocalInstantReports()
    /**
     * Defaults to 180000 ms. The loop in init reads it before each wait, so a new value takes
     * effect from the next delay.
     */
    private var reportInterval = TimeUnit.MINUTES.toMillis(3)

    /**
     * Only the parent directory of the backup path is used, and every file in that directory is
     * uploaded. Files that failed to send on an earlier run stay there and are retried together
     * with the new backup.
     */
    private suspend fun doBatchReport() {
        val backup = report.backupAndDeleteOrigin()
        if (backup == null) {
            ELog.log(6, TAG, "failed to get bus log backup path")
            return
        }
        ELog.log(4, TAG, "backup log file:$backup")
        val dir = File(backup).parentFile
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            ELog.log(6, TAG, "bus log folder is empty:${dir?.absolutePath}")
            return
        }
        val files = dir.listFiles()
        if (files == null) {
            ELog.log(4, TAG, "bus log folder is empty")
            return
        }
        for (file in files) {
            var fis: RandomAccessFile? = null
            var lock: FileLock? = null
            try {
                fis = RandomAccessFile(file, "rw")
                // A lock, when one is obtained, is released in finally before the file is closed.
                lock = fis.channel.tryLock()
                // a file is deleted only once its content has been sent successfully
                if (batchReportFile(file.absolutePath, fis)) {
                    file.delete()
                    ELog.log(4, TAG, "log file delete:${file.absolutePath}")
                } else {
                    ELog.log(6, TAG, "failed to send batch file:${file.absolutePath}")
                }
            } catch (e: Exception) {
                ELog.log(6, TAG, "batch report file[${file.absolutePath} failed]", e)
            } finally {
                lock?.release()
                fis?.close()
            }
        }
    }

    private suspend fun batchReportFile(
        filePath: String,
        fis: DataInput,
    ): Boolean {
        val content = safeReadFile(fis)
        if (content.isNullOrEmpty()) {
            ELog.log(6, TAG, "batch log empty:$filePath")
            // An empty or unreadable file counts as sent, so the caller deletes it instead of
            // retrying it forever.
            return true
        }
        return sendBatch(gzip(content))
    }

    /**
     * Reads lines until readLine returns null at end of input. Any IOException throws away the
     * lines read so far and yields null.
     */
    private fun safeReadFile(input: DataInput): List<String>? {
        val lines = mutableListOf<String>()
        return try {
            do {
                val line = input.readLine() ?: break
                lines.add(line)
            } while (true)
            lines
        } catch (e: IOException) {
            ELog.log(6, TAG, "failed to read log file", e)
            null
        }
    }

    /**
     * Lines are joined with "\n" and no trailing newline, e.g. ["7,tap","8,open"] becomes
     * "7,tap\n8,open". Closing the writer through use finishes the gzip stream before the bytes
     * are taken.
     */
    private fun gzip(contents: List<String>): ByteArray {
        ByteArrayOutputStream().use { bos ->
            GZIPOutputStream(bos).bufferedWriter().use { it.write(contents.joinToString("\n")) }
            return bos.toByteArray()
        }
    }

    /**
     * A thrown exception and a non-success response both give false, so the file is kept for the
     * next run.
     */
    private suspend fun sendBatch(content: ByteArray): Boolean {
        return try {
            val res = api.sendBatch(content)
            ELog.log(4, TAG, "doBatchReport $res")
            res.isSuccess()
        } catch (e: Exception) {
            ELog.log(6, TAG, "failed to send batch log", e)
            false
        }
    }

    private suspend fun collectInstant(
        busId: String,
        msg: String,
    ) {
        // Entries have the form busId,msg, e.g. busId "7" and msg "tap" give "7,tap", the same
        // format the batch file uses.
        val logData = "$busId,$msg"
        try {
            // A non-success response is turned into an exception so that it reaches the same
            // fallback as a network error.
            api.sendSingle(logData).let { res ->
                if (!res.isSuccess()) throw IllegalStateException("response:$res")
            }
        } catch (e: Exception) {
            ELog.log(6, TAG, "failed to send single log", e)
            // fall back to the batch file so the entry is not lost
            realCollect(busId, msg, forceWriteToFile = true)
        }
    }

    private fun collectBatch(
        busId: String,
        msg: String,
    ) {
        val logData = "$busId,$msg"
        report.println(logData)
    }

    /**
     * The stored value is the ids joined by commas, so "a,b" gives {"a","b"}; a null or blank
     * value gives an empty set.
     */
    private fun getLocalInstantReports(): Set<String> {
        val set: MutableSet<String> = hashSetOf()
        val value = KVCommonStorage(instantReportsKey).stringValue
        if (!value.isNullOrBlank()) {
            set.addAll(value.split(","))
        }
        return set
    }

    private fun saveInstantReports(set: Set<String>) {
        appScope.launch(Dispatchers.IO) {
            val kv = KVCommonStorage(instantReportsKey)
            kv.stringValue = set.joinToString(",")
            kv.update()
        }
    }

    fun isInstantReport(busId: String): Boolean = busId in instantReports || reportInstant()

    fun batchReport() {
        appScope.launch(Dispatchers.IO) {
            doBatchReport()
        }
    }

    fun collect(
        busId: String,
        msg: String,
        forceInstance: Boolean = false,
    ) {
        realCollect(busId, msg, forceWriteToFile = false, forceInstance = forceInstance)
    }

    private fun realCollect(
        busId: String,
        msg: String,
        forceWriteToFile: Boolean,
        forceInstance: Boolean = false,
    ) {
        appScope.launch(Dispatchers.IO) {
            // The choice is made inside the coroutine, so it uses whichever instant set is current
            // when the job runs. forceWriteToFile takes priority, which keeps a failed instant
            // send from retrying itself.
            if (!forceWriteToFile && (isInstantReport(busId) || forceInstance)) {
                collectInstant(busId, msg)
            } else {
                collectBatch(busId, msg)
            }
        }
    }

    fun updateReportConfig() {
        appScope.launch(Dispatchers.IO) {
            try {
                val config = api.config()
                // A zero interval from the config is ignored and the previous one is kept; e.g.
                // 60000 replaces 180000 once the current delay ends.
                if (config.report_interval != 0L && config.report_interval != reportInterval) {
                    reportInterval = config.report_interval
                }
                // The set is replaced entirely, so an empty list in the config clears all instant
                // ids.
                instantReports =
                    hashSetOf<String>().apply {
                        config.instant_reports.forEach { add(it) }
                    }
                saveInstantReports(instantReports)
                ELog.log(4, TAG, "report config updated")
            } catch (e: Exception) {
                ELog.log(6, TAG, "failed to load report config", e)
            }
        }
    }

    init {
        // periodically upload the collected batch logs
        appScope.launch(Dispatchers.IO) {
            // The delay comes before each upload, so no batch is sent during the first interval
            // after construction.
            while (isActive) {
                delay(reportInterval)
                batchReport()
            }
        }
    }
}
