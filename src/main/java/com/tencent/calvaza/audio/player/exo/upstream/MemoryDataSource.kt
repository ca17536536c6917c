/*
 * Serves a byte array held in memory through the SampleRateDataSource interface. Reads copy bytes
 * in order from a cursor, pos, which seekTo moves. Open, prepare and close do nothing, and every
 * position counts as buffered.
 */
package com.tencent.calvaza.audio.player.exo.upstream

class MemoryDataSource(val data:ByteArray,val sampleRate: Int, val isMale:Boolean ):SampleRateDataSource {
    var pos: Long = 0

    override fun prepare() {
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // Returning -1 means no bytes are left.
        if (pos >= data.size) {
            return -1
        }
        // For example, with 100 bytes, pos 90 and readLength 32, 10 bytes are copied and pos
        // becomes 100. The next call then returns -1.
        val availableDataLength = (data.size - pos.toInt()).coerceAtLeast(0)
        val copyLength = minOf(availableDataLength, readLength)
        System.arraycopy(data, pos.toInt(), buffer, offset, copyLength)
        pos += copyLength
        return copyLength
    }

    override fun bytesOffset(): Long {
        return pos
    }

    override fun seekTo(position: Long) {
        pos = position
    }

    override fun getLength(): Long {
        return data.size.toLong()
    }

    override fun description(): String {
        return "MemoryDataSource(${data.size})"
    }

    override fun isDataBuffered(position: Long): Boolean {
        return true
    }

    override fun getCurSampleRate(): Int {
        return sampleRate
    }

    override fun open(): Boolean {
        return true
    }

    override fun close() {
    }

    override fun toString(): String {
        return "MemoryDataSource(dataSize=${data.size}, sr=$sampleRate, m=$isMale, pos=$pos)"
    }
}
