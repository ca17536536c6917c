/*
 * Holds the line fill width and a per-character, per-index width measure.
 */
package com.tencent.calvaza.ds.read.typeset

class DataSourceTypesetSizeParam(
    // 行填充宽度
    val lineFillWidth: Float,
    val drawWidth: (char: Char, index: Int) -> Float,
)
