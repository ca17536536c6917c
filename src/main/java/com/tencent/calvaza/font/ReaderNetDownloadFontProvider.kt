/*
 * Downloads a font archive from the font's url, extracts it to local storage and serves the result
 * as a typeface. load starts a download through DownloadTaskManager, and an anonymous listener
 * turns each downloader callback into a main-thread notification to every entry in listeners. On
 * success each font entry in the zip is written to downloadingPath through a .tmp file; unless the
 * download was an update, it is then moved to availablePath. typeface and isReady read only
 * availablePath or the in-memory cache, while isDownloading, cache and listeners are shared with
 * the download callbacks.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.easylog.ELog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import moai.concurrent.Threads
import moai.io.Caches
import moai.io.Files

/**
 * A missing url reaches the superclass as an empty string; load checks the url itself and never
 * starts a download for it.
 */
open class ReaderNetDownloadFontProvider(fontInfo: FontInfo) : ReaderDownloadFontProvider(fontInfo, fontInfo.url ?: "") {
    /**
     * availablePath holds the installed font and downloadingPath is the staging file. For a font
     * named Foo with no suffix they are <fontsPath>/fonts/available/Foo.ttf and
     * <fontsPath>/fonts/downloading/Foo.ttf.
     */
    protected open val availablePath: String = getStoragePath("available")
    protected open val downloadingPath: String = getStoragePath("downloading")

    override fun typeface(): Typeface? {
        loadFromPath(availablePath)
        return cache
    }

    /**
     * With a null url nothing is aborted and afterAbortAction is never run.
     */
    override fun cancel(afterAbortAction: Runnable?) {
        fontInfo.url?.let {
            DownloadTaskManager.getInstance().abortDownload(
                it, afterAbortAction)
        }
    }

    override fun clearCache() {
        // The memory cache is cleared before the deletes, so it stays cleared even when a delete
        // throws; a throw skips the deletes after it in the same try.
        cache = null
        try {
            Files.forceDelete(File(availablePath))
            Files.forceDelete(File(downloadingPath))
            Files.forceDelete(File(downloadingPath + ".tmp"))
        } catch (e: Exception) {
            ELog.log(6, ReaderNetDownloadFontProvider.TAG, "delete font file failed", e)
        }

    }

    /**
     * An empty packageName leaves out the subfolder, giving <fontsPath>/fonts/<name>.<suffix>; the
     * suffix defaults to ttf.
     */
    protected fun getStoragePath(packageName: String): String {
        val sb = StringBuilder()
        sb.append(DownloadFontProvider.getFontsPath.invoke())
        sb.append(File.separator)
        sb.append("fonts")
        sb.append(File.separator)
        if (packageName.length > 0) {
            sb.append(packageName).append(File.separator)
        }
        return sb.append(fontInfo.name).append(".").append(
            fontInfo.suffix ?: "ttf").toString()
    }

    override fun isReady(): Boolean {
        // Only the cache and availablePath count, so a file left in downloadingPath by an update
        // does not make the font ready.
        return if (cache != null || File(availablePath).exists()) true else false
    }

    override fun load(update: Boolean) {
        val url = fontInfo.url
        // A download starts only when none is running and the url is non-empty; update forces a
        // fresh download even if the font is ready. Example: update=false with availablePath
        // present does nothing.
        if (!isDownloading && (update || !isReady()) && !url.isNullOrEmpty()) {
            // Set before the request is built; the abort, fail, success and unzip-failure paths
            // reset it on the main thread.
            isDownloading = true
            DownloadTaskManager.Builder().setUrl(url).setDownloadListener(object : DownloadListener {
                // The progress runnable still waiting on the main thread, or null once it has run.
                private var progressAction: Runnable? = null

                override fun onAbort(id: Long, name: String?) {
                    // Callbacks are posted to the main thread so listeners are walked and
                    // isDownloading is changed on one thread.
                    Threads.runOnMainThread({ notifyAbort(id, name) })
                }

                private fun notifyAbort(id: Long, name: String?) {
                    isDownloading = false
                    for (listener in listeners) {
                        listener.onAbort(id, name)
                    }
                }

                override fun onFail(id: Long, name: String?, errmsg: String?) {
                    Threads.runOnMainThread({ notifyFail(id, name, errmsg) })
                }

                private fun notifyFail(id: Long, name: String?, errmsg: String?) {
                    isDownloading = false
                    for (listener in listeners) {
                        listener.onFail(id, name, errmsg)
                    }
                }

                override fun onProgress(id: Long, name: String?, percent: Int, speed: Long) {
                    // Drop a pending progress update so only the latest one reaches the listeners
                    progressAction?.let { Threads.removeCallbackOnMain(it) }
                    val action = Runnable {
                        // Cleared before notifying so a later onProgress does not try to remove a
                        // runnable that has already run.
                        progressAction = null
                        notifyProgress(id, name, percent, speed)
                    }
                    progressAction = action
                    Threads.runOnMainThread(action)
                }

                override fun onStart(id: Long, name: String?) {
                    Threads.runOnMainThread({ notifyStart(id, name) })
                }

                // isDownloading is left untouched here because load already set it.
                private fun notifyStart(id: Long, name: String?) {
                    for (listener in listeners) {
                        listener.onStart(id, name)
                    }
                }

                // Extraction runs on the thread the downloader calls onSuccess on; only
                // notifications are posted. When name or path is null, no listener is told and
                // isDownloading stays true.
                override fun onSuccess(id: Long, name: String?, path: String?) {
                    if (name != null && path != null) {
                        try {
                            val dupFile = File(path)
                            // If the downloaded file is missing, nothing is extracted but success
                            // is still reported.
                            if (dupFile.exists()) {
                                ZipInputStream(FileInputStream(dupFile)).use { zip ->
                                    var entry = zip.nextEntry
                                    // Every accepted entry is written to the same downloadingPath,
                                    // so with several font entries the last one is the one left
                                    // there.
                                    while (entry != null) {
                                        val entryName = entry!!.name
                                        // Skip parent-relative paths, macOS metadata and directories
                                        if (entryName.contains("../") || entryName.contains("__MACOSX") || entry!!.isDirectory()) {
                                            entry = zip.nextEntry
                                        } else {
                                            val file = File(downloadingPath)
                                            if (file.exists()) {
                                                file.delete()
                                            }
                                            // Writing to a .tmp file and renaming it means
                                            // downloadingPath never holds a half-written entry.
                                            val tmpFile = File(downloadingPath + ".tmp")
                                            if (tmpFile.exists()) {
                                                tmpFile.delete()
                                            }
                                            // ZipInputStream yields only the current entry's bytes
                                            // until nextEntry is called, so the copy stops at the
                                            // entry's end.
                                            FileOutputStream(tmpFile).use { os ->
                                                Caches.copy(zip, os)
                                            }
                                            Files.renameFile(tmpFile.absolutePath, file.absolutePath)
                                            // On a first install the staged file is copied over
                                            // availablePath and deleted; on an update it stays in
                                            // downloadingPath.
                                            if (!update) {
                                                val toFile: File = File(availablePath)
                                                file.copyTo(toFile, true)
                                                file.delete()
                                            }
                                            entry = zip.nextEntry
                                        }
                                    }
                                }
                            }
                            // Posted only after the zip stream is closed and every entry is
                            // written.
                            Threads.runOnMainThread({ notifySuccess(id, name, path) })
                        } catch (e: Exception) {
                            Threads.runOnMainThread({ notifyUnzipFail(id, name, e) })
                            ELog.log(6, ReaderNetDownloadFontProvider.TAG, "unzip font error", e)
                            // The staged file is removed so a failed extraction leaves nothing in
                            // downloadingPath.
                            val dupFile2: File = File(downloadingPath)
                            if (dupFile2.exists()) {
                                dupFile2.delete()
                            }
                        }
                    }
                }

                private fun notifySuccess(id: Long, name: String?, path: String?) {
                    isDownloading = false
                    // Dropping the cache makes the next typeface call reload from disk.
                    cache = null
                    for (listener in listeners) {
                        listener.onSuccess(id, name, path)
                    }
                }

                private fun notifyUnzipFail(id: Long, name: String?, e: Exception) {
                    isDownloading = false
                    for (listener in listeners) {
                        // An extraction error is reported through onFail with the exception
                        // message.
                        listener.onFail(id, name, e.message)
                    }
                }

                private fun notifyProgress(id: Long, name: String?, percent: Int, speed: Long) {
                    for (listener in listeners) {
                        listener.onProgress(id, name, percent, speed)
                    }
                }
            }).build()?.start()
        }
    }

    companion object {
        const val TAG = "ReaderNetDownloadFontProvider"
    }
}
