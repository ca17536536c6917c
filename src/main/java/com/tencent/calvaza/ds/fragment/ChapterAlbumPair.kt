/*
 * Bundles a nullable chapter list and nullable album info into the pair type applyCatalogue takes.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.model.domain.Chapter

internal fun combineChaptersWithAlbum(
    list: List<Chapter>?,
    info: AlbumInfo?
): Pair<List<Chapter>?, AlbumInfo?> = list to info
