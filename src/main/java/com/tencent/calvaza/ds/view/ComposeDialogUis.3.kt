package com.tencent.calvaza.ds.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.utils.vibrate
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

@Composable
fun SpeedSlider(
    fragment: CalvaZaFragment,
    albumIdOrBookId: String,
    playListType: PlayListType,
    trackId: String?,
    mpListType: MpListType?,
    onSpeedChange: (((Float, Boolean) -> Unit))
) {
    val context = LocalContext.current
    // Album speed is kept per album, while tts, mp and mpList share the book TTS speed, narrowed
    // by mpListType.
    val curSpeed = when (playListType) {
        PlayListType.album -> ReactNativePlayerService.getAlbumSpeed(albumIdOrBookId)
        PlayListType.tts, PlayListType.mp, PlayListType.mpList -> ReactNativePlayerService.getBookTTSSpeed(albumIdOrBookId, mpListType)
    }
    // Keyed to nothing, so the stored speed is read into the index only once; later changes to it
    // don't move the slider while this stays composed.
    val speedIndex = remember {
        mutableStateOf(PlaySpeed.getIndex(curSpeed.toFloat()))
    }
    // Tracks the last step that triggered a vibration, apart from the slider position; starting at
    // the same index means the first composition never vibrates.
    val curIndex = remember {
        mutableStateOf(PlaySpeed.getIndex(curSpeed.toFloat()))
    }
    // Reading the state here makes the slider recompose whenever the index changes.
    val localSpeedIndex = speedIndex.value
    val localSlide = remember(onSpeedChange, speedIndex) {
        { newIndex: Int ->
            onSpeedChange(PlaySpeed.getSpeed(newIndex), false)
            speedIndex.value = newIndex
        }
    }
    // Keyed on the ids too, so the report always carries the current album, type and track.
    val onValueChangeFinished = remember(onSpeedChange, speedIndex, albumIdOrBookId, playListType, trackId) {
        { newIndex: Int ->
            val speed = PlaySpeed.getSpeed(newIndex)
            onSpeedChange(speed, false)
            speedIndex.value = newIndex
            // Only the end of a drag is reported; intermediate steps from onValueChange are not.
            speedOssReport(albumIdOrBookId, playListType, trackId, speed)
        }
    }
    WeHearSlider(
        backgroundModifier = Modifier
            .clip(RoundedCornerShape(100.dp))
            .background(color = colorResource(id = R.color.seekbar_bg)),
        thumbSize = 36.dp,
        startPadding = 0.dp,
        endPadding = 0.dp,
        startContent = {},
        endContent = {},
        range = localSpeedIndex,
        maxRange = PlaySpeed.SPEED_COUNT,
        sliderValue = {
            // vibrate once each time the thumb moves onto another speed step
            if (curIndex.value != it) {
                context.vibrate()
                curIndex.value = it
            }
            SpeedSliderThumb(
                PlaySpeed.getSpeed(it),
            )
        },
        onValueChange = localSlide,
        onValueChangeFinished = onValueChangeFinished,
    )
}

@Composable
fun SpeedSettingOp(
    fragment: CalvaZaFragment,
    albumIdOrBookId: String,
    playListType: PlayListType,
    trackId: String?,
    mpListType: MpListType?,
    onSpeedChange: (((Float, Boolean) -> Unit))
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // swallows clicks so they don't reach the views below
            .clickable(
                indication = null,
                interactionSource = MutableInteractionSource(),
                onClick = {},
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(modifier = Modifier) {
            SpeedSetting(
                fragment, albumIdOrBookId, playListType, trackId, mpListType, onSpeedChange
            )
        }
    }
}
