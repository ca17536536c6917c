package com.tencent.calvaza.ds.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Wraps TimeOffSetting in a full-width column and passes all four arguments through unchanged. The
 * column's click handler does nothing, but it consumes taps, so they do not reach whatever is
 * drawn beneath this area.
 */
@Composable
fun TimeOffSettingOp(
    bookId: String,
    item: PlayItem,
    timeOffFlow: StateFlow<TimeOffInfo>,
    currentPlayStatus: MutableStateFlow<RnGetPlayStatusResult>,
) = Column(
    // Takes clicks with an empty handler and no indication.
    modifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = MutableInteractionSource(),
            indication = null,
            onClick = {},
        ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    // TimeOffSetting is pinned to the top-start corner.
    Box(
        contentAlignment = Alignment.TopStart,
        content = { TimeOffSetting(bookId = bookId, item = item, timeOffFlow = timeOffFlow, currentPlayStatus = currentPlayStatus) },
    )
}
