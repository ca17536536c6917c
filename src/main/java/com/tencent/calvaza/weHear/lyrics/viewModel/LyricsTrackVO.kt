/*
 * Wraps the TrackVO that LyricsViewModel finds for its current track id.
 */
package com.tencent.calvaza.weHear.lyrics.viewModel

import com.tencent.calvaza.ds.album.TrackVO

class LyricsTrackVO(val track: TrackVO)
