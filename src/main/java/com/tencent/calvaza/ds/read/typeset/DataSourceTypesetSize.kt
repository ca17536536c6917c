package com.tencent.calvaza.ds.read.typeset

sealed interface DataSourceTypesetSize {

    operator fun div(other: Int): DataSourceTypesetSize
    operator fun times(other: Int): DataSourceTypesetSize

    operator fun div(other: Float): DataSourceTypesetSize
    operator fun times(other: Float): DataSourceTypesetSize

    fun isCharSize(): Boolean
    fun charFactor(): Float

    /**
     * Index defaults to -1 when the caller has no character position.
     */
    fun calcWidth(
        param: DataSourceTypesetSizeParam,
        index: Int = -1,
    ): Float
}


// 零与无穷大的系数直接返回对应的单例尺寸
fun DataSourceTypesetCharSizeWithFactor(
    char: Char,
    factor: Float = 1f,
) = when (factor) {
    // Zero and infinite factors collapse to the singletons, and the char or index is dropped. For
    // example, factor 0f for 'a' returns the zero size. NaN matches no branch and is kept as
    // given.
    0f -> DataSourceTypesetZeroSize
    Float.POSITIVE_INFINITY -> DataSourceTypesetPositiveInfinitySize
    Float.NEGATIVE_INFINITY -> DataSourceTypesetNegativeInfinitySize
    else -> DataSourceTypesetCharSize(char, factor)
}

fun DataSourceTypesetIndexSizeWithFactor(
    index: Int,
    factor: Float = 1f,
) = when (factor) {
    0f -> DataSourceTypesetZeroSize
    Float.POSITIVE_INFINITY -> DataSourceTypesetPositiveInfinitySize
    Float.NEGATIVE_INFINITY -> DataSourceTypesetNegativeInfinitySize
    else -> DataSourceTypesetIndexSize(index, factor)
}

val dataSourceTypesetSpaceSize = DataSourceTypesetCharSize(' ')
/**
 * The penalty serializer recognises this value by equality and stores it as a flag.
 */
val DataSourceTypesetEmDashSize = DataSourceTypesetCharSize('-')

/**
 * An element of a typeset paragraph in the box/glue/penalty model: a box (text that takes room),
 * a glue (stretchable space: natural width, stretch y, shrink z) or a penalty (a possible line
 * break). Every node has a width; the serializers and the line breaker switch over the kinds.
 */
sealed interface DataSourceTypesetNode {
    val width: DataSourceTypesetSize
}
