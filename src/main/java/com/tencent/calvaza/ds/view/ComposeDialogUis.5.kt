package com.tencent.calvaza.ds.view

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ds.utils.secToDurationString

@Composable
fun TimeOffThumb(timeOff: Int, timeOffText: String? = null){
    Box(modifier = Modifier
        .size(12.dp)
        .shadow(8.dp, RoundedCornerShape(50), true)
    )
    Box(modifier = Modifier
        .fillMaxSize()
        .border(2.dp, Color.Black, RoundedCornerShape(20.dp))
        .clip(RoundedCornerShape(20.dp))
        .background(Color.White), contentAlignment = Alignment.Center) {
        // Nothing is shown at zero or below; timeOffText, when given, replaces the number.
        if (timeOff > 0){
            // Falls back to the default font until the typeface is ready.
            Text(text = timeOffText ?: timeOff.toString(), color = Color.Black,
                fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                fontWeight = FontWeight.Bold,
                fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let{
                    FontFamily(it)
                },
                textAlign = TextAlign.Center)
        }
    }

}

@Composable
private fun TimeOffTimeCal(timeOff: Long, isDragging: Boolean, maxTime: Long, noAddTime: Boolean = false){
    /**
     * 使用elapsedRealtime统计剩余时间
     */
    val currentLeftTime = remember {
        // With noAddTime, timeOff is already the remaining ms and is shown unchanged.
        if (noAddTime){
            mutableStateOf(timeOff)
        }else{
            // timeOff is a deadline on the elapsedRealtime clock in ms, so remaining time is
            // deadline minus now; a deadline 90000 ms ahead shows 90 s.
            mutableStateOf(timeOff - SystemClock.elapsedRealtime())
        }
    }
    //每一frame更新currentLeftTime
    LaunchedEffect(timeOff) {
        // Waits for the first frame before the first update.
        withFrameNanos {  }
        while (true){
            currentLeftTime.value = if (noAddTime){
                timeOff
            }else{
               timeOff - SystemClock.elapsedRealtime()
            }
            // The loop ends once time runs out or while dragging, and restarts only when timeOff
            // changes.
            if (currentLeftTime.value > 0 && !isDragging){
                withFrameNanos {  }
            }else{
                break
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Milliseconds become whole seconds, dropping the remainder: 1999 ms shows as 1 s.
        val leftTime = currentLeftTime.value / 1000
        val timeOffMin = leftTime / 60
        // Over max when whole minutes exceed maxTime, or equal it with seconds left: maxTime 30,
        // leftTime 1805 gives 30 min 5 s, so true.
        val moreThanMax = timeOffMin > maxTime || (timeOffMin == maxTime && (leftTime % 60) > 0)

        Text(text = "播放 ", color = Color.Black,
            fontSize = with(LocalDensity.current) { 20.dp.toSp() },
            fontWeight = FontWeight.Bold
        )

        secToDurationString(leftTime, noAddTime = true, moreThanMax = moreThanMax).apply {
            Text(text = this, color = Color.Black,
                fontSize = with(LocalDensity.current) { 20.dp.toSp() },
                fontWeight = FontWeight.Bold,
                fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let{
                    FontFamily(it)
                }
            )
        }

        Text(text = " 后关闭", color = Color.Black,
            fontSize = with(LocalDensity.current) { 20.dp.toSp() },
            fontWeight = FontWeight.Bold
        )
    }
}
