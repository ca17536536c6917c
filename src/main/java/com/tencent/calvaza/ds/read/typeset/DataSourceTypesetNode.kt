package com.tencent.calvaza.ds.read.typeset

/**
 * An element of a typeset paragraph in the box/glue/penalty model: a box (text that takes room),
 * a glue (stretchable space: natural width, stretch y, shrink z) or a penalty (a possible line
 * break). Every node has a width; the serializers and the line breaker switch over the kinds.
 */
sealed interface DataSourceTypesetNode {
    val width: DataSourceTypesetSize
}
