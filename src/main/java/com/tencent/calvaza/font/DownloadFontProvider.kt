/*
 * Supplies a typeface that is fetched as a zip from a url, unpacked into a versioned file under
 * the fonts path, and loaded on demand. load() starts the download through DownloadTaskManager
 * with one internal listener whose callbacks move to the main thread, update isDownloading and
 * pass the event on to every registered listener. Once the file exists, typeface() loads it into
 * cache through loadFromPath, which gives up after repeated failures. clearCache() drops both the
 * cached typeface and the file.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import android.util.Log
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import moai.concurrent.Threads
import moai.io.Caches
import moai.io.Files

open class DownloadFontProvider(fontInfo: FontInfo, val url: String, val version: Int = 0) : FontProvider(fontInfo) {
    /**
     * The getter is renamed on the JVM so it does not clash with the explicit isDownloading()
     * function below.
     */
    @get:JvmName("isDownloadingNow")
    var isDownloading = false
        protected set

    fun isDownloading(): Boolean = isDownloading
    protected val listeners = ArrayList<DownloadListener>()

    /**
     * Computed once at construction from getFontsPath; for example version 3 and name aik.ttf give
     * <fonts path>/3_aik.ttf, while version 0 leaves out the prefix.
     */
    open val storagePath: String = getVersionStoragePath(version)

    protected var cache: Typeface? = null

    interface ListenerRemoveAction {
        fun remove()
    }

    /**
     * Counts consecutive failed loads in loadFromPath and is reset to zero after a successful one.
     */
    private var failedCounter = 0

    /**
     * The returned handle detaches exactly this listener when remove() is called.
     */
    fun addListener(downloadListener: DownloadListener): ListenerRemoveAction {
        listeners.add(downloadListener)
        return object : ListenerRemoveAction {
            override fun remove() { listeners.remove(downloadListener) }
        }
    }

    override fun cancel(afterAbortAction: Runnable?) {
        DownloadTaskManager.getInstance().abortDownload(url, afterAbortAction)
    }

    /**
     * A failed deletion is only logged; cache has already been cleared either way.
     */
    override fun clearCache() {
        cache = null
        try {
            Files.forceDelete(File(storagePath))
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "delete font file failed", e)
        }
    }

    protected fun getVersionStoragePath(version: Int): String {
        val builder = StringBuilder()
                .append(getFontsPath())
                .append(File.separator)
        if (version > 0) {
            builder.append(version).append("_")
        }
        builder.append(fontInfo.name)
        return builder.toString()
    }

    /**
     * While a download is running the file on disk is not counted, because onSuccess may still be
     * replacing it.
     */
    override fun isReady(): Boolean =
        cache != null || !isDownloading && File(storagePath).exists()

    override fun load(update: Boolean) {
        // Does nothing when a download is already flagged or the font is already usable.
        if (isDownloading || isReady()) return
        isDownloading = true
        val listener = object : DownloadListener {
            /**
             * Pending progress callback; replaced on each update to reduce the frequency of UI refresh
             */
            private var progressAction: Runnable? = null

            override fun onAbort(id: Long, url: String?) {
                Threads.runOnMainThread {
                    isDownloading = false
                    listeners.forEach { listener ->
                        listener.onAbort(id, url)
                    }
                }
            }

            override fun onFail(id: Long, url: String?, errmsg: String?) {
                Threads.runOnMainThread {
                    isDownloading = false
                    listeners.forEach { listener ->
                        listener.onFail(id, url, errmsg)
                    }
                }
            }

            override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
                // Cancels the still-pending main-thread post before queuing a new one, so a burst
                // of updates reaches listeners as the latest percent only.
                progressAction?.let { Threads.removeCallbackOnMain(it) }
                progressAction = Runnable {
                    progressAction = null
                    listeners.forEach { listener ->
                        listener.onProgress(id, url, percent, speed)
                    }
                }
                Threads.runOnMainThread(progressAction!!)
            }

            override fun onStart(id: Long, url: String?) {
                Threads.runOnMainThread {
                    listeners.forEach { listener ->
                        listener.onStart(id, url)
                    }
                }
            }

            override fun onSuccess(id: Long, url: String?, path: String?) {
                if (url == null) return
                if (path == null) return
                try {
                    val file = File(path)
                    if (file.exists()) {
                        ZipInputStream(FileInputStream(file)).use { stream ->
                            var entry = stream.nextEntry
                            while (entry != null) {
                                val name = entry.name
                                // Skips directories, __MACOSX entries and names containing ../;
                                // every other entry is written to the same storagePath, so the
                                // last one written is what remains.
                                if (!name.contains("../") && !name.contains("__MACOSX") && !entry.isDirectory) {
                                    val targetFile = File(storagePath)
                                    if (targetFile.exists()) {
                                        targetFile.delete()
                                    }
                                    // Copying into a .tmp file and then renaming means storagePath
                                    // only appears once the copy has finished.
                                    val tmpFile = File(storagePath + ".tmp")
                                    if (tmpFile.exists()) {
                                        tmpFile.delete()
                                    }
                                    FileOutputStream(tmpFile).use { outputStream ->
                                        Caches.copy(stream, outputStream)
                                    }
                                    Files.renameFile(tmpFile.absolutePath, targetFile.absolutePath)
                                }
                                entry = stream.nextEntry
                            }
                        }
                    }
                    Threads.runOnMainThread {
                        isDownloading = false
                        // Clearing cache makes the next typeface() call load the newly unpacked
                        // file instead of a previous one.
                        cache = null
                        listeners.forEach { listener -> listener.onSuccess(id, url, path) }
                    }
                } catch (e: Exception) {
                    Threads.runOnMainThread {
                        isDownloading = false
                        listeners.forEach { listener -> listener.onFail(id, url, e.message) }
                    }
                    WRLog.assertLog(TAG, "unzip font error", e)
                    // Removes whatever was installed so isReady() stays false and a later load()
                    // can start again.
                    val file = File(storagePath)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
        }
        if (!DownloadTaskManager.getInstance().isDownLoading(url)) {
            DownloadTaskManager.Builder()
                    .setUrl(url)
                    .setDownloadListener(listener)
                    .build()?.start()
        }
    }

    protected fun loadFromPath(path: String) {
        // Once the counter passes 3, that is after four failures, this instance stops trying; an
        // existing cached typeface is never replaced here.
        if (cache != null || failedCounter > 3) {
            return
        }
        if (!isReady()) {
            return
        }
        var fileLength = 0L
        val file = File(path)
        try {
            if (file.exists()) {
                fileLength = file.length()
            }
            cache = Typeface.createFromFile(file)
            if (cache != null) {
                failedCounter = 0
            }
        } catch (e: Throwable) {
            // "Typeface.createFromFile" may throw on a broken file; drop it so it can be downloaded again.
            ELog.report("createFromFile failed path:${file.path} fileLength:$fileLength", e)
            if (file.exists()) {
                file.delete()
            }
            ++failedCounter
        }
    }

    /**
     * Returns null until the file has been downloaded and loaded successfully.
     */
    override fun typeface(): Typeface? {
        loadFromPath(storagePath)
        return cache
    }

    fun removeListener(downloadListener: DownloadListener) {
        listeners.remove(downloadListener)
    }

    companion object {
        /**
         * Replaceable so the fonts directory can be swapped; storagePath reads it only when a
         * provider is constructed.
         */
        internal var getFontsPath: () -> String = {
            ModuleContext.app.context.filesDir.absolutePath
        }
        internal var getCurrentReaderFont: () -> String = { "" }
        const val TAG = "DownloadFontProvider"
    }
}
