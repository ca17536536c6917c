/*
 * Declares fang_zheng_song_san_jian_ti.ttf, downloaded under the same file name, at version 5.0.
 */
package com.tencent.calvaza.font

class FangZhengSongSanFontInfo : FontInfo("fang_zheng_song_san_jian_ti.ttf",
        R.string.reader_fonttype_name_fang_zheng_song_san,
        0,
        "fang_zheng_song_san_jian_ti.ttf",
        version = 5.0f)
