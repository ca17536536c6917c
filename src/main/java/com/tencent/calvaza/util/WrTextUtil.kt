package com.tencent.calvaza.util

object WrTextUtil {

    /**
     * Splits [text] at every match of [delimiterRegex] (the delimiters are dropped) and answers the
     * start offset of each piece in [text] with the pieces, matched by index: "ab，cd" split at "，"
     * gives ([0, 3], ["ab", "cd"]). Empty pieces are kept so that the offsets stay in step.
     */
    @JvmStatic
    fun splitWithIndices(text: String, delimiterRegex: String): Pair<IntArray, Array<String>> {
        val starts = ArrayList<Int>()
        val pieces = ArrayList<String>()
        var start = 0
        for (match in Regex(delimiterRegex).findAll(text)) {
            starts.add(start)
            pieces.add(text.substring(start, match.range.first))
            start = match.range.last + 1
        }
        if (start < text.length || pieces.isEmpty()) {
            starts.add(start)
            pieces.add(text.substring(start))
        }
        return Pair(starts.toIntArray(), pieces.toTypedArray())
    }

    /**
     * The text without the characters that carry no content: white space, line breaks, control and
     * format characters (zero-width spaces, direction marks ...). Null stays null.
     */
    @JvmStatic
    fun filterSpecailChars(text: String?): String? {
        if (text == null) {
            return null
        }
        val sb = StringBuilder(text.length)
        for (c in text) {
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) continue
            val type = Character.getType(c)
            if (type == Character.CONTROL.toInt() || type == Character.FORMAT.toInt()) continue
            sb.append(c)
        }
        return sb.toString()
    }
}
