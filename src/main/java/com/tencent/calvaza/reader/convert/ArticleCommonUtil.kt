/*
 * Reads all bytes of a stream into memory and decodes them as a string, leaving the stream open
 * for the caller to close.
 */
package com.tencent.calvaza.reader.convert

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic

object ArticleCommonUtil {
    private fun readFileBytesNoClose(input: InputStream): ByteArray {
        var readResult: ByteArray? = null
        try {
            val buffer = ByteArray(4096)
            val output = ByteArrayOutputStream()
            var size = input.read(buffer)
            // A read that returns 0 also ends the loop, just as -1 does at the end of the stream.
            while (size > 0) {
                output.write(buffer, 0, size)
                size = input.read(buffer)
            }
            readResult = output.toByteArray()
        } catch (e: IOException) {
            // ignore.
        }

        // On an IOException the partly read data is dropped and an empty array is returned.
        return readResult ?: ByteArray(0)
    }

    @JvmStatic
    fun readFileNoClose(input: InputStream): String {
        // Decodes with the platform default charset.
        return String(readFileBytesNoClose(input))
    }
}
