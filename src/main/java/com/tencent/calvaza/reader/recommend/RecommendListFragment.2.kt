package com.tencent.calvaza.reader.recommend

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink

@Composable
fun dpToSp(dp: Dp): TextUnit {
    // Conversion uses the current density and font scale, so the same Dp gives a different sp when
    // the font scale changes.
    return LocalDensity.current.run { dp.toSp() }
}

@Composable
fun RatingButton(modifier: Modifier, isChoose: Boolean, onClick: ()->Unit,content: @Composable (isPressed: Boolean) -> Unit) {
    // Remembered so the same source survives recomposition; a new one each time would drop the
    // pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed  = interactionSource.collectIsPressedAsStateForElink()
    // Pressed and chosen look the same (black); white only when neither holds.
    val bgColor = if (isPressed.value) Color.Black else if(isChoose) Color.Black else Color.White

    // Indication is null, so no ripple shows; the background colour is the only press feedback.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .border(
                width = 1.dp,
                color = Color.Black,
                shape = CircleShape
            )
            .background(bgColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick() }
            .padding(horizontal = 0.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The live press state goes to the content so it can restyle while the button is held.
        content.invoke(if (isPressed.value) true else false)
    }
}

// Strips symbol and control characters and turns line breaks and special spaces into plain spaces.
fun replaceObjCharacter(input: String): String {
    // Newline is kept out of the removal set so it becomes a space instead of joining words:
    // "a\nb" gives "a b". A no-break space is not removed by the regex and becomes a plain space.
    return Regex("[\\p{So}\\p{C}&&[^\\n]]+").replace(input, "").replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFD',' ').trim()
}
