/*
 * Groups three integer status constants, valued 0, 1 and 2, under one object.
 */
package com.tencent.calvaza.book.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object LectureStatus {
    public val UNKNOW = 0
    public val FINISH = 1
    public val NOT_FINISH = 2
}
