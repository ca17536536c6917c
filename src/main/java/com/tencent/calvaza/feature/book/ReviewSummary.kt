package com.tencent.calvaza.feature.book

import moai.feature.Feature

/**
 * 划线选择时，加一个 快速总结 的能力。
 */
interface ReviewSummary : Feature {

    /**
     * 返回划线中插入链接的位置
     */
    fun injectRange(uiStartInChar: Int, uiEndInChar: Int): IntArray

    /**
     * 替换划线内容，返回替换后的文本
     */
    fun replace(content: String): String
}
