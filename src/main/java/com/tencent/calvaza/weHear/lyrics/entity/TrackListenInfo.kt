/*
 * Mutable per-track listen statistics; every field defaults to zero.
 */
package com.tencent.calvaza.weHear.lyrics.entity

class TrackListenInfo(
    var listenCnt: Int = 0,
    var finishRate: Int = 0,
    var listenSubCnt: Int = 0,
    var finishCnt: Int = 0
)
