/*
 * Merges two adjacent offline pieces into one with their summed length, or returns null to keep
 * them separate.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoadService.TextWithPos
import com.tencent.calvaza.ds.utils.atMost

/**
 * 相邻两条的合并规则：
 * 1. 两条之和大于25，且左边大于6、右边大于2时，不再合并
 * 2. 翻译模式必须相同
 * 3. 两条之间间隔超过5个字，中间脱节，不合并
 */
object OfflineCompressMerger : (Pair<TextWithPos, Int>, Pair<TextWithPos, Int>) -> Pair<TextWithPos, Int>? {
    override fun invoke(
        left: Pair<TextWithPos, Int>,
        right: Pair<TextWithPos, Int>
    ): Pair<TextWithPos, Int>? {
        val (l, leftLen) = left
        val (r, rightLen) = right
        val sum = leftLen + rightLen
        // For example, 20+6=26 with left 20 > 6 and right 6 > 2 stops merging. 24+2=26 still
        // merges because the right side is not above 2.
        if (sum > 25 && leftLen > 6 && rightLen > 2) {
            return null // 限制压缩的条件
        }
        // 翻译模式不同则跳过
        if (l.translateMode != r.translateMode) {
            return null
        }
        // 间隔大于5都跳过
        if (r.pos - l.pos - l.originLength > 5) {
            return null
        }
        TTSAudioLoadService.ttsLogger.debug(
            "TTSAudioLoadService",
            "innerLoadOffline: compress line ${l.start}-${l.originLength}-${l.text.length}-${l.text.atMost(5)} " +
                "+ ${r.start}-${r.originLength}-${r.text.length}-${r.text.atMost(5)}, ${l.pos}"
        )
        return (l + r) to sum
    }
}
