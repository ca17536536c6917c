package com.tencent.calvaza.ds.album

/**
 * AlbumVO 专辑展示模型.
 *
 */
data class AlbumVO(
    val info: AlbumInfo,
    val infoExtra: AlbumInfoExtra?,
    val isUpdate: Boolean = false,
)
