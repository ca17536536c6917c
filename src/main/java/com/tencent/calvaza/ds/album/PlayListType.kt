/*
 * Names the kinds of play list; MpChapterVO picks mp or mpList.
 */
package com.tencent.calvaza.ds.album

enum class PlayListType {
    album,
    tts,
    mp,
    mpList
}
