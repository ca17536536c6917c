package com.tencent.calvaza.book.storage

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.cache.DiskCache
import com.tencent.moai.diamond.network.NetworkLoader
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.imgloader.diskcache.CacheKeyUtil
import com.tencent.calvaza.imgloader.diskcache.WRBookImageDiskCache
import com.tencent.calvaza.imgloader.glide.BookImageUrl
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import java.io.File

object BookImageDiskCache : WRBookImageDiskCache<BookImageUrl>() {

    @JvmStatic
    fun getInstance(): BookImageDiskCache = this

    /**
     * The cached file of a book image fetched through the network loader, or null. It is the same
     * file Glide uses for that URL under that book, so either loader finds what the other stored.
     */
    fun get(url: com.tencent.calvaza.book.storage.BookImageUrl): File? = get(glideUrlOf(url))

    /**
     * Stores a book image fetched through the network loader where [get] finds it.
     */
    fun put(url: com.tencent.calvaza.book.storage.BookImageUrl, writer: NetworkLoader.NetworkWriter) {
        put(glideUrlOf(url), DiskCache.Writer { file -> writer.write(file) })
    }

    private fun glideUrlOf(url: com.tencent.calvaza.book.storage.BookImageUrl): BookImageUrl =
        BookImageUrl(url.toStringUrl(), url.bookId, Options())

    /**
     * Resolved once, on first use, from the account logged in at that moment; as a lazy property
     * of an object, it does not follow later account switches.
     */
    private val mDirectory: File by lazy {
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(currentLoginAccountVid)
        File(accountDBPath, "books")
    }

    override val directory: File
        get() = mDirectory

    override fun getUrl(key: Key): BookImageUrl? {

        val sourceKey = CacheKeyUtil.getSourceKey(key)
        val url = if (sourceKey is BookImageUrl) {
            sourceKey
        } else {
            null
        }
        // Keys from other sources are reported and yield null instead of throwing.
        if (url == null) {
            WRCrashReport.reportToRDM("cache key is not BookImageUrl:$key")
        }

        return url
    }

    override fun newEntry(safeKey: String, url: BookImageUrl): Entry {
        return object : Entry(safeKey) {
            private val mCleanFile: File

            private val mDirtyFile: File

            init {
                // Files live under <books>/<bookId>/<safeKey>, the dirty one with a ".tmp" suffix
                val sb = StringBuilder(url.bookId)
                sb.append(File.separatorChar).append(safeKey)
                mCleanFile = File(mDirectory, sb.toString())
                // append mutates the builder, so the clean path must be built before ".tmp" is
                // added.
                mDirtyFile = File(mDirectory, sb.append(".tmp").toString())
            }

            override val cleanFile: File = mCleanFile

            override val dirtyFile: File = mDirtyFile
        }
    }
}
