package com.tencent.calvaza.ds.album

/**
 * Exact enum match; any other type, tts included, is not an album.
 */
fun PlayListType.isAlbum() = this == PlayListType.album
fun PlayListType.isTTS() = this == PlayListType.tts
