/*
 * Stores a downloaded chapter archive on disk in a fixed binary layout and reads it back.
 * writeDataToDisk builds a decryption key from a response header and the logged-in account. It
 * then writes the magic number, chapter uids, key and zip bytes to a temp file and renames that
 * file into place. readDataFormDisk parses the same fields in the same order, and checkZipCorrupt
 * deletes a truncated file and throws ZipCorruptException so a caller can retry. Both paths locate
 * the file through canonicalPath, built from bookId and chapterUids.
 */
package com.tencent.calvaza.bookdownloadservice.model

import android.system.ErrnoException
import java.util.Locale
import android.system.Os
import android.util.Log

import com.tencent.moai.downloader.algorithm.Hash
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.commonexception.ChapterFileException
import com.tencent.calvaza.commonexception.UnzipEPUBException
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.cryption.Cryption

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import moai.core.utilities.string.StringExtention
import moai.io.Files

import okhttp3.Headers
import okhttp3.ResponseBody

import okio.Okio

import retrofit2.Response

class ChapterResp(var bookId: String, chapterUids: List<Int>) {

    // A copy: readDataFormDisk refills it with the uids stored in the file.
    var chapterUids: MutableList<Int> = chapterUids.toMutableList()

    /**
     * Finds the header whose trimmed, lowercased name equals ENCRYPT_KEY, so " EncryptKey" also
     * matches. It decrypts the decoded header value with AES, using a key and IV taken from the
     * account vid, and returns the result. With no such header it logs every header and returns
     * null, which writeDataToDisk stores as key size 0.
     */
    private fun aesDecryptKey(headers: Headers): ByteArray? {
        var decryptKey : String? = null
        headers.names().firstOrNull {
            if (it.trim { it <= ' ' }.lowercase(Locale.getDefault()) == ENCRYPT_KEY) {
                decryptKey = headers[it]
                return@firstOrNull true
            }
            false
        }
        decryptKey?.apply {
            val account = AccountManager.getInstance().currentLoginAccount!!
            val keyOriginal = account.vid
            val outputStream = ByteArrayOutputStream(KEY_SIZE_AES_256)
            // Repeats the vid bytes until at least 32 exist: an 8-byte vid is written 4 times,
            // while a 10-byte vid is also written 4 times, giving 40 bytes of which only the first
            // 32 are used.
            while (outputStream.size() < KEY_SIZE_AES_256) {
                try {
                    outputStream.write(keyOriginal.toByteArray())
                } catch (e: IOException) {
                    throw UnzipEPUBException(1, e)
                }

            }
            val bytesOriginal = outputStream.toByteArray()
            val keyBytes = ByteArray(KEY_SIZE_AES_128)
            val ivBytes = ByteArray(KEY_SIZE_AES_128)
            // Bytes 0-15 become the AES key and bytes 16-31 the IV.
            System.arraycopy(bytesOriginal, 0, keyBytes, 0, KEY_SIZE_AES_128)
            System.arraycopy(bytesOriginal, KEY_SIZE_AES_128, ivBytes, 0, KEY_SIZE_AES_128)
            val keyToDecod = ByteBuffer.wrap(StringExtention.decode(this))
            val decodeKeyBytes = ByteBuffer.allocate(1024)
            try {
                Cryption.AESDecrypt(keyBytes, ivBytes, keyToDecod, decodeKeyBytes)
                val decodeKeyBytesBackBytes = ByteArray(decodeKeyBytes.limit())
                System.arraycopy(decodeKeyBytes.array(), decodeKeyBytes.position(), decodeKeyBytesBackBytes, 0, decodeKeyBytes.limit())
                WRLog.log(Log.INFO, TAG, "decryptKeyLen:" + decodeKeyBytesBackBytes.size)
                return decodeKeyBytesBackBytes
            } catch (e: Exception) {
                e.printStackTrace()
                WRLog.log(Log.ERROR, TAG, "", e)
                // Any decryption failure aborts the whole write as UnzipEPUBException with code 1.
                throw UnzipEPUBException(1, e)
            }

        }

        logHeader(headers)
        return null
    }

    private fun logHeader(headers: Headers) {
        val builder = StringBuilder()
        builder.append("AllHeaders:").append("\n")
        headers.names().forEach {
            builder.append("name:").append(it).append(", val:").append(headers[it]).append("\n")
        }
        WRLog.log(Log.DEBUG, TAG, "aesDecryptKey logHeader:$builder")
    }

    /**
     * Treats the file as truncated when its length is at least 1 but below serverLength. With
     * serverLength 1000, a length of 600 deletes the file and throws, while 0 (a missing file) or
     * 1000 passes. Any other error is only logged.
     */
    fun checkZipCorrupt(serverLength: Long) {
        try {
            val local = File(canonicalPath)
            var isCorrupt = false
            val localLen = local.length()
            if (localLen in 1 until serverLength) {
                isCorrupt = true
            }
            WRLog.log(Log.INFO, TAG, "serverLength:$serverLength localLength:$localLen")
            if (isCorrupt) throw ZipCorruptException()

        } catch (e: ZipCorruptException) {
            Files.deleteQuietly(File(canonicalPath))
            throw e
        } catch (e: Exception) {
            WRLog.log(Log.INFO, TAG, "checkZipCorrupt error", e)
        }
    }

    /**
     * One uid maps to its own path, and several uids map to a combined path that writeDataToDisk
     * then symlinks from each single-uid path.
     */
    val canonicalPath: String
        get() {
            return if (chapterUids.size == 1)
                PathStorage.getDownloadPath(bookId, chapterUids[0])
            else
                PathStorage.getDownloadPath(bookId, chapterUids)
        }

    /**
     * Reads the layout in the order writeDataToDisk writes it: int magic, int uid count, that many
     * int uids, int key size, key bytes when the size is above 0, long zip size, then the zip
     * bytes. Returns the zip as a successful response together with the key, or null when no key
     * was stored.
     */
    @Throws(IOException::class)
    fun readDataFormDisk(): Pair<Response<ResponseBody>, ByteArray?> {
        if (chapterUids.isEmpty()) {
            throw RuntimeException("read chapter without chapterUids")
        }
        val filePath = canonicalPath
        val file = File(filePath)
        if (!file.exists()) {
            throw RuntimeException("chapter file not exist")
        }
        val bufferedSource = Okio.buffer(Okio.source(file))
        val magicNumber = bufferedSource.readInt()
        // A mismatch is thrown directly, while failures inside the try below are rethrown as
        // ChapterFileException carrying only the original message.
        if (magicNumber != MAGIC_NUMBER) {
            throw ChapterFileException("magic number not correct")
        }
        try {
            val chapterUidSize = bufferedSource.readInt()
            chapterUids.clear()
            (0..(chapterUidSize - 1)).forEach { chapterUids.add(bufferedSource.readInt()) }
            val decryptKeySize = bufferedSource.readInt()
            var decryptKey: ByteArray? = null
            if (decryptKeySize > 0) {
                decryptKey = bufferedSource.readByteArray(decryptKeySize.toLong())
            }
            val zipDataSize = bufferedSource.readLong()
            // Compares the whole file's length, header included, with the stored zip size before
            // the zip bytes are read.
            checkZipCorrupt(zipDataSize)
            val zipData = bufferedSource.readByteArray(zipDataSize)
            bufferedSource.close()
            val rawResp = Response.success(ResponseBody.create(null, zipData))
            return Pair(rawResp, decryptKey)
        } catch (e: Exception) {
            throw ChapterFileException(e.message)
        }
    }

    /**
     * Writes into a _tmp file and renames it over the target only after the sink is flushed and
     * closed; any leftover tmp file or old target is deleted first.
     */
    @Throws(IOException::class)
    fun writeDataToDisk(resp: Response<ResponseBody>) {
        if (chapterUids.isEmpty()) {
            throw RuntimeException("download chapter without chapterUids")
        }
        val filePath = canonicalPath
        val tmpFile = File("${filePath}_tmp")
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
        val targetFile = File(filePath)
        if (targetFile.exists()) {
            targetFile.delete()
        }
        val okioSink = Okio.sink(FileOutputStream(tmpFile))
        val bufferedSink = Okio.buffer(okioSink)
        bufferedSink.writeInt(MAGIC_NUMBER)
        bufferedSink.writeInt(chapterUids.size)
        chapterUids.forEach { bufferedSink.writeInt(it) }
        val decryptKey = aesDecryptKey(resp.headers())
        bufferedSink.writeInt(decryptKey?.size ?: 0)
        decryptKey?.let { bufferedSink.write(it) }
        val zipBody = resp.body()!!
        val bufferedSource = zipBody.source()
        // Buffers the entire body in memory so a size is known even when contentLength() returns
        // -1, in which case the buffered size is written instead.
        bufferedSource.request(Long.MAX_VALUE)
        val bufferZip = bufferedSource.buffer()
        val zipDataSize = zipBody.contentLength()
        bufferedSink.writeLong(if (zipDataSize == -1L) bufferZip.size() else zipDataSize)
        bufferedSink.writeAll(bufferZip)
        resp.body()!!.close()
        bufferedSink.flush()
        bufferedSink.close()
        // A failed rename is only logged, and the data then stays in the _tmp file.
        if (tmpFile.renameTo(targetFile)) {
            WRLog.log(Log.INFO, TAG, "rename tmp file success $targetFile")
        } else {
            WRLog.log(Log.WARN, TAG, "rename tmp file failed $targetFile")
        }
        if (chapterUids.size > 1) {
            //如果大于1 则建立软链接，否则会占用两份存储空间
            chapterUids.forEach {
                try {
                    // Links each per-uid path to the combined file. If that fails, for example
                    // because a file already exists there, the path is deleted and linking is
                    // tried once more, then only logged.
                    Os.symlink(filePath, PathStorage.getDownloadPath(bookId, it))
                } catch (e: ErrnoException) {
                    Files.deleteQuietly(File(PathStorage.getDownloadPath(bookId, it)))
                    try {
                        Os.symlink(filePath, PathStorage.getDownloadPath(bookId, it))
                    } catch (e: ErrnoException) {
                        WRLog.log(Log.ERROR, TAG, "symlink", e)
                    }
                }
            }
        }
    }

    /**
     * Thrown by checkZipCorrupt; RetryExceptionWithZipCore retries only on this type.
     */
    class ZipCorruptException : RuntimeException()

    companion object {
        private const val TAG = "ChapterResp"
        private const val KEY_SIZE_AES_256 = 32
        private const val KEY_SIZE_AES_128 = 16
        private const val ENCRYPT_KEY = "encryptkey"
        /**
         * First int of every chapter file, derived from the string "ChapterResp"; readDataFormDisk
         * rejects files that start with anything else.
         */
        var MAGIC_NUMBER = Hash.hashInt("ChapterResp")
    }
}
