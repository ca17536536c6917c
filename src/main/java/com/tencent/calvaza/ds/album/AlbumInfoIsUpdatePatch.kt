/*
 * Holds a single isUpdate flag, decoded and encoded through SafeBooleanSerializer instead of the
 * default Boolean serializer.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AlbumInfoIsUpdatePatch(
    @Serializable(with = SafeBooleanSerializer::class) val isUpdate: Boolean,
)
