package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Album info
 * extra -> is_top_patch
 */
@Serializable
data class AlbumInfoExtraTopPatch(@Serializable(with = SafeBooleanSerializer::class)  val isTop: Boolean)
