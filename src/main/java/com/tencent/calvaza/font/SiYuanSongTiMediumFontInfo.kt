/*
 * FontInfo for SourceHanSerifCN-Medium_FDK_motify_strip.otf with its Song Ti name string.
 */
package com.tencent.calvaza.font

class SiYuanSongTiMediumFontInfo : FontInfo("SourceHanSerifCN-Medium_FDK_motify_strip.otf", R.string.reader_fonttype_name_si_yuan_song_ti, 0)
