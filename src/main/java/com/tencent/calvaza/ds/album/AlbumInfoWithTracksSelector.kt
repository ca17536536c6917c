/*
 * Resolves an id string to an AlbumInfo with its optional LevelTracksInAlbum, or null, by reading
 * the LevelDB store.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.kv.DataSourceLevelDB

private class AlbumInfoWithTracksSelector(private val db: DataSourceLevelDB) : (String) -> Pair<AlbumInfo, LevelTracksInAlbum?>? {
    override fun invoke(it: String): Pair<AlbumInfo, LevelTracksInAlbum?>? {
        // with puts AlbumDomainService in scope so its selectInfoWithTracks extension on
        // DataSourceLevelDB can be called.
        return with(AlbumDomainService) { db.selectInfoWithTracks(it) }
    }
}
