/*
 * Lazily splits a string into consecutive StringPart pieces: the text between regex matches
 * (isMatch false) and the matches themselves (isMatch true). All next calls share one Matcher and
 * the reach index, and splitToMatchSequence builds a new iterator for each iteration.
 */
package com.tencent.calvaza.ds.sequence

import androidx.compose.runtime.internal.StabilityInferred
import java.util.regex.Pattern

@StabilityInferred(parameters = 0)
class PatternMatchIterator(pattern: Pattern, private val input: String) :
    Iterator<StringPart> {
    private val matcher = pattern.matcher(input)
    private var isMatch = false
    private var reach = 0

    override fun hasNext(): Boolean = reach < input.length

    override fun next(): StringPart {
        if (!isMatch) {
            isMatch = matcher.find()
        }
        // For example, with \d+ on "ab12c" this returns "ab" (reach 2), then "12" (reach 4); next,
        // a stale match before reach triggers find, which fails, so "c" ends the sequence.
        while (isMatch) {
            val start = matcher.start()
            if (start > reach) {
                val part = StringPart(false, input.substring(reach, start))
                reach = start
                return part
            }
            if (start == reach) {
                reach = matcher.end()
                val part = StringPart(true, input.substring(start, reach))
                return part
            }
            isMatch = matcher.find()
        }
        val part = StringPart(false, input.substring(reach))
        reach = input.length
        return part
    }
}
fun String.splitToMatchSequence(pattern: Pattern): Sequence<StringPart> {
    return object: Sequence<StringPart> {
        override fun iterator(): Iterator<StringPart> = PatternMatchIterator(pattern, this@splitToMatchSequence)
    }
}
