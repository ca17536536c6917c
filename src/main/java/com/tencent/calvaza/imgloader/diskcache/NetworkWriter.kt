package com.tencent.calvaza.imgloader.diskcache

import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Glide disk-cache writer that copies a downloaded image stream into the cache entry's file,
 * through the caller's copy buffer (a fresh one when it is empty). The stream is read to its end
 * but not closed: the caller owns it. A failed copy removes the partial file and reports false,
 * so the cache drops the entry.
 */
class NetworkWriter(private val input: InputStream, buffer: ByteArray?) : DiskCache.Writer {
    private val buffer: ByteArray = if (buffer != null && buffer.isNotEmpty()) buffer else ByteArray(16 * 1024)

    override fun write(file: File): Boolean {
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        return try {
            FileOutputStream(file).use { out ->
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                }
            }
            true
        } catch (e: IOException) {
            file.delete()
            false
        }
    }
}
