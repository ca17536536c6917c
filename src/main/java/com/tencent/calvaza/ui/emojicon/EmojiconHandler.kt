package com.tencent.calvaza.ui.emojicon

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * Finds emoji in user text: Unicode emoji (with their modifiers, variation selectors and
 * zero-width-joined sequences) and the bracketed face codes of the face panel ("[name]").
 * Emoji are drawn by the system font; addEmojis sizes them to the view's emoji size.
 */
object EmojiconHandler {
    private const val ZWJ = 0x200D
    private const val VS16 = 0xFE0F
    private const val KEYCAP = 0x20E3

    // A face code is "[" + one to three chars + "]": at most 4 chars with one bracket, as the
    // editors count when they delete a whole code.
    private const val MAX_FACE_NAME = 3

    /** The face code list of the face panel: the emoji it offers, in panel order. */
    @JvmStatic
    val panelEmojis: List<String> by lazy {
        val list = ArrayList<String>()
        // Smileys and people, then gestures: the emoticon block of Unicode.
        for (cp in 0x1F600..0x1F64F) list.add(String(Character.toChars(cp)))
        for (cp in 0x1F910..0x1F92F) list.add(String(Character.toChars(cp)))
        list
    }

    /** Whether [code] is a face code, "[name]" with a short name free of brackets and spaces. */
    @JvmStatic
    fun isQQFaceCodeExist(code: String?): Boolean {
        if (code == null || code.length < 3 || code.length > MAX_FACE_NAME + 2) return false
        if (code[0] != '[' || code[code.length - 1] != ']') return false
        for (i in 1 until code.length - 1) {
            val c = code[i]
            if (c == '[' || c == ']' || Character.isWhitespace(c)) return false
        }
        return true
    }

    /**
     * Looks for an emoji at [index] of [text] (up to [end]). Sets retIndices[0] to its first code
     * point (0 when there is none) and retIndices[1] to the number of chars to step over: the whole
     * emoji sequence, or the one char (or surrogate pair) at [index]. Returns whether one was found.
     */
    @JvmStatic
    fun findEmoji(text: CharSequence, index: Int, end: Int, retIndices: IntArray): Boolean {
        val cp = Character.codePointAt(text, index)
        val first = Character.charCount(cp)
        if (!isEmojiCodePoint(cp) && !isKeycapStart(text, index, end, cp)) {
            retIndices[0] = 0
            retIndices[1] = first
            return false
        }
        retIndices[0] = cp
        retIndices[1] = sequenceLength(text, index, end)
        return true
    }

    /**
     * Sizes the emoji of [text] from [start] for [length] chars (-1: to the end) to [emojiSize]
     * px when it differs from [textSize]. With [useSystemDefault] the emoji keep the text size.
     * Returns [text] for chaining.
     */
    @JvmStatic
    fun <T : Spannable> addEmojis(
        context: Context?,
        text: T,
        emojiSize: Int,
        textSize: Int,
        start: Int,
        length: Int,
        useSystemDefault: Boolean
    ): T {
        val textLength = text.length
        val from = start.coerceIn(0, textLength)
        val to = if (length < 0 || from + length > textLength) textLength else from + length
        if (useSystemDefault || emojiSize <= 0 || emojiSize == textSize) return text
        // Drop the sizes of an earlier pass over the same range.
        text.getSpans(from, to, EmojiSizeSpan::class.java).forEach { text.removeSpan(it) }
        val ret = IntArray(2)
        var i = from
        while (i < to) {
            if (findEmoji(text, i, to, ret)) {
                text.setSpan(EmojiSizeSpan(emojiSize), i, i + ret[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            i += ret[1]
        }
        return text
    }

    /** The emoji size of addEmojis, told apart from the caller's own size spans. */
    class EmojiSizeSpan(size: Int) : AbsoluteSizeSpan(size)

    private fun sequenceLength(text: CharSequence, index: Int, end: Int): Int {
        var i = index + Character.charCount(Character.codePointAt(text, index))
        // Regional indicators come in pairs (flags).
        val firstCp = Character.codePointAt(text, index)
        if (isRegionalIndicator(firstCp) && i < end) {
            val next = Character.codePointAt(text, i)
            if (isRegionalIndicator(next)) i += Character.charCount(next)
            return i - index
        }
        while (i < end) {
            val cp = Character.codePointAt(text, i)
            when {
                cp == VS16 || cp == KEYCAP || isSkinTone(cp) -> i += Character.charCount(cp)
                cp == ZWJ && i + 1 < end -> {
                    val next = Character.codePointAt(text, i + 1)
                    if (!isEmojiCodePoint(next)) return i - index
                    i += 1 + Character.charCount(next)
                }
                else -> return i - index
            }
        }
        return i - index
    }

    private fun isKeycapStart(text: CharSequence, index: Int, end: Int, cp: Int): Boolean {
        if (!(cp in '0'.code..'9'.code || cp == '#'.code || cp == '*'.code)) return false
        var i = index + 1
        if (i < end && text[i].code == VS16) i++
        return i < end && text[i].code == KEYCAP
    }

    private fun isRegionalIndicator(cp: Int) = cp in 0x1F1E6..0x1F1FF
    private fun isSkinTone(cp: Int) = cp in 0x1F3FB..0x1F3FF

    private fun isEmojiCodePoint(cp: Int): Boolean =
        cp in 0x1F000..0x1FAFF ||   // mahjong .. symbols and pictographs extended-A
            cp in 0x2600..0x27BF ||  // misc symbols, dingbats
            cp in 0x2300..0x23FF ||  // misc technical (watch, hourglass ...)
            cp in 0x2B00..0x2BFF ||  // arrows, stars, squares
            cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 ||
            cp == 0x2139 || cp in 0x2194..0x21AA || cp == 0x24C2 || cp in 0x25AA..0x25FE ||
            cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
}
