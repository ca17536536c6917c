package com.tencent.calvaza.font

/**
 * 屏幕-仓耳云黑
 */
class CangErYunHeiFontInfo: FontInfo(
    name = "TsangerYunHei-W04.ttf",
    nameRes = R.string.reader_fonttype_name_cang_er_yun_hei,
    icon = 0,
    defaultLineHeightMultiple = 0f
)
