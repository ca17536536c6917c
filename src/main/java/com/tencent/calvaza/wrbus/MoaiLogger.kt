/*
 * Writes info-level lines to one log file per logName inside logDir, and can move that file's
 * content into a timestamped backup. Messages pass through a chain of handlers that ends at
 * fileHandler. backupAndDeleteOrigin holds the monitor of that same fileHandler instance while it
 * copies and deletes the file.
 */
package com.tencent.calvaza.wrbus

import java.io.File
import moai.io.Files
import moai.log.AutoFlushFileHandler
import moai.log.FileHandler
import moai.log.MLogManager
import moai.log.QueueFileHandler
import moai.log.TruncatedFileHandler

class MoaiLogger(private val logName: String, private val logDir: String) {

    /**
     * Both the handler and backupAndDeleteOrigin use this name; for example, logName "read" gives
     * wr-read.log.
     */
    private val fileName: String = "wr-$logName.log"

    private val mLog = MLogManager.getLogger(logName)
    private val fileHandler = FileHandler(logDir, fileName, 2, "")


    init {
        // 使用 fileHandler 应用在 backupAndDeleteOrigin() 加锁
        mLog.addHandler(TruncatedFileHandler(AutoFlushFileHandler(QueueFileHandler(fileHandler),
            strategy), MAX_LOG_SIZE, TRUNCATE_RATIO))
    }

    /**
     * Returns the backup's absolute path, or null when a folder cannot be created or the log is
     * missing or empty.
     */
    fun backupAndDeleteOrigin(): String? {
        val backupFolder = File(logDir, "backup")

        if (!Files.tryMkdirs(backupFolder)) {
            return null
        }

        val subBackupFolder = File(backupFolder, logName)
        if (!Files.tryMkdirs(subBackupFolder)) {
            return null
        }

        val logFile = File(logDir, fileName)
        if (logFile.exists() && logFile.length() > 0) {
            val newFile = File(subBackupFolder, "wr-$logName-${System.currentTimeMillis()}.log")
            synchronized(fileHandler) {
                Files.copyFile(logFile, newFile)
                logFile.delete()
            }
            return newFile.absolutePath
        }
        return null
    }

    fun println(message: String) {
        mLog.i("", message)
    }

    companion object {
        /**
         * 10 MiB in bytes, passed to TruncatedFileHandler as its size limit.
         */
        private const val MAX_LOG_SIZE = (10 * 1024 * 1024).toLong()
        private const val TRUNCATE_RATIO = 0.75
        private val strategy: AutoFlushFileHandler.Strategy = AutoFlushFileHandler.DefaultStrategy(500)
    }
}
