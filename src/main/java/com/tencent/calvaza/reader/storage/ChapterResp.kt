/*
 * Persists a downloaded chapter response to disk and restores it as a retrofit Response.
 * writeDataToDisk stores a magic number, the chapter uid list, an optional decryption key, and the
 * body with its length. readDataFormDisk reads the same fields back in that order and replaces
 * chapterUids with the list from the file. Both find the file through canonicalPath, which depends
 * on the current chapterUids, so the list must be set before either call. The key comes from an
 * encrypted response header, decrypted with an AES key and IV built from the logged-in account's
 * vid.
 */
package com.tencent.calvaza.reader.storage

import android.system.Os
import android.util.Log
import com.tencent.moai.downloader.algorithm.Hash
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonexception.ChapterFileException
import com.tencent.calvaza.book.exception.UnzipEPUBException
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.cryption.Cryption
import okio.Buffer
import okio.BufferedSource
import okio.Okio
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import moai.core.utilities.string.StringExtention
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Response

class ChapterResp(var bookId: String, var chapterUids: MutableList<Int>) {

    @Throws(IOException::class)
    fun readDataFormDisk(): kotlin.Pair<Response<ResponseBody>, ByteArray?> {
        if (chapterUids.isEmpty()) {
            throw RuntimeException("read chapter without chapterUids")
        }
        // The path is taken from the uids as given, before the list is replaced below.
        val file = File(canonicalPath)
        if (!file.exists()) {
            throw RuntimeException("chapter file not exist")
        }
        val bis = Okio.buffer(Okio.source(file))
        val magicNumber = bis.readInt()
        // Rejects files not written with the same MAGIC_NUMBER before any other field is trusted.
        if (magicNumber != MAGIC_NUMBER) {
            throw ChapterFileException("magic number not correct")
        }
        var decryptKey: ByteArray? = null
        try {
            val size: Int = bis.readInt()
            chapterUids.clear()
            for (i in 0 until size) {
                chapterUids.add(bis.readInt())
            }
            val decryptKeyLen: Int = bis.readInt()
            decryptKey = if (decryptKeyLen > 0) {
                bis.readByteArray(decryptKeyLen.toLong())
            } else {
                null
            }
            // The body length is stored as a long right before the body bytes. The result is a
            // successful Response with no media type, paired with the key, which is null when the
            // stored key length was zero or less.
            val bytes = bis.readByteArray(bis.readLong())
            bis.close()
            return Pair(Response.success(ResponseBody.create(null, bytes)), decryptKey)
        } catch (e: Exception) {
            // Any read failure after the magic check, such as a truncated file, surfaces as
            // ChapterFileException.
            throw ChapterFileException(e.message)
        }
    }

    fun writeDataToDisk(
            resp: Response<ResponseBody>
    ) {
        if (chapterUids.isEmpty()) {
            throw RuntimeException("download chapter without chapterUids")
        }
        val file = File(canonicalPath)
        if (file.exists()) {
            file.delete()
        }
        val bos = Okio.buffer(Okio.sink(FileOutputStream(file)))
        bos.writeInt(MAGIC_NUMBER)
        bos.writeInt(chapterUids.size)
        for (chapterUid in chapterUids) {
            bos.writeInt(chapterUid)
        }
        val decryptKey = aesDecryptKey(resp.headers())
        // Writes 0 as the key length when no key header was present; the reader turns this back
        // into a null key.
        bos.writeInt(decryptKey?.size ?: 0)
        if (decryptKey != null) {
            bos.write(decryptKey)
        }
        val responseBody: ResponseBody = resp.body()!!
        val source: BufferedSource = responseBody.source()
        // Requesting Long.MAX_VALUE bytes makes the source read until the body ends, so the whole
        // body sits in its buffer.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer: Buffer = source.buffer()
        val contentLength: Long = responseBody.contentLength()
        // When the server gave no content length (-1), the buffered size is stored instead.
        bos.writeLong(if (contentLength == -1L) buffer.size() else contentLength)
        bos.writeAll(buffer)
        resp.body()!!.close()
        bos.flush()
        bos.close()
        // A multi-chapter download is stored once at the combined path, and each chapter's own
        // download path becomes a symbolic link to it.
        if (chapterUids.size > 1) {
            val canonicalPath: String = canonicalPath
            for (chapterUid in chapterUids) {
                Os.symlink(canonicalPath, PathStorage.getDownloadPath(bookId, chapterUid))
            }
        }
    }

    private fun logHeader(headers: Headers) {
        val infoBuilder = StringBuilder("AllHeaders:")
        infoBuilder.append("\n")
        for (name in headers.names()) {
            infoBuilder.append("name:").append(name).append(", val:")
            infoBuilder.append(headers.get(name))
            infoBuilder.append("\n")
        }
        WRLog.log(Log.DEBUG, TAG, "aesDecryptKey logHeader:" + infoBuilder.toString())
    }

    private fun aesDecryptKey(headers: Headers): ByteArray? {
        var result: String? = null

        for (name in headers.names()) {
            // Names are trimmed and lowercased before comparing, so any casing matches; the first
            // match wins.
            if (name.trim { it <= ' ' }.lowercase() == ENCRYPT_KEY) {
                result = headers.get(name)
                break
            }
        }
        if (result == null) {
            // Without the header, all headers are logged and the chapter is stored with no key.
            logHeader(headers)
            return null
        }
        val vid = AccountManager.instance.getCurrentLoginAccount()!!.vid
        val kuid: ByteArray

        val bos = ByteArrayOutputStream(KEY_SIZE_AES_256)
        try {
            // Repeats the vid bytes until at least 32 bytes exist. A 5-byte vid gives seven
            // copies, 35 bytes. Bytes 0–15 become the AES key and bytes 16–31 the IV; the rest are
            // unused.
            while (bos.size() < KEY_SIZE_AES_256) {
                bos.write(vid.toByteArray())
            }
            kuid = bos.toByteArray()
        } catch (e: IOException) {
            throw UnzipEPUBException(1, e)
        }

        val AESKey = ByteArray(KEY_SIZE_AES_128)
        val AESIV = ByteArray(KEY_SIZE_AES_128)
        System.arraycopy(kuid, 0, AESKey, 0, AESKey.size)
        System.arraycopy(kuid, AESKey.size, AESIV, 0, AESIV.size)
        val `in` = ByteBuffer.wrap(StringExtention.decode(result))
         val out = ByteBuffer.allocate(1024)
        try {
            Cryption.AESDecrypt(AESKey, AESIV, `in`, out)
            val ret = ByteArray(out.limit())
            System.arraycopy(out.array(), out.position(), ret, 0, out.limit())
            WRLog.log(Log.INFO, TAG, "decryptKeyLen:" + ret.size)
            return ret
        } catch (E: Exception) {
            E.printStackTrace()
            WRLog.log(Log.ERROR, TAG, "", E)
            throw UnzipEPUBException(1, E)
        }
    }

    val canonicalPath: String
        get() {
            // One uid maps to that chapter's own download path. Any other count uses the path
            // PathStorage builds from the whole list.
            if (chapterUids.size == 1) {
                return PathStorage.getDownloadPath(bookId, chapterUids[0])
            }
            return PathStorage.getDownloadPath(bookId, chapterUids)
        }

    companion object {
        var MAGIC_NUMBER: Int = Hash.hashInt("ChapterResp")
        private const val TAG: String = "ChapterResp"
        private const val ENCRYPT_KEY = "encryptkey"
        private const val KEY_SIZE_AES_256: Int = 32
        private const val KEY_SIZE_AES_128: Int = 16
    }
}
