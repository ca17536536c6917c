package com.tencent.calvaza.font

/**
 * 屏幕-仓耳玄三
 */
class CangErXuanSanFontInfo: FontInfo(
    name = "FZCEXS-W05.ttf",
    nameRes = R.string.reader_fonttype_name_can_er_xuan_san,
    icon = 0,
    defaultLineHeightMultiple = 0f
)
