package com.tencent.calvaza.mpoffline.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads a GIF stream and decodes its first frame into [bitmap]. [read] takes the whole stream
 * (marking it first when the stream supports marks, so a caller can reset it to the start when no
 * frame decodes), checks the "GIF" signature and then calls [readBitmap], which subclasses may
 * override around the decoding. [status] tells how the last read went.
 */
open class GifDecoder {

    var status: Int = STATUS_OK
        protected set

    /** The first frame, or null when nothing decoded. */
    var bitmap: Bitmap? = null
        protected set

    /** The bytes of the last stream read. */
    protected var data: ByteArray? = null

    fun read(inputStream: InputStream?): Int {
        bitmap = null
        data = null
        if (inputStream == null) {
            status = STATUS_OPEN_ERROR
            return status
        }
        try {
            if (inputStream.markSupported()) {
                inputStream.mark(Int.MAX_VALUE)
            }
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val count = inputStream.read(buffer)
                if (count < 0) break
                out.write(buffer, 0, count)
            }
            data = out.toByteArray()
        } catch (e: IOException) {
            status = STATUS_OPEN_ERROR
            return status
        }
        val bytes = data!!
        status = if (bytes.size < 6 || bytes[0] != 'G'.code.toByte() || bytes[1] != 'I'.code.toByte() || bytes[2] != 'F'.code.toByte()) {
            STATUS_FORMAT_ERROR
        } else if (readBitmap() && bitmap != null) {
            STATUS_OK
        } else {
            STATUS_FORMAT_ERROR
        }
        return status
    }

    /** Decodes the first frame of the bytes read into [bitmap]; true when one decoded. */
    protected open fun readBitmap(): Boolean {
        val bytes = data ?: return false
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return bitmap != null
    }

    companion object {
        const val STATUS_OK = 0
        const val STATUS_FORMAT_ERROR = 1
        const val STATUS_OPEN_ERROR = 2
    }
}
