/*
 * Encrypts bytes on their way to a wrapped stream, with a key offset that rises by one per byte
 * written so each byte's stream position reaches the native cipher.
 */
package calvaza.encrypt

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

class GilbertVernamOutputStream : FilterOutputStream {

    private val salt: ByteArray
    private var keyOffset: Int

    @JvmOverloads
    constructor(outputStream: OutputStream, salt: ByteArray, writeOffset: Int = 0) : super(outputStream) {
        if (writeOffset < 0) {
            throw IllegalArgumentException("writeOffset most not be negative")
        }
        this.salt = salt
        this.keyOffset = writeOffset
    }

    constructor(outputStream: OutputStream, vid: String, bookId: String, chapterUid: Int) : super(outputStream) {
        this.salt = EncryptUtils.encryptKey(vid, bookId, chapterUid.toString()) ?: emptyKey
        this.keyOffset = 0
    }

    @Throws(IOException::class)
    override fun write(byte: Int) {
        // If encryptByte fails, the plain byte is written; toInt may be negative, but write keeps
        // only the low 8 bits.
        out.write(EncryptUtils.encryptByte(byte.toByte(), salt, keyOffset++)?.toInt() ?: byte)
    }

    @Throws(IOException::class)
    override fun write(data: ByteArray?, off: Int, len: Int) {
        // Encrypts the caller's array in place before writing, so data holds ciphertext
        // afterwards, and the offset advances by len even if the native call failed.
        EncryptUtils.encryptData(data, off, len, salt, keyOffset)
        keyOffset += len
        out.write(data, off, len)
    }
}
