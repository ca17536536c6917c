/*
 * FontInfo for SourceHanSerifCN-Heavy.otf, passing zero for both integer arguments.
 */
package com.tencent.calvaza.font

class SiYuanSongTiHeavyFontInfo : FontInfo("SourceHanSerifCN-Heavy.otf", 0, 0)
