/*
 * Reads a list of items as one byte stream: each item is mapped to a stream only after the
 * previous one hits end, and that earlier stream is closed first. The first stream opens at
 * construction, and close marks every item consumed.
 */
package com.tencent.calvaza.ds.utils

import java.io.InputStream

class MultiInputStream<T>(
    private val values: List<T>,
    private val totalSize: Int? = null,
    private val mapper: (T) -> InputStream
) : InputStream() {

    private var index = 0
    private var input: InputStream? = null

    init {
        nextStream()
    }

    private fun nextStream() {
        input?.safeClose()
        input = null
        if (index < values.size) {
            input = mapper(values[index])
            index += 1
        }
    }

    override fun available(): Int {
        // Gives totalSize when set, unchanged after reads; otherwise the current stream's
        // estimate, or 0 when all are consumed.
        return totalSize ?: input?.available() ?: return 0
    }

    override fun close() {
        input?.safeClose()
        input = null
        index = values.size
    }

    override fun read(): Int {
        var data: Int?
        while (true) {
            val input = input ?: return -1
            data = input.read()
            if (data == -1) {
                nextStream()
                continue
            }
            break
        }
        return data
    }

    override fun read(b: ByteArray): Int {
        return read(b, 0, b.size)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        var input = this.input ?: return -1
        if (off < 0 || len < 0 || len > b.size - off) {
            throw IndexOutOfBoundsException()
        } else if (len == 0) {
            return 0
        }
        var read: Int
        // Zero-byte reads retry; at end it moves to the next item, so one call never mixes bytes
        // of two items.
        while (true) {
            read = input.read(b, off, len)
            if (read > 0) {
                break
            } else if (read < 0) {
                nextStream()
                input = this.input ?: return -1
            }
        }
        return read
    }
}
