/*
 * Serves an in-memory byte array to Android media playback through MediaDataSource, copying each
 * requested range straight out of the array.
 */
package com.tencent.calvaza.ds.tts

import android.media.MediaDataSource

class ByteArrayMediaDataSource(private val byteArray: ByteArray) : MediaDataSource() {

    override fun getSize(): Long = byteArray.size.toLong()

    override fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
        if (buffer == null) return 0

        // Returning -1 at or past the end signals end of stream.
        if (position >= byteArray.size) return -1

        val startIndex = position.toInt()
        val readSize = minOf(size, byteArray.size - startIndex)

        System.arraycopy(byteArray, startIndex, buffer, offset, readSize)

        return readSize
    }

    override fun close() {
        // Nothing to release for an in-memory array
    }
}
