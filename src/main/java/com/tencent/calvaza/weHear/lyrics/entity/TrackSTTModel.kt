/*
 * Bundles a track's text and version with the head and tail of its TrackSTTPosInfoNode chain, plus
 * optional book ranges.
 */
package com.tencent.calvaza.weHear.lyrics.entity

import com.tencent.calvaza.ds.album.BookRangeInfo

class TrackSTTModel(
    val trackId: String,
    val text: String,
    val version: Long,
    val head: TrackSTTPosInfoNode?,
    var bookRangeInfo: List<BookRangeInfo>?,
    val tail: TrackSTTPosInfoNode?,
)
