/*
 * Reads the MpChapterItem JSON stored in LevelDB for a review id and decodes it. A missing entry
 * returns null without any decoding.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.ReviewRelatedMpInfoContentKey
import kotlinx.serialization.decodeFromString

internal class MpServiceLoadMpInfoList(val db: DataSourceLevelDB): (String) -> MpChapterItem? {
    override fun invoke(it: String): MpChapterItem? {
        val content = db.getValue(ReviewRelatedMpInfoContentKey(it), null)
        return if (content != null) {
            // The nullable type lets a stored JSON null decode to null.
            KotlinxSerializer.defaultJson.decodeFromString<MpChapterItem?>(content)
        } else {
            null
        }
    }
}
