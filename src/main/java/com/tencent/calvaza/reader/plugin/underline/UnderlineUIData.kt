package com.tencent.calvaza.reader.plugin.underline

import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.reader.container.extra.RangeUIData

/**
 * 重点在 UI 中的范围数据，关联对应的笔记 [Bookmark]
 */
class UnderlineUIData(
        // 关联的笔记
        val underline: Bookmark,
        // 起始位置（UI坐标中）
        startUiPositionInChar: Int,
        // 结束位置（UI坐标中）
        endUiPositionInChar: Int)
    : RangeUIData(startUiPositionInChar, endUiPositionInChar)
