/*
 * Two Compose controls turn a horizontal drag or press into a discrete index: a bar split into
 * equal segments with an indicator, and a ticked slider with a thumb. Each keeps the indicator or
 * thumb position as a pixel offset in a mutable state. They map that offset to an index by
 * rounding offset/maxOffset*(count-1), and map an index back to an offset. Finger drags, presses
 * and the snap animation all feed deltas through one draggable state, so the clamp (and, for the
 * slider, the change callback) runs for each of them. On release the index is reported, and a
 * short tween moves the offset onto the exact tick.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 把宽度按tabCount平均分段的滑动控件
 *
 * @param currentTab 当前选中的tab
 * @param tabCount 总tab的个数
 * @param onTouchEnd 当拖动结束时的回调
 * @param extraKey 额外的值，可以通过此值传入，强制刷新
 * @param backgroundLayer 背景的绘制回调，会传进去每个tab的宽度、tab的个数和当前选中的tab
 * @param foregroundLayer 前景的绘制回调，同上
 * @param indicator 当前index的绘制回调，推荐在这里绘制slider的滑块
 */
@Composable
fun WeHearAvgTabSegment(
    modifier: Modifier,
    currentTab: Int,
    tabCount: Int = 100,
    onTouchEnd: ((Int) -> Unit)? = null,
    extraKey: Any? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    backgroundLayer: @Composable ((tabWidth: Dp, total: Int, progress: Int) -> Unit)? = null,
    foregroundLayer: @Composable ((tabWidth: Dp, total: Int, progress: Int) -> Unit)? = null,
    indicator: @Composable (tabWidth: Dp, indicatorOffset: Dp) -> Unit
) {
    Box(modifier) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val density = LocalDensity.current
            val width = constraints.maxWidth.toFloat()
            // The indicator is one segment wide, so maxOffset is where its left edge sits at the
            // last segment: 400px and 4 tabs give tabWidth 100 and maxOffset 300.
            val tabWidth = width / tabCount
            val maxOffset = width - tabWidth
            val tabWidthDp = with(density) { tabWidth.toDp() }

            backgroundLayer?.invoke(tabWidthDp, tabCount, currentTab)

            // Rounds to the nearest index. With maxOffset 300 and 4 tabs, offset 140 gives 1.4, so
            // 1, and offset 160 gives 1.6, so 2. The early 0 avoids dividing by zero when there is
            // no room or only one tab.
            val convertToProgress: (Float) -> Int = remember(tabCount, maxOffset) {
                { offset: Float ->
                    if (maxOffset <= 0f || tabCount <= 1) 0
                    else (offset / maxOffset * (tabCount - 1)).roundToInt().coerceIn(0, tabCount - 1)
                }
            }
            // The inverse mapping. Index 2 of 4 gives 300*2/3 = 200. The index is not clamped, so
            // an out-of-range currentTab yields an offset outside 0..maxOffset.
            val convertToOffset: (Int) -> Float = remember(maxOffset, tabCount) {
                { progress: Int ->
                    if (tabCount <= 1) 0f else maxOffset * progress / (tabCount - 1)
                }
            }
            val scope = rememberCoroutineScope()

            // raw offset
            val rawOffsetState = remember(maxOffset, tabCount) { mutableStateOf(convertToOffset(currentTab)) }

            // The offset is rebuilt from currentTab only when the width or tab count changes. A
            // new currentTab alone does not move the indicator, but changing extraKey rewrites the
            // offset during composition.
            val extraKeyState = remember { mutableStateOf(extraKey) }
            if (extraKeyState.value != extraKey) {
                extraKeyState.value = extraKey
                rawOffsetState.value = convertToOffset(currentTab)
            }
            // Keyed like the offset so the clamp bound follows the current width. Each delta is
            // added to the offset and clamped to 0..maxOffset.
            val dragState = remember(maxOffset, tabCount) {
                SliderDraggableState { delta ->
                    rawOffsetState.value = (rawOffsetState.value + delta).coerceIn(0f, maxOf(maxOffset, 0f))
                }
            }
            // 松手时吸附到最近的tab，并回调当前的tab
            val onTouchEndState = rememberUpdatedState(newValue = { velocity: Float ->
                val current = rawOffsetState.value
                val target = convertToOffset(convertToProgress(current))
                if (current != target) {
                    // The snap runs in the composition's scope, so onTouchEnd gets the rounded
                    // index at once, before the animation ends. For example, a release at 140
                    // snaps to 100 and reports 1.
                    scope.launch {
                        animateToTarget(dragState, current, target, velocity)
                    }
                }
                onTouchEnd?.invoke(convertToProgress(current))
            })
            // No compensation is passed here, so a tap's x maps straight to an offset.
            val pressModifier = Modifier.sliderPressModifier(
                dragState, interactionSource, maxOffset, rawOffsetState, convertToProgress, convertToOffset, onTouchEndState
            )
            // When the state reports dragging, for example during the snap, draggable skips the
            // touch-slop wait, so a new touch takes over at once.
            val isDrag = dragState.isDragging
            // The fling velocity from onDragStopped becomes the initial velocity of the snap
            // tween.
            val dragModifier = Modifier.draggable(
                state = dragState,
                orientation = Orientation.Horizontal,
                interactionSource = interactionSource,
                startDragImmediately = isDrag,
                onDragStopped = { velocity -> onTouchEndState.value.invoke(velocity) }
            )
            // The indicator lambda gets the offset in dp and positions itself.
            val indicatorOffset = with(density) { rawOffsetState.value.toDp() }
            Box((Modifier.fillMaxSize() then pressModifier) then dragModifier, contentAlignment = Alignment.TopStart) {
                indicator(tabWidthDp, indicatorOffset)
            }
            foregroundLayer?.invoke(tabWidthDp, tabCount, currentTab)
        }
    }
}

/**
 * 带刻度和Thumb的滑动控件
 *
 * @param progress 当前的进度
 * @param tickCount slider的刻度
 * @param onTouchChange 在拖动的过程中会调用，传入当前slider的数值
 * @param onTouchEnd 当拖动结束时会调用，传入当前slider的数值
 * @param thumbSize Thumb的尺寸
 * @param thumbVerMargin Thumb的上下边距
 * @param thumbHorMargin Thumb的左右边距
 * @param extraKey 额外的值，可以通过此值传入，强制刷新
 * @param interactionSource MutableInteractionSource
 * @param backgroundLayer 背景的绘制回调
 * @param foregroundLayer 前景的绘制回调
 * @param backgroundThumbRule 背景的刻度标识回调，会传进去每个tab的宽度，绘制的格数和thumbSize
 * @param foregroundThumbRule 前景的刻度标识回调，会传进去每个tab的宽度，绘制的格数和thumbSize
 * @param thumb 根据当前的进度，绘制Thumb
 */
@Composable
fun WeHearSlider(
    modifier: Modifier,
    progress: Int,
    tickCount: Int = 100,
    onTouchChange: ((Int) -> Unit)? = null,
    onTouchEnd: ((Int) -> Unit)? = null,
    thumbSize: Dp = 40.dp,
    thumbVerMargin: Dp = 4.dp,
    thumbHorMargin: Dp = 4.dp,
    extraKey: Any? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    backgroundLayer: @Composable (() -> Unit)? = null,
    foregroundLayer: @Composable (() -> Unit)? = null,
    backgroundThumbRule: @Composable ((tickWidth: Dp, count: Int, thumbSize: Dp) -> Unit)? = null,
    foregroundThumbRule: @Composable ((tickWidth: Dp, count: Int, thumbSize: Dp) -> Unit)? = null,
    thumb: @Composable (Int) -> Unit
) {
    // Defaults give 40+4+4 = 48dp, which leaves 40dp of content after the 4dp top and bottom
    // padding below.
    Box(Modifier
        .fillMaxWidth()
        .height(thumbSize + thumbVerMargin + thumbHorMargin)
        .then(modifier)) {
        backgroundLayer?.invoke()
        BoxWithConstraints(Modifier.fillMaxSize().padding(thumbHorMargin, thumbVerMargin)) {
            val density = LocalDensity.current
            val thumbSizePx = with(density) { thumbSize.toPx() }
            // The thumb's left edge ranges over the width minus the thumb. For example, 300px of
            // content and a 120px thumb give 180.
            val maxOffset = constraints.maxWidth.toFloat() - thumbSizePx
            // This is the tick spacing handed to the rule layers: 180px over 10 ticks gives 20px.
            val spaceDp = with(density) { (maxOffset.div(tickCount - 1)).toDp() }

            backgroundThumbRule?.invoke(spaceDp, tickCount, thumbSize)

            // This is the same rounding as the segmented control, over the thumb's travel range.
            val convertToProgress: (Float) -> Int = remember(tickCount, maxOffset) {
                { offset: Float ->
                    if (maxOffset <= 0f || tickCount <= 1) 0
                    else (offset / maxOffset * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1)
                }
            }
            val convertToOffset: (Int) -> Float = remember(maxOffset, tickCount) {
                { progress: Int ->
                    if (tickCount <= 1) 0f else maxOffset * progress / (tickCount - 1)
                }
            }
            val scope = rememberCoroutineScope()

            // raw offset
            val rawOffsetState = remember(maxOffset, tickCount) { mutableStateOf(convertToOffset(progress)) }

            val extraKeyState = remember { mutableStateOf(extraKey) }
            if (extraKeyState.value != extraKey) {
                extraKeyState.value = extraKey
                rawOffsetState.value = convertToOffset(progress)
            }
            val dragState = remember(maxOffset, tickCount) {
                SliderDraggableState { delta ->
                    rawOffsetState.value = (rawOffsetState.value + delta).coerceIn(0f, maxOf(maxOffset, 0f))
                    // This fires on every delta, including snap frames and press jumps, so the
                    // same index can be reported several times in a row.
                    onTouchChange?.invoke(convertToProgress(rawOffsetState.value))
                }
            }
            // 松手时吸附到最近的刻度，并回调当前的进度
            val onTouchEndState = rememberUpdatedState(newValue = { velocity: Float ->
                val current = rawOffsetState.value
                val target = convertToOffset(convertToProgress(current))
                if (current != target) {
                    scope.launch {
                        animateToTarget(dragState, current, target, velocity)
                    }
                }
                onTouchEnd?.invoke(convertToProgress(current))
            })
            val indicatorOffset = with(density) { rawOffsetState.value.toDp() }
            // A tap's x is shifted left by whole tick gaps, one gap for every 1.5 gaps the thumb
            // spans. With 20dp gaps and a 40dp thumb, 40/30 truncates to 1, so the shift is 20dp.
            // At density 1, a tap at x=100 becomes 80, which gives 80/180*9 = 4 and an offset of
            // 80.
            val pressModifier =
                Modifier.sliderPressModifier(
                    draggableState = dragState,
                    interactionSource = interactionSource,
                    maxPx = maxOffset,
                    rawOffset = rawOffsetState,
                    convertToProgress = convertToProgress,
                    convertToRawOffset = convertToOffset,
                    gestureEndAction = onTouchEndState,
                    compensatePx = with(density) { spaceDp.toPx() } * (thumbSize / (3 * spaceDp / 2)).toInt()
                )
            // This applies the same slop skip while dragging, letting a touch interrupt the snap
            // animation.
            val isDrag = dragState.isDragging
            val dragModifier =
                Modifier.draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    interactionSource = interactionSource,
                    startDragImmediately = isDrag,
                    onDragStopped = { velocity -> onTouchEndState.value.invoke(velocity) }
                )

            // The press handler sits before the drag handler in the chain, and both cover the
            // whole padded area.
            Box((Modifier.fillMaxSize() then pressModifier) then dragModifier) {
                // The thumb is placed by left padding equal to the offset, so its left edge moves
                // over 0..maxOffset.
                Box(Modifier.fillMaxSize().padding(indicatorOffset, 0.dp, 0.dp, 0.dp)) {
                    // The thumb receives the caller's progress, not the dragged index, so it shows
                    // the new value only after the caller updates progress.
                    Box(Modifier.size(thumbSize), contentAlignment = Alignment.Center) {
                        thumb(progress)
                    }
                }
            }
            foregroundThumbRule?.invoke(spaceDp, tickCount, thumbSize)
        }
        foregroundLayer?.invoke()
    }
}

/**
 * Animate to the center of a certain tick
 *
 * @param state [DraggableState] to use for this drag
 * @param current 初始状态的位置
 * @param target 最终滑块的位置
 * @param velocity 滑块滑动的初始速度
 */
private suspend fun animateToTarget(
    state: DraggableState,
    current: Float,
    target: Float,
    velocity: Float
) {
    // The drag scope holds the state's mutation lock. A press drag with UserInput priority, or a
    // new user drag, can cancel this snap partway.
    state.drag {
        var latestValue = current
        // The tween lasts 100ms and starts from the release velocity. Each frame runs the update
        // block.
        Animatable(latestValue).animateTo(target, SliderToTickAnimation, velocity) {
            // dragBy adds to the offset, so only the change since the last frame is passed. This
            // keeps the clamp and callbacks in the path.
            dragBy(this.value - latestValue)
            latestValue = this.value
        }
    }
}

// 点击时把滑块移动到点击位置对应的刻度，松手后执行拖动结束的动作
private fun Modifier.sliderPressModifier(
    draggableState: DraggableState,
    interactionSource: MutableInteractionSource,
    maxPx: Float,
    rawOffset: State<Float>,
    convertToProgress: (Float) -> Int,
    convertToRawOffset: (Int) -> Float,
    gestureEndAction: State<(Float) -> Unit?>,
    compensatePx: Float = 0f
): Modifier = pointerInput(draggableState, interactionSource, maxPx) {
    // The restart keys cover the converters, because they and the draggable state share the width
    // and count keys. On press, the thumb jumps straight to the computed tick under UserInput
    // priority. A Press is emitted, then Release or Cancel. The end action then runs in either
    // case with velocity 0. The offset already sits on a tick, so no animation starts, and only
    // the index is reported.
    detectTapGestures(onPress = { pos ->
        val target = convertToRawOffset(convertToProgress(pos.x - compensatePx))
        draggableState.drag(MutatePriority.UserInput) {
            dragBy(target - rawOffset.value)
        }
        val press = PressInteraction.Press(pos)
        interactionSource.emit(press)
        val released = tryAwaitRelease()
        interactionSource.emit(if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press))
        gestureEndAction.value.invoke(0f)
    })
}

/** The default animation used when the Progress animates to a given tick. */
private val SliderToTickAnimation = TweenSpec<Float>(durationMillis = 100)
