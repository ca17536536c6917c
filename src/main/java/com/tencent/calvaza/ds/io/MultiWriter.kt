/*
 * Sends every write, append, flush and close to a fixed set of Writers in the order they were
 * passed, so one text stream lands in several sinks.
 */
package com.tencent.calvaza.ds.io

import java.io.Writer

class MultiWriter(vararg out: Writer) : Writer() {
    /**
     * Copies the vararg into its own array at construction.
     */
    private val inners = Array(out.size) { out[it] }
    override fun close() {
        // If one writer throws, the loop stops and the writers after it are not closed.
        inners.forEach { it.close() }
    }

    override fun flush() {
        inners.forEach { it.flush() }
    }

    override fun write(cbuf: CharArray?, off: Int, len: Int) {
        inners.forEach { it.write(cbuf, off, len) }
    }

    override fun write(c: Int) {
        inners.forEach { it.write(c) }
    }


    override fun write(cbuf: CharArray?) {
        inners.forEach { it.write(cbuf) }
    }


    override fun write(str: String?) {
        inners.forEach { it.write(str) }
    }


    override fun write(str: String?, off: Int, len: Int) {
        inners.forEach { it.write(str, off, len) }
    }


    override fun append(csq: CharSequence?): Writer {
        inners.forEach { it.append(csq) }
        // Returns this MultiWriter rather than an inner writer, so chained appends keep reaching
        // every sink.
        return this
    }

    override fun append(csq: CharSequence?, start: Int, end: Int): Writer {
        inners.forEach { it.append(csq, start, end) }
        return this
    }

    override fun append(c: Char): Writer {
        inners.forEach { it.append(c) }
        return this
    }
}
