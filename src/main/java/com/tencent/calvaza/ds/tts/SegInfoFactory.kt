/*
 * Builds one SegInfo per sentence position, looking up its type, SSML XML and hash by index; its
 * sentence list stays empty for SegInfoRangeMerger to fill.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.getLogger

internal class SegInfoFactory(
    private val data: SegInfoData,
    private val ssmlIndexMap: Map<Int, String>,
    private val mySsmlIndexMap: Map<Int, String>,
    private val bookId: String,
    private val chapterUid: Int,
    private val offset: Int
) : (Int, String) -> SegInfo? {
    override fun invoke(index: Int, pos: String): SegInfo? {
        val types = data.types
        // Indexes past the end of types default to 0, and indexes past the end of hashes become
        // null through getOrNull.
        val type = if (index in types.indices) types[index] else 0
        val ssml = ssmlIndexMap[index]
        val mySsml = mySsmlIndexMap[index]
        val posPair = pos.parseToIntPair() ?: run {
            getLogger().warn(
                "TTSService",
                "getSegInfo: $bookId-$chapterUid, wrong pos format $pos"
            )
            // SegInfoSequenceBuilder filters out this null, so a malformed position skips that
            // sentence.
            return null
        }
        return SegInfo(
            offset, posPair.first, posPair.second, type,
            ssml, mySsml,
            emptyList(),
            data.hashes.getOrNull(index)
        )
    }
}
