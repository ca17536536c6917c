package com.tencent.calvaza.ds.album

/**
 * Returns the trackInfo string of an album track item, the key that track lookups select by.
 */
private object TrackRecordInfoSelector : (LevelAlbumTrackItem) -> String {
    override fun invoke(it: LevelAlbumTrackItem): String {
        return it.trackInfo
    }
}
