/*
 * Collects written text in an in-memory StringBuilder and exposes length, substrings and lookup by
 * index, so callers can inspect the output as it grows. close and flush do nothing, so the buffer
 * stays usable after close.
 */
package com.tencent.calvaza.ds.io

import java.io.Writer
import kotlin.text.getOrNull

//StringBuilderWriter.kt
class StringBuilderWriter(capacity: Int = 16) : Writer() {

    /**
     * capacity only sets the initial size; the builder grows as needed.
     */
    private val inner = StringBuilder(capacity)
    override fun close() {
    }

    override fun flush() {
    }

    fun substring(start: Int): String {
        return inner.substring(start)
    }

    fun substring(start: Int, end: Int): String {
        return inner.substring(start, end)
    }

    fun getLength() = inner.length

    /**
     * Returns null for an index outside 0 until length instead of throwing.
     */
    fun chatAt(index: Int): Char? {
        return inner.getOrNull(index)
    }

    override fun toString(): String {
        return inner.toString()
    }

    override fun write(cbuf: CharArray?, off: Int, len: Int) {
        // A null array writes nothing.
        if (cbuf == null) return
        // The third argument is a length for append(char[], offset, len), and off + len - off
        // equals len.
        inner.append(cbuf, off, off + len - off)
    }

    override fun write(c: Int) {
        // toChar keeps only the low 16 bits of c, as Writer.write(int) requires.
        return inner.append(c.toChar()).run { }
    }

    override fun write(cbuf: CharArray?) {
        inner.append(cbuf)
    }

    override fun write(str: String?) {
        // A null string appends the four characters "null", per StringBuilder.
        inner.append(str)
    }

    override fun write(str: String?, off: Int, len: Int) {
        // This overload takes an end index, so off 2 and len 3 append indices 2 to 4.
        inner.append(str, off, off + len)
    }

    override fun append(csq: CharSequence?): Writer {
        inner.append(csq)
        return this
    }

    override fun append(csq: CharSequence?, start: Int, end: Int): Writer {
        inner.append(csq, start, end)
        return this
    }

    override fun append(c: Char): Writer {
        inner.append(c)
        return this
    }

}
