/*
 * Checks whether a byte array has well-formed UTF-8 lead and continuation structure, skipping a
 * leading byte order mark.
 */
package com.tencent.calvaza.storage

import kotlin.experimental.and

object Utils {

    fun validUTF8(input: ByteArray): Boolean {
        var i = 0
        // Skips the UTF-8 byte order mark EF BB BF if present.
        if (input.size >= 3
            && input[0] and 0xff.toByte() == 0xEF.toByte()
            && input[1] and 0xff.toByte() == 0xBB.toByte()
            && input[2] and 0xff.toByte() == 0xBF.toByte()) {
            i += 3
        }

        var n: Int
        while (i < input.size) {
            if (input[i] and 0x80.toByte() != 0.toByte()) {
                // Lead 110xxxxx needs one continuation byte, 1110xxxx two, and 11110xxx three. Any
                // other byte with its high bit set, including a lone continuation byte, fails.
                if (input[i] and 0xE0.toByte() == 0xC0.toByte()) {
                    n = 1
                } else if (input[i] and 0xF0.toByte() == 0xE0.toByte()) {
                    n = 2
                } else if (input[i] and 0xF8.toByte() == 0xF0.toByte()) {
                    n = 3
                } else {
                    return false
                }

                // A sequence cut off at the end of the input is invalid
                if (i + n >= input.size) {
                    return false
                }

                var j = i + 1
                while (j <= i + n) {
                    if (input[j] and 0xC0.toByte() != 0x80.toByte()) {
                        return false
                    }
                    j++
                }
                // Jumps past the continuation bytes. For example, at i=0 a three-byte sequence
                // sets i to 2, and the i++ below moves it to 3.
                i = n + i
            }
            i++
        }

        return true
    }

}
