/*
 * FontInfo for SourceHanSerifCN-Bold.otf, also passing that file name as fourth argument.
 */
package com.tencent.calvaza.font

class SiYuanSongTiBoldFontInfo : FontInfo("SourceHanSerifCN-Bold.otf", 0, 0, "SourceHanSerifCN-Bold.otf")
