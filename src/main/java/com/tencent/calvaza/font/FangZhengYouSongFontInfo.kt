/*
 * Declares FZYouSJJW_509R_1.ttf, downloaded under the same file name, with version 0.0.
 */
package com.tencent.calvaza.font

class FangZhengYouSongFontInfo : FontInfo("FZYouSJJW_509R_1.ttf", R.string.reader_fonttype_name_fang_zheng_you_song, 0, "FZYouSJJW_509R_1.ttf", version = 0.0f)
