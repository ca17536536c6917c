package com.tencent.calvaza.tts.bagmaker

import com.tencent.calvaza.tts.model.BagRange

/**
 * Splits a long text into the ranges a TTS bag is built from.
 * Level 0 ranges end at a sentence end (。！？!?…; or a line break); inside a sentence the text is
 * cut further at clause marks (，、；：,;:), and those pieces carry level 1. isLevelLast marks the
 * last piece of its sentence. The ranges cover the text without gaps, so joining them gives the
 * text back; closing quotes and brackets stay with the piece before them.
 */
object SentenceSplitter {
    private const val SENTENCE_ENDS = "。！？!?…；;\n"
    private const val CLAUSE_MARKS = "，、：,:"
    private const val CLOSERS = "”’\"'）)】」』》"

    @JvmStatic
    fun sentenceSplit(text: String): List<BagRange> {
        val result = ArrayList<BagRange>()
        var sentenceStart = 0
        var i = 0
        while (i < text.length) {
            if (text[i] in SENTENCE_ENDS) {
                var end = i + 1
                // keep runs like "？！" or "……" and the closing marks after them together
                while (end < text.length && (text[end] in SENTENCE_ENDS || text[end] in CLOSERS)) end++
                splitSentence(text, sentenceStart, end, result)
                sentenceStart = end
                i = end
            } else {
                i++
            }
        }
        if (sentenceStart < text.length) {
            splitSentence(text, sentenceStart, text.length, result)
        }
        return result
    }

    private fun splitSentence(text: String, start: Int, end: Int, out: MutableList<BagRange>) {
        val pieces = ArrayList<IntArray>()
        var pieceStart = start
        var i = start
        while (i < end) {
            if (text[i] in CLAUSE_MARKS) {
                var pieceEnd = i + 1
                while (pieceEnd < end && text[pieceEnd] in CLOSERS) pieceEnd++
                if (pieceEnd < end) {
                    pieces.add(intArrayOf(pieceStart, pieceEnd))
                    pieceStart = pieceEnd
                }
                i = pieceEnd
            } else {
                i++
            }
        }
        pieces.add(intArrayOf(pieceStart, end))
        if (pieces.size == 1) {
            out.add(BagRange(start, end, 0, true))
            return
        }
        pieces.forEachIndexed { index, piece ->
            out.add(BagRange(piece[0], piece[1], 1, index == pieces.lastIndex))
        }
    }
}
