/*
 * Three Compose controls: a text button that dims while pressed, a switch whose thumb can be
 * tapped or dragged, and a plain tap switch. Both switches keep their own selection in remembered
 * state keyed on the `selected` argument, so passing a new `selected` value resets them.
 * SliderSwitchBox feeds one interaction source to both its click and drag handlers. It moves the
 * thumb in pixels while dragging, then settles it at either end with an animation, and reports a
 * changed selection from composition. SwitchBox flips its state and reports it inside the click
 * handler.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Default button padding: 18dp on each side and none above or below.
 */
val ContentPadding1: PaddingValues = PaddingValues(
    start = 18.dp,
    top = 0.dp,
    end = 18.dp,
    bottom = 0.dp,
)

@Composable
fun FillStyle1Button(
    text: String,
    modifier: Modifier = Modifier,
    radiusHeight: Dp,
    contentPadding: PaddingValues = ContentPadding1,
    contentSize: TextUnit = with(LocalDensity.current) { 12.dp.toSp() },
    contentWeight: FontWeight? = FontWeight.Normal,
    onClick: (() -> Unit),
    contentColor: Color = Color.White,
    enabled: Boolean = true
) {
    // The same source is passed to clickable, so `pressed` follows real touches; with indication
    // null, the alpha change is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressed (0.5) is checked before enabled, so it wins; an enabled idle button is 1.0 and a
    // disabled one 0.2.
    Box(
        modifier
            .alpha(if (pressed) 0.5f else if (enabled) 1.0f else 0.2f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .clip(RoundedCornerShape(radiusHeight))
            .background(Color.White)
            .padding(contentPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = contentColor,
            fontSize = contentSize,
            fontWeight = contentWeight
        )
    }
}

/**
 * @param thumbVerMargin 滑块的垂直边距
 * @param thumbHorMargin 滑块的水平边距
 * @param onClick 选中状态变化回调
 */
@Composable
fun SliderSwitchBox(
    modifier: Modifier,
    selected: Boolean = false,
    selectBackgroundColor: Color = Color.White,
    normalBackgroundColor: Color = Color.White,
    thumbVerMargin: Dp = 1.dp,
    thumbHorMargin: Dp = 1.dp,
    onClick: (@Composable ((Boolean) -> Unit))? = null
) {
    // This source goes to both the outer clickable and the thumb's draggable, so a drag on the
    // thumb is seen by both.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // `select` is the live selection and `cacheSelect` the last value reported to onClick. Both
    // start again from `selected` whenever the caller changes it.
    val select = remember(selected) { mutableStateOf(selected) }
    val cacheSelect = remember(selected) { mutableStateOf(selected) }
    // While dragging, this alpha fades in a selectBackgroundColor overlay, from 0 with the thumb
    // at the left to 1 at the right end.
    val backgroundColorAlpha = remember { mutableStateOf(0f) }
    val isDragging = remember { mutableStateOf(false) }

    // The selected colour is used only when selected and not dragging; during a drag the normal
    // colour sits under the fading overlay.
    val clickModifier = Modifier
        .background(
            if (select.value && !isDragging.value) selectBackgroundColor else normalBackgroundColor,
            CircleShape
        )
        .then(modifier)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = true,
        ) {
            // A tap only flips the state; onClick is called later, from the compare in
            // composition.
            select.value = !select.value
        }

    Box(
        modifier = clickModifier,
        contentAlignment = Alignment.TopStart
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    selectBackgroundColor.copy(alpha = backgroundColorAlpha.value), CircleShape
                )
                .padding(horizontal = thumbHorMargin, vertical = thumbVerMargin),
            propagateMinConstraints = false
        ) {
            val localDensity = LocalDensity.current
            // These constraints are measured inside the thumb margins, and the thumb is a square
            // as tall as this height.
            val boxHeight = with(localDensity) { constraints.maxHeight.toDp() }
            val boxWidth = with(localDensity) { constraints.maxWidth.toDp() }

            // Thumb travel is width minus height, e.g. 50dp wide and 30dp high gives 20dp, which
            // is turned into pixels for the drag math.
            var leftDp = boxWidth - boxHeight
            val maxLeftDp = with(localDensity) { leftDp.toPx() }
            // Not keyed, so the starting offset comes from the selection at first composition and
            // is corrected by the settle branch below.
            val actualLeft = remember { mutableStateOf(if (select.value) maxLeftDp else 0f) }
            var scrollDelta = 0f

            // scrollDelta holds the last drag step so onDragStopped can read the direction; it is
            // a plain local and starts at 0 on each recomposition.
            val state: DraggableState = rememberDraggableState { delta ->
                scrollDelta = delta
                // Clamped to the track, e.g. with max 60px, 50 + 20 gives 60 and alpha 1.0.
                actualLeft.value = (actualLeft.value + delta).coerceIn(0f, maxLeftDp)
                backgroundColorAlpha.value = (actualLeft.value / maxLeftDp).coerceIn(0f, 1f)
            }

            val actualLeftDp = with(localDensity) { actualLeft.value.toDp() }

            // While dragging, the thumb follows the finger. Otherwise the pixel offset snaps to
            // the end that matches `select`, and leftDp stays at full travel or becomes 0.
            if (isDragging.value) {
                leftDp = actualLeftDp
            } else {
                backgroundColorAlpha.value = 0f
                if (select.value) {
                    if (actualLeft.value != maxLeftDp) {
                        actualLeft.value = maxLeftDp
                    }
                } else {
                    if (actualLeft.value != 0f) {
                        actualLeft.value = 0f
                    }
                    leftDp = 0.dp
                }
            }
            // The thumb animates toward leftDp, both when settling and while following a drag.
            val leftAnimation: Dp by animateDpAsState(leftDp)

            // Comparing with the cached value reports each committed change once, whether it came
            // from a tap or a drag.
            if (cacheSelect.value != select.value) {
                cacheSelect.value = select.value
                onClick?.invoke(select.value)
            }

            Box(
                modifier = Modifier
                    .size(boxHeight)
                    .offset(x = leftAnimation, y = 0.dp)
                    .draggable(
                        state = state,
                        Orientation.Horizontal,
                        interactionSource = interactionSource,
                        onDragStarted = {
                            isDragging.value = true
                        },
                        onDragStopped = { delta ->
                            if (delta != 0f && scrollDelta != 0f) {
                                // With nonzero release velocity and a last step, the direction of
                                // that step decides: moving right selects.
                                select.value = scrollDelta > 0f
                            } else {
                                // Otherwise the position decides, e.g. max 60px and thumb at 35px
                                // is past 30, so it is selected.
                                select.value = actualLeft.value > maxLeftDp / 2
                            }
                            scrollDelta = 0f
                            isDragging.value = false
                        }
                    )
                    .background(Color.White, CircleShape)
            )
        }
    }
}

@Composable
fun SwitchBox(modifier: Modifier, selected: Boolean = false, onClick: ((Boolean) -> Unit)? = null) {
    // Resets to `selected` when the caller passes a new value.
    val select = remember(selected) { mutableStateOf(selected) }
    Column(
        modifier = modifier
            .border(1.dp, Color.Black, RoundedCornerShape(30.dp))
            .clip(RoundedCornerShape(30.dp))
            .clickable {
                // The new value is reported at once, inside the click handler.
                select.value = !select.value
                onClick?.invoke(select.value)
            }
            .background(if (select.value) Color.Black else Color.White)
            .padding(5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // A 12dp knob that moves to the right edge and turns white when selected.
        Column(
            modifier = Modifier
                .width(12.dp)
                .height(12.dp)
                .clip(RoundedCornerShape(30.dp))
                .align(if (select.value) Alignment.End else Alignment.Start)
                .background(if (select.value) Color.White else Color.Black),
            verticalArrangement = Arrangement.Top
        ) {}
    }
}
