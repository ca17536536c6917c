/*
 * Gives implementers a random number and a signature that binds a token to a server time and that
 * number. The signature is the hex-encoded SHA256 digest of the three values concatenated.
 */
package com.tencent.calvaza.util.action

import android.util.Log.ERROR
import com.tencent.calvaza.util.WRLog
import java.security.MessageDigest
import java.security.SecureRandom
import moai.core.utilities.string.Hex

interface AntiReplayAction {
    val mSecureRandom: SecureRandom

    /**
     * nextInt(1000) yields 0 to 999 inclusive.
     */
    val random: Int
        get() = mSecureRandom.nextInt(1000)

    fun getAntiReplaySignature(token: String, serverTime: Long, random: Int): String {
        // For example, serverTime 1700, token "ab" and random 7 are hashed as the string
        // "1700ab7".
        val sb = StringBuilder(serverTime.toString())
        sb.append(token)
        sb.append(random)
        return try {
            val md = MessageDigest.getInstance("SHA256")
            md.reset()
            md.update(sb.toString().toByteArray())
            String(Hex.encodeHex(md.digest()))
        } catch (e: Exception) {
            // On any exception, the failure is logged and an empty string is returned.
            WRLog.log(ERROR, TAG, "getAntiReplaySignature failed", e)
            ""
        }
    }

    companion object {
        private val TAG = AntiReplayAction::class.java.simpleName
    }

}
