/*
 * Decrypts bytes as they are read from a wrapped stream, keeping a key offset that tracks how many
 * bytes have been consumed so the native cipher sees each byte's stream position. The offset
 * starts at readOffset or 0 and moves forward on every read and skip.
 */
package calvaza.encrypt

import android.util.Base64
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

class GilbertVernamInputStream : FilterInputStream {

    private val salt: ByteArray
    private var keyOffset: Int

    @JvmOverloads
    constructor(inputStream: InputStream, salt: ByteArray, readOffset: Int = 0) : super(inputStream) {
        // Only this constructor checks the offset; the key-deriving one always starts at 0.
        if (readOffset < 0) {
            throw IllegalArgumentException("readOffset most not be negative")
        }
        this.salt = salt
        this.keyOffset = readOffset
    }

    constructor(inputStream: InputStream, vid: String, bookId: String, chapterUid: Int) : super(inputStream) {
        // The chapter number is passed as decimal text; a null key result leaves the empty key.
        this.salt = EncryptUtils.decryptKey(vid, bookId, chapterUid.toString()) ?: emptyKey
        this.keyOffset = 0
    }

    fun getSaltBase64String(): String =
        Base64.encodeToString(salt, 0)

    @Throws(IOException::class)
    override fun read(): Int {
        val byte = `in`.read()
        if (byte < 0) return byte
        // Masking with 0xFF returns the signed byte to 0..255, so a decrypted 0xFF is not read as
        // end of stream (-1); if decryption fails, the raw byte is returned.
        return EncryptUtils.decryptByte(byte.toByte(), salt, keyOffset++)?.toInt()?.and(0xFF) ?: byte
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        val skipped: Long = `in`.skip(n)
        if (skipped > 0) {
            // Skipped bytes still use up key positions, which keeps later bytes aligned.
            keyOffset += skipped.toInt()
        }
        return skipped
    }

    @Throws(IOException::class)
    override fun read(data: ByteArray?, off: Int, len: Int): Int {
        var read: Int = `in`.read(data, off, len)
        if (read > 0) {
            EncryptUtils.decryptData(data, off, len, salt, keyOffset)
            keyOffset += read
        }
        return read
    }
}
