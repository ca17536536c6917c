package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * Album info
 * extra -> secret patch
 */
@Serializable
data class AlbumInfoExtraSecretPatch(val secret: Int)
