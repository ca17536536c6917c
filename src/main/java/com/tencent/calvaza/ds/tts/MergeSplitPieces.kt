/*
 * Turns each piece of a split line back into a positioned text, with offsets measured from the
 * original entry.
 */
package com.tencent.calvaza.ds.tts

class MergeSplitPieces(
    private val original: TTSAudioLoadService.TextWithPos
): (Int, Pair<Int, String>) -> TTSAudioLoadService.TextWithPos {

    override fun invoke(pieceIndex: Int, piece: Pair<Int, String>): TTSAudioLoadService.TextWithPos {
        val (p, text) = piece
        // The first piece keeps the original pos and start, and its end counts the untrimmed
        // length. Later pieces are parsed at pos + start + offset. For example, pos 100, start 2
        // and offset 20 give 122.
        return if (pieceIndex == 0) {
            TTSAudioLoadService.TextWithPos(
                original.pos,
                text.trimEnd().toString(),
                original.start,
                original.start + text.length,
                original.translateMode
            )
        } else {
            TTSAudioLoadService.parseTextWithPos(original.pos + original.start + p, text, original.translateMode)
        }
    }
}
