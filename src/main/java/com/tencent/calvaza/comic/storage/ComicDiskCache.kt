/*
 * Stores comic page images as files under a comics folder in the database directory of the account
 * logged in when the cache is created, laid out as bookId/chapterUid/safeKey. A put reserves an
 * Entry through edit, lets the writer fill that entry's .tmp dirty file, and then completeEdit
 * either renames it to the clean file or deletes it. Lookups build a fresh Entry only to work out
 * the path and check whether the clean file exists. The synchronized methods and the per-key write
 * locker keep two writes to one key from overlapping, and a single lazily built instance is
 * shared.
 */
package com.tencent.calvaza.comic.storage

import com.tencent.moai.diamond.util.cache.DiskCache
import com.tencent.moai.diamond.util.cache.DiskCacheWriteLocker
import com.tencent.moai.diamond.util.cache.Key
import com.tencent.moai.diamond.util.cache.SafeKeyGenerator
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap

class ComicDiskCache private constructor() : DiskCache {

    /**
     * Fixed once in init, and the instance is a lazy singleton, so the folder stays the one for
     * the account logged in on first access.
     */
    private val directory : File

    init {
        val dbPath = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid)
        directory = File(dbPath, "comics")
    }

    private val writeLocker = DiskCacheWriteLocker()
    /**
     * Access-ordered map keyed by the safe key; edit adds an entry and completeEdit removes it, so
     * it holds only entries whose edit has not yet finished.
     */
    private val editingEntries = LinkedHashMap<String, Entry>(0, 0.75f, true)
    private val keyGenerator = SafeKeyGenerator()

    @Throws(IOException::class)
    private fun trimToSize() {
    }

    @Synchronized
    @Throws(IOException::class)
    private operator fun get(url: ComicPageUrl): File? {
        val key = keyGenerator.getSafeKey(url)
        // This Entry is not put in editingEntries, so a read neither registers an edit nor waits
        // for one; a page still being written has only its .tmp file and reads as a miss.
        val entry = Entry(key, url)
        return if (!entry.getCleanFile().exists()) {
            null
        } else {
            entry.getCleanFile()
        }
    }

    override fun get(key: Key): File? {
        // Any Key that is not a ComicPageUrl throws ClassCastException here, while IO failures
        // below are turned into a cache miss (null).
        val url = key as ComicPageUrl
        try {
            return get(url)
        } catch (ignored: IOException) {
        }

        return null
    }

    override fun put(key: Key, writer: DiskCache.Writer) {
        // Puts on the same key wait here for each other, before edit makes its own in-progress
        // check.
        writeLocker.acquire(key)
        try {
            val editor = edit(key as ComicPageUrl)
                    ?: throw IllegalStateException("Had two simultaneous puts for: $key")
            try {
                val file = editor.getFile()
                // If the writer returns false there is no commit, and the finally block below
                // deletes the partial .tmp file.
                if (writer.write(file)) {
                    editor.commit()
                }
            } finally {
                // This runs even when the writer throws, so the entry is always taken out of
                // editingEntries and the key is free for the next put.
                editor.abortUnlessCommitted()
            }
        } catch (ignored: IOException) {
        } finally {
            writeLocker.release(key)
        }

    }

    @Throws(IOException::class)
    fun remove(url: ComicPageUrl): Boolean {
        val key = keyGenerator.getSafeKey(url)
        return remove(key)
    }

    override fun delete(key: Key) {
        try {
            remove(key as ComicPageUrl)
        } catch (ignored: IOException) {
        }

    }

    fun reset() {
    }

    override fun size(): Long {
        return 0
    }

    @Throws(IOException::class)
    fun delete() {
        close()
        // Open edits are aborted first so their .tmp files are gone, then everything under
        // directory is deleted while the directory itself stays.
        deleteContents(directory)
    }

    override fun clear() {
        try {
            delete()
        } catch (ignored: IOException) {
        }

    }

    @Synchronized
    @Throws(IOException::class)
    fun remove(key: String): Boolean {
        val entry = editingEntries[key]
        // Returns false for a key with no entry in the map, or one held by an editor, so a file
        // that is still being written is never deleted.
        if (entry == null || entry.getCurrentEditor() != null) {
            return false
        }
        val file = entry.getCleanFile()
        // A clean file that is already missing still counts as removed; only a failed delete of an
        // existing file throws.
        if (file.exists() && !file.delete()) {
            throw IOException("failed to delete $file")
        }
        editingEntries.remove(key)
        return true
    }

    @Synchronized
    @Throws(IOException::class)
    fun close() {
        // Copying for safe concurrent iteration.
        for (entry in ArrayList(editingEntries.values)) {
            val currentEditor = entry.getCurrentEditor()
            if (currentEditor != null) {
                // abort goes through completeEdit, which deletes the entry's .tmp file and removes
                // the entry from the map.
                currentEditor.abort()
            }
        }
        trimToSize()
    }

    @Synchronized
    @Throws(IOException::class)
    private fun edit(url: ComicPageUrl): Editor? {
        val key = keyGenerator.getSafeKey(url)
        var entry = editingEntries[key]
        if (entry == null) {
            entry = Entry(key, url)
            editingEntries[key] = entry
        } else if (entry.getCurrentEditor() != null) {
            return null // Another edit is in progress.
        }
        val editor = Editor(entry)
        entry.setCurrentEditor(editor)
        return editor
    }

    @Synchronized
    @Throws(IOException::class)
    private fun completeEdit(editor: Editor, success: Boolean) {
        val entry = editor.getEntry()
        // Only the editor registered on the entry may finish it.
        if (entry.getCurrentEditor() != editor) {
            throw IllegalStateException()
        }
        val dirty = entry.getDirtyFile()
        if (success) {
            // A successful edit that never created the dirty file leaves any existing clean file
            // as it was.
            if (dirty.exists()) {
                dirty.renameTo(entry.getCleanFile())
            }
        } else {
            deleteIfExists(dirty)
        }
        // Removing the entry frees the key for the next edit; currentEditor is left set, but this
        // Entry object is not used again.
        editingEntries.remove(entry.key)
    }

    /**
     * Gives one writer the dirty file of its entry and ends the edit through commit or abort;
     * committed lets abortUnlessCommitted skip an edit that was already committed.
     */
    private inner class Editor(private val entry: Entry) {

        private var committed: Boolean = false

        fun getEntry(): Entry {
            return entry
        }

        @Throws(IOException::class)
        fun getFile(): File {
            synchronized(this) {
                if (entry.getCurrentEditor() != this) {
                    throw IllegalStateException()
                }
                val dirty = entry.getDirtyFile()
                // Creates the bookId/chapterUid folders the first time a page of that chapter is
                // written.
                if (!dirty.getParentFile().exists()) {
                    dirty.getParentFile().mkdirs()
                }
                return dirty
            }
        }

        /**
         * Commits this edit so it is visible to readers.
         */
        @Throws(IOException::class)
        fun commit() {
            completeEdit(this, true)
            // Set only after completeEdit returns, so if it throws, abortUnlessCommitted can still
            // abort.
            committed = true
        }

        /**
         * Aborts this edit. This releases the edit lock so another edit may be started on the same
         * key.
         */
        @Throws(IOException::class)
        fun abort() {
            completeEdit(this, false)
        }

        fun abortUnlessCommitted() {
            if (!committed) {
                try {
                    abort()
                } catch (ignored: IOException) {
                }

            }
        }
    }

    private inner class Entry(val key: String, url: ComicPageUrl) {
        private var currentEditor: Editor? = null
        private var cleanFile: File
        private var dirtyFile: File

        fun getCleanFile(): File {
            return cleanFile
        }

        internal fun setCleanFile(cleanFile: File) {
            this.cleanFile = cleanFile
        }

        fun getDirtyFile(): File {
            return dirtyFile
        }

        internal fun setDirtyFile(dirtyFile: File) {
            this.dirtyFile = dirtyFile
        }

        fun getCurrentEditor(): Editor? {
            return currentEditor
        }

        fun setCurrentEditor(currentEditor: Editor?) {
            this.currentEditor = currentEditor
        }

        /**
         * For bookId b1, chapterUid 7 and safe key k, this gives comics/b1/7/k as the clean file
         * and comics/b1/7/k.tmp as the dirty file.
         */
        init {
            val builder = StringBuilder(url.bookId)
            builder.append(File.separatorChar).append(url.chapterUid).append(File.separatorChar).append(key)
            val truncateTo = builder.length
            cleanFile = File(directory, builder.toString())
            builder.append(".tmp")
            dirtyFile = File(directory, builder.toString())
            builder.setLength(truncateTo)
        }
    }

    companion object {
        private val TAG = ComicDiskCache::class.java.simpleName

        @JvmStatic fun getInstance() = instance
        /**
         * The lazy delegate creates the cache on first access, and by default it does so under a
         * lock, so only one instance is ever built.
         */
        @get:JvmName("lazyInstance") val instance: ComicDiskCache by lazy { ComicDiskCache() }

        @Throws(IOException::class)
        private fun deleteIfExists(file: File) {
            if (file.exists() && !file.delete()) {
                throw IOException()
            }
        }

        @Throws(IOException::class)
        internal fun deleteContents(dir: File) {
            // A directory that does not exist or cannot be listed gives null from listFiles, which
            // becomes an IOException; clear ignores it.
            val files = dir.listFiles() ?: throw IOException("not a readable directory: $dir")
            for (file in files) {
                if (file.isDirectory()) {
                    // Children are deleted first so that the directory is empty when it is
                    // deleted.
                    deleteContents(file)
                }
                if (!file.delete()) {
                    throw IOException("failed to delete file: $file")
                }
            }
        }
    }
}
