package com.tencent.calvaza.ds.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

// Builds the speed setting panel with its title, a switch for the current album and the speed slider.
@Composable
fun SpeedSetting(fragment: CalvaZaFragment, albumIdOrBookId: String, playListType: PlayListType, trackId:String? = null, mpListType: MpListType? = null,
                 onSpeedChange: (finalSpeed: Float, isRemoteChange:Boolean)->Unit ) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Read with blocking calls on every recomposition. For an album the switch is on only when a
    // speed is stored for that album id; the other types use the flag in the second half of the
    // TTS speed pair.
    val selected = when(playListType) {
        PlayListType.album -> {
            AlbumService.blockingGetSpecificSpeed(albumIdOrBookId) != null
        }
        PlayListType.tts, PlayListType.mp,PlayListType.mpList -> {
            TTSService.blockingGetTTSSpeed(albumIdOrBookId, mpListType).second
        }
    }
    // remember keeps the first value, so later recompositions do not reset the state from the
    // store.
    val mutableState = remember { mutableStateOf(selected) }
    val density = LocalDensity.current
    // The clip uses the border's shape, so the white background stays inside the 16dp corners.
    Column(modifier = Modifier
        .fillMaxWidth()
        .border(BorderStroke(1.dp, Color.Black), shape = RoundedCornerShape(16.dp))
        .clip(RoundedCornerShape(16.dp))
        .background(Color.White)
        .padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .requiredHeight(28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the title the leftover width and pushes the switch group to the right
            // edge.
            Text(modifier = Modifier.weight(weight = 1f),
                color = Color.Black,
                text = "语速设置",
                fontWeight = FontWeight.Bold,
                fontSize = with(density) { 20.dp.toSp() })
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(fontSize = 14.sp, fontWeight = FontWeight.Normal, text = "仅应用到当前专辑", color = Color.Black)
                Spacer(modifier = Modifier.width(8.dp))
                SwitchBox(modifier = Modifier
                    .width(46.dp)
                    .height(22.dp), selected, {updateSpeed(coroutineScope, playListType, mutableState.value, albumIdOrBookId, mpListType
                ) {
                    mutableState.value = !mutableState.value
                }})
            }
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 22.dp), contentAlignment = Alignment.TopStart) {
            SpeedSlider(fragment, albumIdOrBookId, playListType, trackId, mpListType, onSpeedChange)
        }
    }

}
