/*
 * Holds static helpers for AES-CBC encryption and decryption with a key and IV, for MD5 hex
 * digests of strings and for a short random string. Each call builds its own Cipher or
 * MessageDigest, so no state is shared between calls.
 */
package com.tencent.calvaza.util.cryption

import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import moai.core.utilities.string.Hex

class Cryption {
    companion object {
        //mode: AES/CBC/PKCS7Padding
        @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class,
                InvalidAlgorithmParameterException::class, InvalidKeyException::class, BadPaddingException::class,
                ShortBufferException::class, IllegalBlockSizeException::class)
        /**
         * Both buffers must be array-backed; input is read from its position to its limit, and
         * output is written starting at index 0 of its array.
         */
        fun AESDecrypt(key: ByteArray, iv: ByteArray, input: ByteBuffer, output: ByteBuffer) {
            // clear resets position to 0 so that, with the limit set below, the output holds
            // exactly the decrypted bytes.
            output.clear()
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val secretKey = SecretKeySpec(key, "AES")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            // The returned byte count becomes the output limit, e.g. 32 cipher bytes with 4 bytes
            // of padding give a limit of 28.
            val length = cipher.doFinal(input.array(), input.position(), input.limit() - input.position(), output.array())
            output.limit(length)
        }

        @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class,
                NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
                NoSuchPaddingException::class)
        @JvmStatic
        fun AESEncrypt(key: ByteArray, iv: ByteArray, input: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKey = SecretKeySpec(key, "AES")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
            return cipher.doFinal(input)
        }

        /**
         * Returns the lowercase-or-uppercase hex digest as Hex encodes it, or null when MD5 is not
         * available.
         */
        fun md5sum(input: String): String? {
            var md: MessageDigest;
            try {
                md = MessageDigest.getInstance("MD5")
                // Kotlin's toByteArray uses UTF-8, so the digest is over the UTF-8 bytes.
                md.update(input.toByteArray())
                return String(Hex.encodeHex(md.digest()))
            } catch (e: NoSuchAlgorithmException) {
                return null
            }

        }

        fun random(): String {
            val rand = Random()
            val result = StringBuilder()
            // nextInt(6) gives 0..5, so 10 to 15 values are drawn, each in 32..127.
            val length = rand.nextInt(6) + 10
            (0..length - 1).map { rand.nextInt(96) + 0x20 }.forEach { result.append(it) }
            return result.toString()
        }
    }
}
