/*
 * Reads an input stream to its end and decodes the bytes as UTF-8 text. The stream is left open,
 * so the caller must close it.
 */
package com.tencent.calvaza.article

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class ArticleCommonUtil {
    companion object {
        private fun readFileBytesNoClose(inputStream: InputStream): ByteArray {
            return try {
                val bytes = ByteArray(4096)
                val out = ByteArrayOutputStream()

                var read = inputStream.read(bytes)
                // The loop ends when read returns -1 at end of stream. An IOException partway
                // through discards any bytes already read and returns an empty array, which
                // decodes to an empty string.
                while ((read) > 0) {
                    out.write(bytes, 0, read)
                    read = inputStream.read(bytes)
                }

                out.toByteArray();
            } catch (e: IOException) {
                ByteArray(0)
            }
        }


        @JvmStatic
        fun readFileNoClose(input: InputStream): String {
            val bytes = readFileBytesNoClose(input)
            return String(bytes, Charsets.UTF_8)
        }
    }
}
