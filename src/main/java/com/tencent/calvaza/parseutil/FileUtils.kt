/*
 * Collects file and content-uri helpers: streaming MD5 and SHA-256 digests as hex text, bitmap
 * decoding and bounds-only option probing, recursive zipping of a directory, MIME type checks and
 * deletions that log instead of throwing. Uri helpers open streams through the context's content
 * resolver, and File helpers go through bufferedInputSteam. Both then feed the shared
 * InputStream.decodeBitmap, which closes the stream it reads. The argument forms at the end
 * forward to the extensions under JvmName names, so Java sees distinct signatures.
 */
package com.tencent.calvaza.parseutil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.net.Uri
import android.util.Log
import com.google.common.io.Closeables
import com.tencent.calvaza.easylog.ELog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import moai.core.utilities.string.Hex

object FileUtils {
    private val TAG = "FileUtils"

    /**
     * True only for a regular file holding at least one byte, so an existing empty file or a
     * directory counts as absent.
     */
    fun File.actualExists(): Boolean = exists() && isFile && length() > 0

    /**
     * A null stream from the resolver becomes an IOException, so callers always get a stream,
     * which they own and must close.
     */
    fun Uri.bufferedInputStream(context: Context): BufferedInputStream = BufferedInputStream(
        context.contentResolver.openInputStream(this)
            ?: throw IOException("failed to open input steam"),
    )

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun File.calMd5(): String {
        val digest = MessageDigest.getInstance("MD5")
        inputStream().use { inputStream ->
            val buf = ByteArray(8 * 1024)
            // The read returns -1 at end of stream, and each pass hashes only the bytes actually
            // read; a 10,000-byte file goes 8192, then 1808, then -1.
            var bytesWritten: Int = inputStream.read(buf)
            while (bytesWritten >= 0) {
                digest.update(buf, 0, bytesWritten)
                bytesWritten = inputStream.read(buf)
            }
        }
        // The 16-byte MD5 digest becomes 32 hex characters.
        return String(Hex.encodeHex(digest.digest()))
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun Uri.calMd5(context: Context): String {
        val digest = MessageDigest.getInstance("MD5")
        context.contentResolver.openInputStream(this).use { inputStream ->
            val buf = ByteArray(8 * 1024)
            // When the resolver returns null, the loop never runs and the result is the MD5 of
            // empty input rather than an error.
            var bytesWritten: Int = inputStream?.read(buf) ?: -1
            while (bytesWritten >= 0) {
                digest.update(buf, 0, bytesWritten)
                bytesWritten = inputStream?.read(buf) ?: -1
            }
        }
        return String(Hex.encodeHex(digest.digest()))
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun calSha256(file: File): String = file.calSha256()

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    @JvmName("calSha256OfReceiver")
    fun File.calSha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        inputStream().use { inputStream ->
            val buf = ByteArray(8 * 1024)
            var bytesWritten: Int = inputStream.read(buf)
            while (bytesWritten >= 0) {
                digest.update(buf, 0, bytesWritten)
                bytesWritten = inputStream.read(buf)
            }
        }
        // The 32-byte SHA-256 digest becomes 64 hex characters.
        return String(Hex.encodeHex(digest.digest()))
    }

    fun InputStream.decodeBitmap(options: Options? = null): Bitmap? =
        use { inputStream -> BitmapFactory.decodeStream(inputStream, null, options) }

    @Throws(FileNotFoundException::class)
    fun File.decodeBitmap(options: Options? = null): Bitmap? =
        bufferedInputSteam().decodeBitmap(options)

    fun InputStream.decodeBitmapOptions(): Options = use { inputStream ->
        Options().apply {
            // With bounds-only decoding, decodeStream fills outWidth, outHeight and outMimeType
            // without allocating pixels, and the returned value is discarded.
            inJustDecodeBounds = true
            inputStream.decodeBitmap(this)
        }
    }

    @Throws(FileNotFoundException::class)
    fun File.decodeBitmapOptions(): Options =
        bufferedInputSteam().decodeBitmapOptions()

    /**
     * Each Uri call opens a fresh stream, so probing options and then decoding reads the content
     * twice.
     */
    fun Uri.decodeBitmap(context: Context, options: Options? = null): Bitmap? =
        bufferedInputStream(context).decodeBitmap(options)

    fun Uri.decodeBitmapOptions(context: Context): Options =
        bufferedInputStream(context).decodeBitmapOptions()

    @Throws(IOException::class)
    fun zipFolder(scrFile: String, descFile: String?) {
        var zipOut: ZipOutputStream? = null
        try {
            // FileOutputStream creates descFile or truncates an existing one.
            zipOut = ZipOutputStream(FileOutputStream(descFile))
            val file = File(scrFile)
            zipFiles(scrFile, file, zipOut)
        } finally {
            if (zipOut != null) {
                try {
                    // finish writes the zip's central directory, and the inner finally still
                    // closes the stream if finish throws.
                    zipOut.finish()
                } finally {
                    zipOut.close()
                }
            }
        }
    }

    /**
     * 递归压缩方法
     */
    @Throws(IOException::class)
    private fun zipFiles(srcRootDir: String, file: File, zipOut: ZipOutputStream?) {
        if (zipOut == null) {
            return
        }
        if (file.isFile) {
            // The entry name is made by textually removing "srcRootDir/", e.g. root "/data/x" and
            // file "/data/x/a/b.txt" give "a/b.txt", so srcRootDir must match the absolute path
            // prefix.
            val zipEntry = ZipEntry(file.absolutePath.replace("$srcRootDir${File.separator}", ""))
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(file)
                zipOut.putNextEntry(zipEntry)
                var len: Int
                val buffer = ByteArray(1024 * 4)
                // The condition assigns len and then tests it against -1.
                while (inputStream.read(buffer).also { len = it } != -1) {
                    zipOut.write(buffer, 0, len)
                }
                zipOut.closeEntry()
            } finally {
                Closeables.closeQuietly(inputStream)
            }
        } else {
            // listFiles returns null for a non-directory or on I/O failure, and then nothing is
            // added; empty directories produce no entries.
            val fileList = file.listFiles() ?: return
            for (fList in fileList) {
                zipFiles(srcRootDir, fList, zipOut)
            }
        }
    }

    @Throws(FileNotFoundException::class)
    fun File.bufferedInputSteam(): BufferedInputStream =
        BufferedInputStream(inputStream())

    /**
     * The comparison ignores case, and a null mimeType gives false.
     */
    fun isJpgMimeType(mimeType: String?): Boolean = "image/jpeg".equals(mimeType, true)

    fun isGifMimeType(mimeType: String?): Boolean = "image/gif".equals(mimeType, true)

    fun isHeifMimeType(mimeType: String?): Boolean = "image/heif".equals(mimeType, true)

    fun File.safeDel() {
        runCatching {
            // The false result of delete is ignored; only thrown exceptions are logged.
            delete()
        }.onFailure {
            ELog.log(Log.WARN, TAG, "safeDel: failed", it)
        }
    }

    fun File.safeDelOnExit() {
        try {
            // The deletion is only registered here and runs when the JVM exits normally.
            deleteOnExit()
        } catch (e: Exception) {
            ELog.log(Log.WARN, TAG, "safeDelOnExit: failed", e)
        }
    }

    // Argument forms of the extensions above, for callers that pass the file or uri explicitly.
    @JvmName("decodeBitmapOptionsOf")
    fun decodeBitmapOptions(file: File): Options = file.decodeBitmapOptions()

    @JvmName("decodeBitmapOptionsOf")
    fun decodeBitmapOptions(uri: Uri, context: Context): Options = uri.decodeBitmapOptions(context)

    @JvmName("calMd5Of")
    fun calMd5(file: File): String = file.calMd5()

    @JvmName("calMd5Of")
    fun calMd5(uri: Uri, context: Context): String = uri.calMd5(context)

    @JvmName("bufferedInputStreamOf")
    fun bufferedInputStream(uri: Uri, context: Context): BufferedInputStream = uri.bufferedInputStream(context)
}
