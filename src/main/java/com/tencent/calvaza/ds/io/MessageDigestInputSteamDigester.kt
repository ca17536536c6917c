/*
 * Adapts a java.security MessageDigest to InputSteamDigester and returns the digest as a hex
 * string.
 */
package com.tencent.calvaza.ds.io

import com.soywiz.krypto.encoding.Hex
import java.security.MessageDigest

class MessageDigestInputSteamDigester(algorithm: String) : InputSteamDigester<String> {
    private val digest = MessageDigest.getInstance(algorithm)
    override fun update(bytes: ByteArray, length: Int) {
        digest.update(bytes, 0, length)
    }

    override fun output(): String {
        // digest() resets the MessageDigest, so a later output covers only bytes updated
        // afterwards.
        val toByteArray = digest.digest()
        return Hex.encode(toByteArray)
    }
}
