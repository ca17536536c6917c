/*
 * Builds anti-replay signatures: implementers supply a SecureRandom, getRandom draws the nonce
 * from it, and the signature hashes the timestamp, token and nonce together.
 */
package com.tencent.calvaza.commonaction

import android.util.Log

import com.tencent.calvaza.util.WRLog

import java.security.MessageDigest
import java.security.SecureRandom

import moai.core.utilities.string.Hex

/**
 * 防重放
 */
interface AntiReplayAction {
    val mSecureRandom: SecureRandom
    /**
     * 生成签名
     */
    fun getAntiReplaySignature(token: String, timestamp: Long, randomInt: Int): String {
        // Concatenates in the order timestamp, token, random number, e.g. 42, abc, 7 gives 42abc7,
        // and the digest of that text is returned as hex.
        val builder:StringBuilder = StringBuilder(timestamp.toString()).append(token).append(randomInt)
        return try {
            val digest: MessageDigest = MessageDigest.getInstance("SHA256")
                            digest.reset()
                            digest.update(builder.toString().toByteArray())
            String(Hex.encodeHex(digest.digest()))
        }catch (exception: Exception){
            WRLog.log(Log.ERROR, TAG, "getAntiReplaySignature failed", exception)
            ""
        }
    }

    fun getRandom():Int {
        // Returns a value from 0 to 999.
        return mSecureRandom.nextInt(1000)
    }

    companion object {
        private val TAG: String = "AntiReplayAction"
    }
}
