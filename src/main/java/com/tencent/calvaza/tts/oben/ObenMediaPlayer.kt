/*
 * Serves an in-memory audio byte array to Android media playback as a MediaDataSource, reading
 * straight from the array.
 */
package com.tencent.calvaza.tts.oben

import android.annotation.TargetApi
import android.media.MediaDataSource
import android.os.Build.VERSION_CODES.M

@TargetApi(M)
class ObenMediaPlayer(var data: ByteArray) : MediaDataSource() {
    override fun getSize(): Long {
        return data.size.toLong()
    }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        var pos = position
        var offset = offset
        // At or past the end the read reports -1. Otherwise it copies until the data, the buffer
        // or size runs out; e.g. 10 bytes read at position 8 with size 4 returns 2.
        if (pos >= data.size) {
            return -1
        }

        var count = 0
        while (pos < data.size && offset < buffer.size && count < size) {
            buffer[offset] = data[pos.toInt()]
            pos++
            offset++
            count++
        }
        return count
    }

    override fun close() {

    }
}
