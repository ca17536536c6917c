/*
 * Describes the aik.ttf font, downloaded under the same name, with a default line-height multiple
 * of 2.
 */
package com.tencent.calvaza.font

class AiKFontInfo : FontInfo(name = "aik.ttf",
        nameRes = R.string.reader_fonttype_name_ai_k,
        icon = 0,
        downloadedFileName = "aik.ttf",
        defaultLineHeightMultiple = 2.0.toFloat()
)
