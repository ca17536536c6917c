/*
 * Splits a string into plain text and self-closing <range .../> tags, keeping their order. Each
 * tag becomes a ReplaceSSMLContent built from its integer f and e attributes, and all other text
 * becomes a TextSSMLContent.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.sequence.StringPart
import com.tencent.calvaza.ds.sequence.splitToMatchSequence
import java.util.Locale
import java.util.regex.Pattern

private val RANGE_PATTERN = Pattern.compile("<range( +(\\w)+ *= *(\\w)+)* */>", Pattern.CASE_INSENSITIVE)
private val FIELD_PATTERN = Pattern.compile(" [feFE] *= *(\\d)+")

fun String.parseToSSMLContents(): List<SSMLContent> {
    return splitToMatchSequence(RANGE_PATTERN).map { part: StringPart ->
        if (part.isMatch) {
            // Only one-letter f or e attributes with digit values and a leading space are kept,
            // and the last one wins on duplicates; " F=3 e=7" gives {f=3, e=7}.
            val fields = part.text
                .splitToMatchSequence(FIELD_PATTERN)
                .filter { it.isMatch }
                .map { it.text }
                .map { it.substring(1).split('=') }
                .associate { it[0].trim().lowercase(Locale.ROOT) to it[1].trim().toInt() }
            // A tag missing either field makes the whole parse throw.
            val f = fields["f"] ?: throw IllegalStateException("no f field for ${part.text}")
            val e = fields["e"] ?: throw IllegalStateException("no e field for ${part.text}")
            ReplaceSSMLContent(f, e)
        } else {
            TextSSMLContent(part.text)
        }
    }.toList()
}
