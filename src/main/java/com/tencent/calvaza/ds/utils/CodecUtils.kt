/*
 * Decodes Base64, hex-encodes the MD5 of a string's UTF-8 bytes, and hashes strings polynomially
 * with multiplier 131, as getDeviceIdHash does for the device id.
 */
package com.tencent.calvaza.ds.utils

import com.soywiz.krypto.MD5
import com.soywiz.krypto.encoding.Base64
import com.tencent.calvaza.ds.getDeviceId

fun String.decodeBase64(): ByteArray = Base64.decode(this, false)

fun getDeviceIdHash() = remoteStrHash(getDeviceId())

fun remoteStrHash(s: String): Int {
    var hash = 0
    for (word in s) {
        // Int overflow wraps silently; for "ab" the hash is 97 * 131 + 98 = 12805.
        hash = hash * REMOTE_HASH_SEED + word.code
    }
    // Clear the sign bit so the hash is never negative
    return hash and 2147483647
}

val String.md5: String
    get() {
        val currentString = this
        return with(MD5()) {
            val content = currentString.encodeToByteArray()
            update(content)
            return@with digest().hex
        }
    }

private const val REMOTE_HASH_SEED = 131
