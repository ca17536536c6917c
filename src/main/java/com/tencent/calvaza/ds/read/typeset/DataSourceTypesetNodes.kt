/*
 * Collects helpers over node lists: a default single-node serializer, a flattening of node widths
 * into floats for a given size parameter, a compact debug string, and shared penalty and glue
 * constants for forced breaks, forbidden breaks and line-filling stretch.
 */
@file:JvmName("DataSourceTypesetNodeKt")

package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.IntDataSourceSerializer
import com.tencent.calvaza.ds.utils.roundToDecimals

/**
 * Built with a zero factor, unlike the list serializer in DataSourceTypesetNodeMultipleList, which
 * receives the stored cacheFactor.
 */
val dataSourceTypesetNodeSerializer: DataSourceSerializer<DataSourceTypesetNode> =
    WithIntDataSourceTypesetNodeSerializer(IntDataSourceSerializer, 0f)

/**
 * 计算每个排版元素的宽度，Glue 依次写入 width、y、z 三个值
 */
fun List<DataSourceTypesetNode>.calcWidth(
    sizes: MutableList<Float> = ArrayList(size),
    param: DataSourceTypesetSizeParam,
): MutableList<Float> {
    // Each node maps to a small sequence that is flattened into sizes, so the result is longer
    // than the node list whenever glue is present: a box, a glue and a penalty yield five floats.
    // Results are appended, and sizes keeps anything it already holds.
    asSequence().map { node ->
        if (node is DataSourceTypesetGlue) {
            sequenceOf(
                node.width.calcWidth(param),
                node.y.calcWidth(param),
                node.z.calcWidth(param),
            )
        } else if (node is DataSourceTypesetIndexBox) {
            // Index boxes pass their own index so the size can be measured at that position.
            sequenceOf(node.width.calcWidth(param, node.index))
        } else {
            sequenceOf(node.width.calcWidth(param))
        }
    }
        .flatten()
        .toCollection(sizes)
    return sizes
}

fun List<DataSourceTypesetNode>.printLog(text: String): String {
    val logText: DataSourceTypesetSize.() -> String = {
        when (this) {
            is DataSourceTypesetZeroSize -> "0"
            is DataSourceTypesetPositiveInfinitySize -> "∞"
            is DataSourceTypesetNegativeInfinitySize -> "-∞"
            is DataSourceTypesetValidSize -> width.roundToDecimals(2).toString()
            is DataSourceTypesetCharSize -> "@${factor.roundToDecimals(2)}"
            is DataSourceTypesetIndexSize -> "*${factor.roundToDecimals(2)}"
            is DataSourceTypesetLineFillSize -> "~"
        }
    }
    return joinToString("") { node ->
        when (node) {
            is DataSourceTypesetIndexBox -> text[node.index].toString()
            is DataSourceTypesetBox -> "[${node.width.logText()}]"
            is DataSourceTypesetGlue -> "(${node.width.logText()}|${node.y.logText()}|${node.z.logText()})"
            is DataSourceTypesetPenalty -> when (node.p) {
                Int.MIN_VALUE -> "↵"
                Int.MAX_VALUE -> "`"
                else -> "^"
            }
        }
    }
}

val BREAK_LINE_PENALTY = DataSourceTypesetPenalty(
    width = DataSourceTypesetZeroSize,
    p = Int.MIN_VALUE,
    f = true,
)

val NOT_BREAK_PENALTY = DataSourceTypesetPenalty(
    width = DataSourceTypesetZeroSize,
    p = Int.MAX_VALUE,
    f = true,
)

val FILL_LINE_GLUE = DataSourceTypesetGlue(
    width = DataSourceTypesetZeroSize,
    y = DataSourceTypesetLineFillSize,
    z = DataSourceTypesetZeroSize,
)

val MATCH_LINE_GLUE = DataSourceTypesetGlue(
    width = DataSourceTypesetZeroSize,
    y = DataSourceTypesetPositiveInfinitySize,
    z = DataSourceTypesetZeroSize,
)
