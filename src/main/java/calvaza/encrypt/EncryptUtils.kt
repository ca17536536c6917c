/*
 * Wraps a native library of byte and buffer ciphers, key derivation and a signature check behind
 * one object, which loads the library the first time it is used. Most public calls go through
 * callNativeTimed. It times the native call, logs and reports any call slower than its limit, and
 * turns any Throwable into a null result after logging and reporting it. decryptByte, the ranged
 * decryptData and decryptHeaderKey run checkSignature first; the encrypt paths, key derivation and
 * getSignatures do not. The stream classes in this package call the byte and buffer methods with a
 * key offset that keeps advancing.
 */
package calvaza.encrypt

import android.os.Build
import android.os.SystemClock
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.soloader.NativeSafeLoader

/**
 * A Kotlin object is initialized on first access, so the init block always runs before any
 * external function can be reached.
 */
object EncryptUtils {
    init {
        NativeSafeLoader.safeLoadLibrary(ModuleContext.app.context, "encrypt")
    }

    /**
     * Plain field with no synchronization, so callers on different threads may each run the native
     * check before one of them sets it.
     */
    private var signatureChecked = false

    // Stays unset until the native check passes, so a failed check is retried on the next call
    private fun checkSignature() {
        if (signatureChecked) return
        val result = try {
            val start = SystemClock.uptimeMillis()
            // Passes the device SDK level to the native side; this check allows 30 ms before
            // reporting, while every other call here allows 5.
            nativeCheckSignature(Build.VERSION.SDK_INT).also {
                (SystemClock.uptimeMillis() - start).also { cost ->
                    if (cost > 30) {
                        "call native method cost: $cost [checkSignature]".also { msg ->
                            ELog.log(5, "EncryptUtils", msg)
                            ELog.report(msg)
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            ELog.log(6, "EncryptUtils", "checkSignature", throwable)
            ELog.report("EncryptUtils call native method error: checkSignature", throwable)
            null
        }
        // A false native result and a thrown error both leave the flag false.
        signatureChecked = result ?: false
    }

    /**
     * msg is a lambda so the description, which formats sizes and offsets, is built only when a
     * call is slow or fails. Example: start 1000 ms, end 1007 ms gives cost 7, which exceeds a
     * limit of 5 and is logged and reported.
     */
    private fun <T> callNativeTimed(
        msg: () -> String,
        timeLimit: Int,
        nativeCall: () -> T
    ): T? =
        try {
            val start = SystemClock.uptimeMillis()
            // Cost is measured only on success; the catch path reports the failure without timing
            // it.
            nativeCall().also {
                (SystemClock.uptimeMillis() - start).also { cost ->
                    if (cost > timeLimit) {
                        "call native method cost: $cost [${msg()}]".also { msg ->
                            ELog.log(5, "EncryptUtils", msg)
                            ELog.report(msg)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ELog.log(6, "EncryptUtils", msg(), t)
            ELog.report("EncryptUtils call native method error: ${msg()}", t)
            null
        }

    fun getSignatures(encryptKey: Array<String>): String? =
        callNativeTimed({ "getSignatures ${encryptKey.size}" }, 5) {
            nativeGetSignatures(encryptKey)
        }

    /**
     * Returns null when the native call throws; GilbertVernamInputStream then falls back to the
     * undecoded byte.
     */
    fun decryptByte(strByte: Byte, key: ByteArray?, readOffset: Int) : Byte? {
        checkSignature()

        return callNativeTimed({ "decryptByte $strByte, ${key?.size}, $readOffset" }, 5) {
            nativeDecryptByte(strByte, key, readOffset)
        }
    }

    fun encryptByte(strByte: Byte, key: ByteArray?, writeOffset: Int) : Byte? =
        callNativeTimed({ "encryptByte $strByte, ${key?.size}, $writeOffset" }, 5) {
            nativeEncryptByte(strByte, key, writeOffset)
        }

    /**
     * A null array becomes length 0 and is still passed to the native side as null.
     */
    fun decryptData(data: ByteArray?, key: ByteArray?, readOffset: Int) {
        decryptData(data, 0, data?.size ?: 0,  key, readOffset)
    }

    /**
     * Works in place on data from start for length bytes; a native error is logged and swallowed,
     * and the caller gets no signal.
     */
    fun decryptData(data: ByteArray?, start: Int, length: Int, key: ByteArray?, readOffset: Int) {
        checkSignature()

        callNativeTimed({ "decryptData ${data?.size}, $start, $length, ${key?.size}, $readOffset" }, 5) {
            nativeDecryptData(data, start, length, key, readOffset)
        }
    }

    fun encryptData(data: ByteArray?, key: ByteArray?, writeOffset: Int) {
        encryptData(data, 0, data?.size ?: 0, key, writeOffset)
    }

    fun encryptData(data: ByteArray?, start: Int, length: Int, key: ByteArray?, writeOffset: Int) {
        callNativeTimed({ "encryptData ${data?.size}, $start, $length, ${key?.size}, $writeOffset" }, 5) {
            nativeEncryptData(data, start, length, key, writeOffset)
        }
    }

    /**
     * Each string is turned into bytes with Kotlin's default UTF-8 toByteArray.
     */
    fun encryptKey(vid: String, bookId: String, chapterUid: String): ByteArray? =
        callNativeTimed({ "encryptKey $vid, $bookId, $chapterUid" }, 5) {
            nativeDecryptKey(
                vid.toByteArray(),
                bookId.toByteArray(),
                chapterUid.toByteArray()
            )
        }

    fun decryptKey(vid: String, bookId: String, chapterUid: String): ByteArray? =
        callNativeTimed({ "decryptKey $vid, $bookId, $chapterUid" }, 5) {
            nativeDecryptKey(
                vid.toByteArray(),
                bookId.toByteArray(),
                chapterUid.toByteArray()
            )
        }

    /**
     * vid must parse as a Long; a NumberFormatException from toLong is thrown inside the lambda,
     * so callNativeTimed catches it and returns null.
     */
    fun decryptHeaderKey(vid: String, encryptKey: ByteArray): ByteArray? {
        checkSignature()

        return callNativeTimed({ "decryptHeaderKey $vid, ${encryptKey.size}" }, 5) {
            nativeDecryptHeaderKey(vid.toLong(), encryptKey)
        }
    }

    /**
     * Calls native code directly with no timing, logging or catch, so any native error reaches the
     * caller.
     */
    fun getWxKeyboardPassword(): String = nativeKeyBoardKey()

    private external fun nativeCheckSignature(sdkInt: Int): Boolean

    private external fun nativeDecryptByte(strByte: Byte, key: ByteArray?, readOffset: Int): Byte
    private external fun nativeEncryptByte(strByte: Byte, key: ByteArray?, writeOffset: Int): Byte

    private external fun nativeDecryptData(
        data: ByteArray?,
        start: Int,
        length: Int,
        key: ByteArray?,
        readOffset: Int
    )
    private external fun nativeEncryptData(
        data: ByteArray?,
        start: Int,
        length: Int,
        key: ByteArray?,
        writeOffset: Int
    )

    private external fun nativeDecryptKey(vid: ByteArray, bookId: ByteArray, chapterUid: ByteArray): ByteArray?

    private external fun nativeDecryptHeaderKey(vid: Long, encryptKey: ByteArray): ByteArray?

    private external fun nativeGetSignatures(encryptKey: Array<String>): String?

    private external fun nativeKeyBoardKey(): String
}
