/*
 * Suspends for half a second, then clears the dragging flag; a cancellation during the delay
 * leaves the flag set.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * 延迟 500ms 后结束拖拽状态
 */
suspend fun resetDraggingAfterDelay(isDragging: MutableState<Boolean>) {
    delay(500L)
    isDragging.value = false
}
