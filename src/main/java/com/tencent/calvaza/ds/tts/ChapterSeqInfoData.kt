/*
 * Holds one chapter's segment list with its sync key, optional title hash and version; toString
 * prints every field.
 */
package com.tencent.calvaza.ds.tts

class ChapterSeqInfoData(
    val syncKey: Long,

    /**
     * 每个段落的信息 记录章节内的段落
     */
    val infoList: List<SegInfo>,

    val titleHash: String?,

    val version: Int
) {
    override fun toString(): String {
        return "ChapterSeqInfoData(syncKey=$syncKey, infoList=$infoList, titleHash=$titleHash, version=$version)"
    }
}
