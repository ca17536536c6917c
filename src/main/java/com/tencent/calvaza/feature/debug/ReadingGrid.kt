package com.tencent.calvaza.feature.debug

import android.graphics.Canvas
import com.tencent.calvaza.reader.domain.DrawInfo
import com.tencent.calvaza.reader.domain.Paragraph
import moai.feature.Feature

/**
 * 阅读3*3井字辅助线
 */
interface ReadingGrid : Feature {
    /**
     * 绘制3*3辅助线
     * @param p 正在绘制的段落
     * @param c 绘制用的画布
     * @param drawInfo 绘制信息
     */
    fun showReadingGrid(p: Paragraph, c: Canvas, drawInfo: DrawInfo)
}
