/*
 * Turns an id string into a short tagged token and parses such tokens back. encrypt writes a
 * header of three MD5 hex characters, the mode from encode16, the digit 2 and the last two MD5
 * characters. It then writes each encoded chunk as a two-hex-digit length plus the chunk, joined
 * by 'g'. It pads the result to 20 characters from the MD5 and ends with three characters of the
 * MD5 of everything so far. decode skips that header, walks the length-prefixed chunks and ignores
 * the last three characters.
 */
package com.tencent.calvaza.qr.model

import com.tencent.calvaza.util.cryption.Cryption
import java.util.regex.Pattern

object VidEncrpyt {
    /**
     * An all-digit string, including the empty one, is cut into 9-digit pieces that each fit in an
     * Int, and each piece is printed in hex with mode 3, so "1234567890" gives ["75bcd15", "0"];
     * any other string becomes a single piece made of each char's code in hex, with mode 4.
     */
    fun encode16(str: String): Pair<Int, Array<String>> {
        val isDigit = Pattern.compile("^\\d*$").matcher(str).find()
        if (isDigit) {
            val eVids = ArrayList<String>()
            var i = 0
            var n = 9
            while (i < str.length) {
                if (i + n <= str.length) {
                    eVids.add(Integer.toString(str.substring(i, i + n).toInt(), 16))
                } else {
                    eVids.add(Integer.toString(str.substring(i).toInt(), 16))
                }
                i += n
            }
            return Pair(3, eVids.toTypedArray())
        } else {
            val ret = StringBuilder()
            for (c: Char in str.toCharArray()) {
                ret.append(c.code.toString(16))
            }
            return Pair(4, arrayOf(ret.toString()))
        }
    }

    fun decode(str: String): String {
        if (str.length < 3) {
            return ""
        }
        try {
            val mode = str[3]
            // The digit at index 4 is how many characters to skip after the five-character prefix;
            // encrypt writes 2 there, so chunks start at index 7.
            val startIndex = str[4].toString().toInt() + 5
            // The last three characters are the checksum and are not parsed.
            var endIndex = str.length - 3
            val decodeVid = StringBuilder()
            var chunkLength = 0
            var i = startIndex
            while (i < endIndex) {
                if (i != startIndex) {
                    if (str[i] != 'g') {
                        break
                    }
                    i++
                }
                if (i + 2 > endIndex) {
                    return ""
                }
                // Each chunk is preceded by its length as two hex digits.
                chunkLength = str.substring(i, i + 2).toInt(16)
                i += 2
                if (i + chunkLength > endIndex) {
                    return ""
                }
                val chunk = str.substring(i, i + chunkLength)
                if (mode == '3') {
                    decodeVid.append(chunk.toInt(16))
                } else {
                    val progression = 0..chunk.length - 1 step 2
                    for (idx in progression) {
                        decodeVid.append(chunk.substring(idx, idx + 2).toInt(16))
                    }
                }
                i += chunkLength
            }
            return decodeVid.toString()
        } catch (e: Throwable) {
        }
        return ""
    }

    // 加密
    fun encrypt(str: String): String? {
        val count = 3
        val len = 2
        val encryptBuilder = StringBuilder()
        val md5str = Cryption.md5sum(str)
        if (md5str == null || md5str.length < count) {
            return null
        }
        encryptBuilder.append(md5str.substring(0, count))
        val vids = encode16(str)
        encryptBuilder.append(vids.first)
        encryptBuilder.append("2")
        encryptBuilder.append(md5str.substring(md5str.length - len))
        for (i in vids.second.indices) {
            // The chunk length is written as two hex digits, so a length of 7 becomes "07".
            var hex = Integer.toString(vids.second[i].length, 16)
            if (hex.length == 1) {
                hex = "0$hex"
            }
            encryptBuilder.append(hex)
            encryptBuilder.append(vids.second[i])
            if (i < vids.second.size - 1) {
                encryptBuilder.append("g")
            }
        }
        val offset = 20
        // Short tokens are padded from the start of the MD5 so that the checksum starts at index
        // 20 or later.
        if (encryptBuilder.length < offset) {
            encryptBuilder.append(md5str.substring(0, offset - encryptBuilder.length))
        }
        encryptBuilder.append(Cryption.md5sum(encryptBuilder.toString())!!.substring(0, count))

        return encryptBuilder.toString()
    }
}
