/*
 * A Glide DiskCache that keeps one file per key, with subclasses choosing each file's location
 * from a typed URL through getUrl and newEntry. put takes a per-key write lock and opens an Editor
 * through edit. The writer fills the entry's dirty file, which completeEdit renames to the clean
 * file on commit or deletes on abort. editingEntries holds only entries open for writing and is
 * touched only from synchronized methods. get locates the clean file directly without consulting
 * that map. Keys for which getUrl returns null are ignored by get, put and delete.
 */
package com.tencent.calvaza.imgloader.diskcache

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.tencent.calvaza.easylog.ELog
import com.tencent.moai.diamond.util.cache.DiskCacheWriteLocker
import java.io.File
import java.io.IOException
import kotlin.io.deleteRecursively

abstract class WRBookImageDiskCache<T: GlideUrl> : DiskCache {

    protected val TAG = javaClass.simpleName

    /** 同一key的写入锁  */
    private val writeLocker = DiskCacheWriteLocker()
    /**
     * The cache entries that are being edited.
     *
     * Only accessed from synchronized methods.
     */
    private val editingEntries = LinkedHashMap<String, Entry>(0, 0.75f, true)
    /**
     * Turns a Glide Key into the string used as safeKey, so get, put and delete address the same
     * entry for equal keys.
     */
    private val keyGenerator = SafeKeyGenerator()

    /**
     * Root folder that clear deletes recursively.
     */
    abstract val directory: File

    /**
     * Finishes an edit: success moves an existing dirty file onto the clean path, and failure
     * deletes the dirty file. Either way the entry leaves editingEntries, so the next edit builds
     * a fresh Entry.
     */
    @Synchronized
    private fun completeEdit(editor: Editor, success: Boolean) {
        val entry = editor.entry
        if (entry.currentEditor != editor) {
            throw IllegalStateException()
        }
        // 写入成功且 dirty 文件存在时，将其重命名为 clean 文件
        val dirty = entry.dirtyFile
        if (success) {
            if (dirty.exists()) {
                val clean = entry.cleanFile
                dirty.renameTo(clean)
            }
        } else {
            deleteIfExists(dirty)
        }
        editingEntries.remove(entry.safeKey)
    }

    /**
     * A missing file is not an error; only a failed delete of an existing file throws.
     */
    private fun deleteIfExists(file: File) {
        if (file.exists() && !file.delete()) {
            throw IOException("failed to delete $file")
        }
    }

    /**
     * Returns null when the entry already has an active editor. Otherwise it creates or reuses the
     * entry and makes the new Editor its owner.
     */
    @Synchronized
    private fun edit(safeKey: String, url: T): Editor? {
        var entry: Entry? = editingEntries[safeKey]
        if (entry == null) {
            entry = newEntry(safeKey, url)
            editingEntries[safeKey] = entry
        } else if (entry!!.currentEditor != null) {
            return null // Another edit is in progress.
        }
        val editor = Editor(entry)
        entry.currentEditor = editor
        return editor
    }

    /**
     * Does nothing while the key is being edited. For an idle or unknown key, it builds an Entry
     * only to locate and delete the clean file.
     */
    @Synchronized
    private fun remove(safeKey: String, url: T) {
        var entry: Entry? = editingEntries[safeKey]
        if (entry == null) {
            entry = newEntry(safeKey, url)
        } else if (entry.currentEditor != null) {
            return
        } else {
            editingEntries.remove(safeKey)
        }

        deleteIfExists(entry.cleanFile)
    }

    @Synchronized
    override fun clear() {
        try {
            // Copied because each abort goes through completeEdit, which removes entries from the
            // map during the loop.
            val entries = ArrayList(editingEntries.values)
            for (e in entries) {
                // Aborting deletes each open edit's dirty file before the directory is removed.
                e.currentEditor?.abort()
            }
            directory.deleteRecursively()
        } catch (e: IOException) {
        }
    }

    override fun delete(key: Key) {
        try {
            val url = getUrl(key)
            if (url != null) {
                val safeKey = keyGenerator.getSafeKey(key)
                remove(safeKey, url)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the clean file only when it exists as a regular file; any exception yields null.
     */
    override fun get(key: Key): File? {
        return try {
            val url = getUrl(key)
            if (url != null) {
                val safeKey = keyGenerator.getSafeKey(key)
                val entry = newEntry(safeKey, url)
                val cacheFile = entry.cleanFile
                if (cacheFile.isFile) cacheFile else null
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 保证key不会并发的写入失败文件导致副本的key不对
     */

    override fun put(key: Key, writer: DiskCache.Writer) {
        getUrl(key)?.let { url ->
            val safeKey = keyGenerator.getSafeKey(key)
            // Serializes puts for the same safe key across threads.
            writeLocker.acquire(safeKey)
            try {
                // A null editor means another editor still owns this entry; the exception is
                // reported and then swallowed by the outer catch.
                val editor = edit(safeKey, url) ?: throw IllegalStateException("Had two simultaneous puts for: $url").also {
                    ELog.report(TAG, it)
                }
                try {
                    // A false result leaves the edit uncommitted, so the finally block deletes the
                    // dirty file.
                    if (writer.write(editor.file)) {
                        editor.commit()
                    }
                } finally {
                    // A no-op after a successful commit; otherwise it discards a partial file from
                    // a failed or throwing write.
                    editor.abortUnlessCommitted()
                }
            } catch (e: Exception) {
            } finally {
                // Released in finally so the lock is freed on every path, including swallowed
                // exceptions.
                writeLocker.release(safeKey)
            }
        }
    }

    /**
     * Returning null makes get, put and delete skip the key entirely.
     */
    abstract fun getUrl(key: Key): T?

    abstract inner class Entry(val safeKey: String) {

        /** The ongoing edit or null if this entry is not being edited.  */
        internal var currentEditor: Editor? = null

        /** A file that contains a valid response when the cache operation is complete.  */
        abstract val cleanFile: File
            get

        /**
         * A file that is passed to the DiskCacheWriter
         * while the cache entry is being written
         */
        abstract val dirtyFile: File
            get
    }

    /**
     * One write session on an entry, valid only while it is that entry's currentEditor.
     */
    inner class Editor(val entry: Entry) {
        private var committed: Boolean = false

        fun commit() {
            completeEdit(this, true)
            // Set only after completeEdit returns, so if the rename step throws,
            // abortUnlessCommitted still cleans up.
            committed = true
        }

        fun abort() {
            completeEdit(this, false)
        }

        fun abortUnlessCommitted() {
            if (!committed) {
                try {
                    abort()
                } catch (ignored: IOException) {
                    // The apply failed, but we just did our best. No request can be made to try again so let
                    // that error propagate if the problem was something other than disk corruption/full.
                }

            }
        }

        val file: File
            get() {
                // An editor that no longer owns its entry may not hand out the dirty file.
                if (entry.currentEditor != this) {
                    throw IllegalStateException()
                }
                return entry.dirtyFile.also { dirty ->
                    val parent = dirty.parentFile
                    // 确保父目录存在
                    parent?.mkdirs()
                }
            }
    }

    /**
     * Called both for real edits and just to compute file paths in get and remove.
     */
    protected abstract fun newEntry(safeKey: String, url: T): Entry
}
