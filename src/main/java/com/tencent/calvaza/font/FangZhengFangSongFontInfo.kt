package com.tencent.calvaza.font

/**
 * 仿宋简体
 */
class FangZhengFangSongFontInfo : FontInfo(
    name = "FZSKBXKK.TTF",
    nameRes = R.string.reader_fonttype_name_fang_zheng_fang_song_jian_ti,
    icon = 0,
    downloadedFileName = "FZSKBXKK.TTF"
)
