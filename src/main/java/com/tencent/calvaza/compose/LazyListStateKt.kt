/*
 * Pointer and scroll helpers for lazy lists. The modifier follows the first pointer in the initial
 * pass and feeds its positions to a VelocityTracker and a VelocityFixContext. Once a drag moves
 * vertically past half the touch slop, it consumes the position changes. On lift it may pass the
 * velocity from fixVelocity to onFling. The LazyListState extensions read layout info and scroll
 * position to tell whether the list is at its end or start.
 */
package com.tencent.calvaza.compose

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.consumePositionChange
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.isActive

/**
 * 监听快划事件
 *
 * @param onFling 回调中的速度已经过 VelocityFixContext 修正
 */
fun Modifier.disallowScrollAndFling(onFling: (Float) -> Unit) = pointerInput("") {
    // The pointerInput coroutine's context is checked on each turn so the loop stops when that
    // coroutine is cancelled.
    val currentContext = coroutineContext
    awaitPointerEventScope {
        val velocityTracker = VelocityTracker()
        var startPosition = Offset.Zero
        var noticeVertical = false
        val velocityFixContext = VelocityFixContext()
        while (currentContext.isActive) {
            // The Initial pass sees events before descendants do; only the first change is
            // followed, so other fingers are ignored.
            awaitPointerEvent(PointerEventPass.Initial).changes.getOrNull(0)?.also { change ->
                if (ModuleContext.isEinkLauncher()) {
                    ELog.log(
                        Log.INFO,
                        "cginetest",
                        "${change.type}; ${change.position.y}; pressed = ${change.pressed}; uptimeMillis = ${change.uptimeMillis}"
                    )
                }
                when {
                    change.changedToDownIgnoreConsumed() -> {
                        noticeVertical = false
                        startPosition = change.position
                        velocityFixContext.down(change.position)

                        velocityTracker.resetTracking()
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                    }
                    change.pressed && change.positionChangedIgnoreConsumed() -> {
                        velocityFixContext.update(change.position)
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                        // Example: with an 8 px slop, vertical travel beyond 4 px latches
                        // noticeVertical, and every later move of this gesture is consumed
                        // whatever its direction.
                        if (!noticeVertical && abs(change.position.y - startPosition.y) > viewConfiguration.touchSlop / 2
                        ) {
                            noticeVertical = true
                            change.consumePositionChange()
                        } else if (noticeVertical) {
                            change.consumePositionChange()
                        }
                    }
                }

                // Kept outside the when so the lift is handled as well as any down or move case.
                if (change.changedToUpIgnoreConsumed()) {
                    velocityTracker.addPosition(change.uptimeMillis, change.position)

                    // Built from every position since the down, in pixels per second; only the
                    // vertical part is used.
                    val velocity = velocityTracker.calculateVelocity()
                        .y
                    velocityFixContext.up(change.position)
                    if (ModuleContext.isEinkLauncher()) {
                        ELog.log(
                            Log.INFO,
                            "cginetest",
                            "velocity = $velocity; continuousUpCount = ${velocityFixContext.continuousUpCount}"
                        )
                    }
                    // Needs vertical travel over the full slop plus speed above 200 px/s or a
                    // continuousUpCount of magnitude 3 or more; 30 px at 150 px/s fires only on
                    // the count.
                    if (abs(change.position.y - startPosition.y) > viewConfiguration.touchSlop
                        && (abs(velocity) > 200f || abs(velocityFixContext.continuousUpCount) >= 3)
                    ) {
                        onFling(velocityFixContext.fixVelocity(velocity))
                    }
                    velocityTracker.resetTracking()
                }
            }
        }
    }
}

/**
 * 是否到底部了
 *
 * @param allowMissingBottom 允许留个底部距离
 *
 */
fun LazyListState.isBottom(allowMissingBottom: Int = 0): Boolean {
    val visibleItems = layoutInfo.visibleItemsInfo
    // False when the last item is not visible, including an empty list, where the searched index
    // is -1.
    val last = visibleItems.firstOrNull {
        it.index == layoutInfo.totalItemsCount - 1
    } ?: return false
    // Example: viewport end 1000, last item at 900 with size 120 ends at 1020, so this is false by
    // default and true once allowMissingBottom reaches 20.
    val endOffset = last.offset + last.size
    return endOffset <= layoutInfo.viewportEndOffset + allowMissingBottom
}

/**
 * 是否到顶部了
 *
 */
fun LazyListState.isTop(): Boolean {
    return firstVisibleItemIndex == 0 && firstVisibleItemScrollOffset <= 0
}
