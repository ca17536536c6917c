/*
 * Presents a string's characters as a read-only, bidirectional ListIterator, with one cursor
 * shared by forward and backward moves.
 */
package com.tencent.calvaza.ds.utils

internal class StringAsListIterator(private val s: String) : ListIterator<Char> {
    private var index = 0

    override fun hasNext(): Boolean = index < s.length

    override fun hasPrevious(): Boolean = index > 0

    /**
     * Reads the character at the cursor, then advances. previous() steps back first, so next()
     * followed by previous() returns the same character.
     */
    override fun next(): Char = s[index ++]

    override fun nextIndex(): Int = index

    override fun previous(): Char = s[--index]

    override fun previousIndex(): Int = index - 1
}
