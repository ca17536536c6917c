package com.tencent.calvaza.ds.view

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.coroutineScope

/**
 * The [DraggableState] of the sliders in Slider.kt: every delta (a user drag, a tap jump, a snap
 * frame) goes to [onDelta]; [isDragging] is true while a drag (user or animated snap) runs, so a
 * new touch can take over at once. Drags of higher priority cancel running ones.
 */
internal class SliderDraggableState(val onDelta: (Float) -> Unit) : DraggableState {

    var isDragging by mutableStateOf(false)
        private set

    private val dragScope: DragScope = object : DragScope {
        override fun dragBy(pixels: Float) = onDelta(pixels)
    }

    private val dragMutex = MutatorMutex()

    override suspend fun drag(dragPriority: MutatePriority, block: suspend DragScope.() -> Unit) {
        coroutineScope {
            isDragging = true
            try {
                dragMutex.mutateWith(dragScope, dragPriority, block)
            } finally {
                isDragging = false
            }
        }
    }

    override fun dispatchRawDelta(delta: Float) = onDelta(delta)
}
