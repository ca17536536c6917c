/*
 * Compose building blocks for a player's speed panel and time-off panel. SpeedSettingOp wraps
 * SpeedSetting, which reads whether the album or book has its own speed, shows a switch that runs
 * updateSpeed, and hosts SpeedSlider. SpeedSlider turns the stored speed into a PlaySpeed index
 * and reports each step through onSpeedChange. On the time-off side, TimeOffSettingOp wraps
 * TimeOffSetting. calProxyIndex, getFixedClickIndex and updateTimeOff turn slider indexes into
 * minutes, and TimeOffTimeCal counts the remaining time down once per frame. The rest are drawing
 * helpers for tick lines, thumbs, labels and span text shared by both panels.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.util.isSmallDevice
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.res.colorResource
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.utils.vibrate
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import android.os.SystemClock
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ds.utils.secToDurationString
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.TextUnit
import com.tencent.calvaza.ds.album.isTTS
import androidx.compose.runtime.MutableState
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import androidx.compose.ui.text.buildAnnotatedString

/**
 * Draws the three inner ticks of one of three equal slider segments. Example on a 400dp screen
 * that is not small: 400 − (68·2 + 24·2 + 19·2) = 178dp, so the segment is 59.33dp wide and a
 * fifth is 11.87dp. Ticks then sit at about 11.9dp, 23.7dp (the long one) and 35.6dp.
 */
@Composable
fun ScaleLineForSpeed(modifier: Modifier, index: Int) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The helper returns pixels, and the density converts them to dp so they can be mixed with the
    // dp margins below.
    val screenWidth = with(density) { QMUIDisplayHelper.getScreenWidth(context).toDp() }
    val margin = when {
        isSmallDevice(context) -> 34.dp
        else -> 68.dp
    }
    // Screen width minus the side margins and paddings, split into three segments
    val scaleSpptLineWidth = (screenWidth - ((margin * 2f + 24.dp * 2f) + 19.dp * 2f)) / 3f
    // Only the first segment is shifted by 19dp. This matches one of the two 19dp terms taken off
    // the available width above.
    val startPadding = if (index == 0) 19.dp else 0.dp
    val subScaleIndex = scaleSpptLineWidth / 5f

    Box(
        modifier
            .padding(start = startPadding)
            .width(scaleSpptLineWidth),
        Alignment.TopStart) {

        // Positions 0 and 4 are the segment's own ends and draw nothing here. Only the three inner
        // fifths get a tick.
        for (i in 0 until 5) {
            // Type 2 equals SPLIT_TYPE_LONG, so DrawScaleLine draws the middle tick 10dp tall and
            // the others 6dp.
            val type = if (i == 2) 2 else 1
            if (i in 1..3) {
                // Each tick box fills the height and is pushed right by i fifths. DrawScaleLine
                // then centres its 1dp line inside it.
                val subModifier = Modifier
                    .padding(start = subScaleIndex * i)
                    .fillMaxHeight()
                DrawScaleLine(subModifier, type)
            }
        }
    }
}

@Composable
fun SpeedBackgroundLayer(horPadding: Dp = 19.dp) {

    // background
    Box(modifier = Modifier.fillMaxSize()) {

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (i in 0 until 3) {
                val start = when (i) {
                    0 -> 45.dp
                    1 -> 45.dp
                    2 -> 40.dp
                    else -> 0.dp
                }
            }
        }

        // slowly/fast text
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sizes are given in dp and converted with toSp, so the labels keep a fixed 13dp size
            // whatever the user's font scale is.
            val density = LocalDensity.current
            Text(
                text = "慢",
                modifier = Modifier.padding(start = horPadding),
                color = Color.Black,
                fontSize = with(density) { 13.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
            // The weighted spacer takes all leftover width, pinning the second label to the row's
            // end.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "快",
                modifier = Modifier.padding(end = horPadding),
                color = Color.Black,
                fontSize = with(density) { 13.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Builds the speed setting panel with its title, a switch for the current album and the speed slider.
@Composable
fun SpeedSetting(fragment: CalvaZaFragment, albumIdOrBookId: String, playListType: PlayListType, trackId:String? = null, mpListType: MpListType? = null,
                 onSpeedChange: (finalSpeed: Float, isRemoteChange:Boolean)->Unit ) {
    // For albums the switch shows whether a specific speed is stored. For the other list types it
    // uses the flag in the pair's second slot. These blocking reads run on every composition, but
    // only the first result seeds the remembered state.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val selected = when(playListType) {
        PlayListType.album -> {
            AlbumService.blockingGetSpecificSpeed(albumIdOrBookId) != null
        }
        PlayListType.tts, PlayListType.mp,PlayListType.mpList -> {
            TTSService.blockingGetTTSSpeed(albumIdOrBookId, mpListType).second
        }
    }
    // Holds the switch state that updateSpeed receives, so the service call knows whether to clear
    // or store the specific speed.
    val mutableState = remember { mutableStateOf(selected) }
    val density = LocalDensity.current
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
            // Weight 1 lets the title absorb the free width and pushes the switch group to the
            // end.
            Text(modifier = Modifier.weight(weight = 1f),
                color = Color.Black,
                text = "语速设置",
                fontWeight = FontWeight.Bold,
                fontSize = with(density) { 20.dp.toSp() })
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(fontSize = 14.sp, fontWeight = FontWeight.Normal, text = "仅应用到当前专辑", color = Color.Black)
                Spacer(modifier = Modifier.width(8.dp))
                // A tap launches updateSpeed with the current toggle value. The toggle is flipped
                // only in the completion callback, after the service work in the launched
                // coroutine has finished.
                SwitchBox(modifier = Modifier
                    .width(46.dp)
                    .height(22.dp), selected, {coroutineScope.updateSpeed(playListType, mutableState.value, albumIdOrBookId, mpListType
                ) {
                    mutableState.value = !mutableState.value
                }})
            }
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 22.dp), contentAlignment = Alignment.TopStart) {
            // The slider sits 22dp below the header and gets the same identifiers and callback
            // unchanged.
            SpeedSlider(fragment, albumIdOrBookId, playListType, trackId, mpListType, onSpeedChange)
        }
    }

}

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
    // The speed is read again on each composition, but only the first value reaches the two
    // remembered indexes below.
    val curSpeed = when (playListType) {
        PlayListType.album -> ReactNativePlayerService.getAlbumSpeed(albumIdOrBookId)
        PlayListType.tts, PlayListType.mp, PlayListType.mpList -> ReactNativePlayerService.getBookTTSSpeed(albumIdOrBookId, mpListType)
    }
    // speedIndex drives the slider position and is updated by both drag callbacks.
    val speedIndex = remember {
        mutableStateOf(PlaySpeed.getIndex(curSpeed.toFloat()))
    }
    // curIndex remembers the last step the thumb rendered, so vibration fires once per step change
    // and not on every redraw.
    val curIndex = remember {
        mutableStateOf(PlaySpeed.getIndex(curSpeed.toFloat()))
    }
    val localSpeedIndex = speedIndex.value
    // Remembering the lambda keeps the same instance across recompositions unless the callback or
    // state object changes. Dragging reports the new speed with isRemoteChange false.
    val localSlide = remember(onSpeedChange, speedIndex) {
        { newIndex: Int ->
            onSpeedChange(PlaySpeed.getSpeed(newIndex), false)
            speedIndex.value = newIndex
        }
    }
    // On release the same speed is reported again, and speedOssReport is also called with the
    // chosen speed.
    val onValueChangeFinished = remember(onSpeedChange, speedIndex, albumIdOrBookId, playListType, trackId) {
        { newIndex: Int ->
            val speed = PlaySpeed.getSpeed(newIndex)
            onSpeedChange(speed, false)
            speedIndex.value = newIndex
            speedOssReport(albumIdOrBookId, playListType, trackId, speed)
        }
    }
    // range is the current step index and maxRange is PlaySpeed.SPEED_COUNT. sliderValue renders
    // the thumb for whichever index the slider is showing.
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

/**
 * A full-width container that only adds click consumption around SpeedSetting. All arguments pass
 * through untouched.
 */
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

/**
 * An expression-bodied wrapper that hands bookId, the item and both flows unchanged to
 * TimeOffSetting inside a full-width column.
 */
@Composable
fun TimeOffSettingOp(
    bookId: String,
    item: PlayItem,
    timeOffFlow: StateFlow<TimeOffInfo>,
    currentPlayStatus: MutableStateFlow<RnGetPlayStatusResult?>,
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
    Box(
        contentAlignment = Alignment.TopStart,
        content = { TimeOffSetting(bookId = bookId, item = item, timeOffFlow = timeOffFlow, currentPlayStatus = currentPlayStatus) },
    )
}

@Composable
fun TimeOffThumb(timeOff: Int, timeOffText: String? = null){
    // With no layout of its own, this composable emits both boxes straight into the caller's
    // layout: a 12dp shadowed circle, then a full-size white pill with a 2dp black border.
    Box(modifier = Modifier
        .size(12.dp)
        .shadow(8.dp, RoundedCornerShape(50), true)
    )
    Box(modifier = Modifier
        .fillMaxSize()
        .border(2.dp, Color.Black, RoundedCornerShape(20.dp))
        .clip(RoundedCornerShape(20.dp))
        .background(Color.White), contentAlignment = Alignment.Center) {
        // Nothing is written when timeOff is zero or negative. timeOffText, when given, replaces
        // the plain number.
        if (timeOff > 0){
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
fun TimeOffTimeCal(timeOff: Long, isDragging: Boolean, maxTime: Long, noAddTime: Boolean = false){
    /**
     * 使用elapsedRealtime统计剩余时间
     */
    val currentLeftTime = remember {
        if (noAddTime){
            mutableStateOf(timeOff)
        }else{
            mutableStateOf(timeOff - SystemClock.elapsedRealtime())
        }
    }
    //每一frame更新currentLeftTime
    LaunchedEffect(timeOff) {
        // Waits for the first frame before the first refresh, so the loop is paced by frames from
        // the start.
        withFrameNanos {  }
        while (true){
            currentLeftTime.value = if (noAddTime){
                timeOff
            }else{
               timeOff - SystemClock.elapsedRealtime()
            }
            // Refreshes at most once per frame. The loop ends as soon as the time reaches zero or
            // a drag is in progress.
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
        // Integer division drops the milliseconds: 125999 ms becomes 125 s.
        val leftTime = currentLeftTime.value / 1000
        val timeOffMin = leftTime / 60
        // With a limit of 2 min, 125 s gives timeOffMin 2 and a 5 s remainder, so moreThanMax is
        // true. Exactly 120 s gives false.
        val moreThanMax = timeOffMin > maxTime || (timeOffMin == maxTime && (leftTime % 60) > 0)

        Text(text = "播放 ", color = Color.Black,
            fontSize = with(LocalDensity.current) { 20.dp.toSp() },
            fontWeight = FontWeight.Bold
        )

        // moreThanMax is passed as hourPad, so the formatting changes only when the time exceeds
        // the limit.
        leftTime.secToDurationString(useColon = true, hourPad = moreThanMax).apply {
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

@Composable
fun Title(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // A start-aligned, vertically centred row for a panel's title content.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

/**
 * The speed is given in tenths: 15 is written as "1.5" and 10 as "1.0". size converts the 15dp
 * span size with the caller's density.
 */
private fun AnnotatedString.Builder.appendSpeed(speed: Int, size: (Dp) -> TextUnit) {
    val textUnit = size(15.dp)
    val p =
        pushStyle(SpanStyle(fontSize = textUnit, fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) }));
    // pop runs in finally, so the pushed style is closed even if append throws, and later text
    // does not inherit it.
    try {
        append(String.format("%.1f", speed / 10f))
    } finally {
        pop(p)
    }
}

/**
 * Same span handling as appendSpeed, but it writes whole minutes unscaled.
 */
fun AnnotatedString.Builder.appendTimedOff(min: Int, block: (Dp) -> TextUnit) {
    val textUnit = block(15.dp)
    val p =
        pushStyle(SpanStyle(fontSize = textUnit, fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) }));
    try {
        append("$min")
    } finally {
        pop(p)
    }
}

/**
 * Converts seconds left into minutes, rounding half up, and rounds any non-zero remainder under a
 * minute up to 1. Examples: 90 s gives 2, 89 s gives 1, 20 s gives 1. An overrun of −10 s gives 0.
 */
fun calPlayItemRemainTime(elapse: Long, duration: Long): Int {
    var remain = (duration - elapse)
    var min = (remain / 60L).toInt()
    if (remain % 60L >= 30L || (remain % 60L > 0 && min == 0)) min++
    return min
}

// [1,90]
fun calProxyIndex(index: Int): Int = if (index in 1..90) proxyIndex(index, 1, 1) else 0

/**
 * Offset added to the index before the snapping test and added back after it. At 0 the snap points
 * are plain multiples of 30.
 */
private const val fixedClickIndexBase = 0

/**
 * Snapping applies only to presses shorter than 150 ms on the elapsedRealtime clock, and only for
 * positive indexes. Longer drags keep the exact index.
 */
fun getFixedClickIndex(touchTimestamp: Long, index: Int): Int {
    var realClickIndex = index
    if (SystemClock.elapsedRealtime() - touchTimestamp < 150L && index > 0) {
        // A quick tap close to a multiple of 30 snaps to that multiple.
        if ((fixedClickIndexBase + index + 4) % 30 < 10) {
            // Indexes 26–35 become 30, 56–65 become 60 and 86–95 become 90. Indexes 1–5 fall to 0,
            // since (index + 4) / 30 is 0.
            realClickIndex = ((fixedClickIndexBase + index + 4) / 30) * 30 + fixedClickIndexBase
        }
    }
    return realClickIndex
}

/**
 * Rounds index down to a multiple of step, never below startIndex rounded down the same way. For
 * index 7, start 1, step 5: 7/5 = 1, and max(1, 0) = 1, giving 5. With step 1, any index below
 * startIndex is raised to startIndex.
 */
fun proxyIndex(index: Int, startIndex: Int, step: Int): Int {
    return (index / step).coerceAtLeast(startIndex / step) * step
}

fun speedOssReport(
    albumIdOrBookId: String,
    playListType: PlayListType,
    trackId: String?,
    speed: Float
) {
    playListType.isTTS()
}

/**
 * 切换专属倍速，完成后回调 block
 */
inline fun CoroutineScope.updateSpeed(
    playListType: PlayListType,
    selected: Boolean,
    albumId: String,
    mpListType: MpListType?,
    crossinline block: () -> Unit,
) {
    // Album speed is read synchronously before launching. Both branches run in loginStatusScope's
    // context, so its dispatcher and, if it carries a Job, its lifetime govern the work rather
    // than the caller's. block is crossinline because it is invoked inside the launched lambda.
    when (playListType) {
        PlayListType.album -> {
            val currentSpeed = ReactNativePlayerService.getAlbumSpeed(albumId)
            if (selected) { // 选中则取消
                launch(loginStatusScope.coroutineContext) {
                    AlbumService.setSpecificSpeed(albumId, null)
                    // After clearing, the current speed is applied again through the player
                    // service with null track and list identifiers.
                    ReactNativePlayerService.setSpeed(PlayListType.album, albumId, null, null, currentSpeed.toFloat(), false)
                    block()
                }
            } else { // 设置专属倍速
                launch(loginStatusScope.coroutineContext) {
                    AlbumService.setSpecificSpeed(albumId, currentSpeed.toFloat())
                    block()
                }
            }
        }

        // The pair is read inside the coroutine. Its second slot is the same flag SpeedSetting
        // uses to preset the switch.
        PlayListType.tts, PlayListType.mp, PlayListType.mpList -> {
            launch(loginStatusScope.coroutineContext) {
                val currentSpeed = TTSService.getTTSSpeed(albumId, mpListType)
                if (!selected) { // 设置专属倍速
                    // Stores the current speed as the book's own only when it is not already
                    // marked specific. This avoids a redundant write.
                    if (!currentSpeed.second) {
                        TTSService.setTTSSpeed(albumId, mpListType, currentSpeed.first)
                    }
                    block()
                } else { // 选中则取消
                    if (currentSpeed.second) { // 清除单书倍速
                        // mpList speeds are cleared by list type, and nothing is cleared if
                        // mpListType is null. Other types are cleared by the id.
                        if (playListType == PlayListType.mpList) {
                            mpListType?.let { TTSService.cleanSpecificTTSSpeed(it) }
                        } else {
                            TTSService.cleanSpecificTTSSpeed(albumId)
                        }
                    }
                    val speed = currentSpeed.first
                    // The TTS speed is converted with ttsSpeedAsCommonSpeed before being applied,
                    // because setSpeed receives the common speed scale here.
                    ReactNativePlayerService.setSpeed(playListType, albumId, albumId, mpListType, with(ReactNativePlayerService) { speed.ttsSpeedAsCommonSpeed }.toFloat(), false)
                    block()
                }
            }
        }

        else -> {}
    }
}

/**
 * 从拖拽回调更新时长
 */
fun updateTimeOff(
    index: Int,
    isEnd: Boolean = false,
    timeOffWhenDragging: MutableState<TimeOffInfo>,
    retProxyIndex: ((Int) -> Unit)? = null
) {
    // Indexes 1–90 pass through as minutes; anything else becomes 0. For example, 30 becomes 30
    // and 95 becomes 0.
    val proxyIndex = calProxyIndex(index)
    // 30 minutes gives 1,800,000 ms. The largest value, 90 minutes, gives 5,400,000 ms, which
    // still fits an Int after the conversion below.
    val durationMillis = TimeUnit.MINUTES.toMillis(proxyIndex.toLong())
    // Releasing the drag starts the timer through the deploy singleton. While dragging, only the
    // preview state changes.
    if (isEnd) {
        LectureAndTTSTimeOffDeploy.getInstance().startByTime(null, proxyIndex, proxyIndex)
    } else {
        // For index 30 this stores TimeOffInfo(4, 1801000, 30): the duration in ms plus 1000, and
        // the minute count.
        timeOffWhenDragging.value =
            TimeOffInfo(4, proxy(durationMillis).toInt() + 1000, proxyIndex)
    }
    // The callback always receives the clamped minutes, whether or not the drag has ended.
    retProxyIndex?.invoke(proxyIndex)
}

fun proxy(duration: Long): Long {
    return duration
}

/**
 * DrawScaleLine gives only SPLIT_TYPE_LONG a 10dp line. Every other split type gets 6dp.
 */
const val SPLIT_TYPE_NONE = 0

const val SPLIT_TYPE_SHORT = 1

const val SPLIT_TYPE_LONG = 2

const val SPLIT_TYPE_SHORT_RIGHT = 3

const val TIMED_OFF_CURRENT_FINISH = 1

const val TIMED_OFF_CURRENT_FINISH_INDEX = -2

const val TIMED_OFF_NONE_INDEX = 0

/**
 * Same value as the upper bound calProxyIndex accepts.
 */
const val TIMED_OFF_PROGRESS = 90

const val TIMED_OFF_START_INDEX = 0

const val TIMED_OFF_STEP = 1

const val TIMED_OFF_TYPE_DEFAULT = 0

/**
 * Same value as the 30-step snap used by getFixedClickIndex.
 */
const val TIMED_OFF_WORDING_STEP = 30

@Composable
fun BottomButton(
    modifier: Modifier = Modifier,
    text: String,
    infoText: String,
    selected: Boolean,
    isPress: State<Boolean>
) {
    // Both texts turn white while isPress is true. Reading isPress.value here makes the button
    // recompose when the press state changes. Any background comes from the caller's modifier.
    Column(modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text =  text, fontSize = with(LocalDensity.current) { 14.dp.toSp() }, fontWeight = FontWeight.Bold,
            lineHeight = with(LocalDensity.current) { 20.dp.toSp() },
            color = if (isPress.value) Color.White else Color.Black,
            modifier = Modifier.padding(top = 7.dp)
        )
        // The secondary line is left out entirely when infoText is empty, so the button shrinks to
        // one text.
        if (infoText.isNotEmpty()) {
            Text(text =  infoText, fontSize = with(LocalDensity.current) { 10.dp.toSp() }, fontWeight = FontWeight.Bold,
                lineHeight = with(LocalDensity.current) { 12.dp.toSp() },
                color = if (isPress.value) Color.White else colorResource(id = R.color.config_color_gray_4),
                modifier = Modifier.padding(bottom = 7.dp)
            )
        }
    }
}

/**
 * 通用刻度线
 */
@Composable
fun DrawScaleLine(
    modifier: Modifier,
    splitType: Int,
) {
    // The outer box takes the caller's modifier, which sets position and height. The 1dp line is
    // centred inside it.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(if (splitType == SPLIT_TYPE_LONG) 10.dp else 6.dp)
                .background(color = colorResource(id = R.color.config_color_25_pure_black))
                .align(Alignment.Center)
        )
    }
}

// Each proxy item draws two time-off items, the second shifted by half the item width.
@Composable
fun ProxyTimeOffItem(
    index: Int,
    current: Boolean,
    start: Dp,
    thumbSize: Dp,
    isForeground: Boolean,
    itemWidth: Dp
) {

    // The second item starts at start plus half of itemWidth. With start 0 and itemWidth 20dp,
    // proxy index 3 draws items 6 at 0dp and 7 at 10dp.
    val lineHeight = itemWidth / 2
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        TimeOffItem(index = (index * 2), current, start, thumbSize, isForeground)
        TimeOffItem(index = (index * 2 + 1), current, (start + itemWidth - lineHeight), thumbSize, isForeground)
    }
}

// Draws one speed tick: a speed label on every tenth tick after the first and before the last
// block of ten, and a short marker bar on ticks whose last digit is 3, 5 or 7.
@Composable
fun SpeedItem(index: Int, current: Boolean, start: Dp, thumbSize: Dp, itemWidth: Dp, tickCount: Int) {
    val currentDensity = LocalDensity.current
    Box(Modifier.fillMaxSize().padding(start = start)) {
        // With tickCount 40, indexes 10, 20 and 30 are labelled "1.0", "2.0" and "3.0". Index 0
        // gets no label, and neither does 40, since 40/10 is not below 40/10.
        val text = buildAnnotatedString {
            if (index > 0 &&
                (index / 10) < (tickCount / 10) &&
                index % 10 == 0
            ) {
                appendSpeed(index) { with(currentDensity) { it.toSp() } }
            } else {
                append("")
            }
        }
        // Marker kind: 1 at x.3, 2 (taller) at x.5, 3 at x.7, 0 for no marker
        val mode = if (index % 10 == 3) 1 else if (index % 10 == 5) 2 else if (index % 10 == 7) 3 else 0
        // Label and marker share a box as wide as the thumb and centred vertically in the row.
        Box(Modifier.width(thumbSize).fillMaxHeight(), contentAlignment = Alignment.Center) {
            if (text.isNotEmpty()) {
                Text(
                    modifier = Modifier.padding(horizontal = 5.dp),
                    text = text,
                    color = Color.Black,
                    fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                    fontWeight = FontWeight.Bold,
                    lineHeight = with(LocalDensity.current) { 19.dp.toSp() },
                    textAlign = TextAlign.Center,
                )
            }
            if (mode != 0) {
                // The start padding is applied before centring. The line therefore lands half the
                // padding right of centre: with itemWidth 20dp, mode 3 pads 15dp and the line sits
                // 7.5dp right.
                Box(
                    Modifier
                        .padding(
                            start =
                                when (mode) {
                                    3 -> {
                                        itemWidth * 0.75f
                                    }
                                    1 -> {
                                        itemWidth * 0.25f
                                    }
                                    else -> {
                                        itemWidth / 2
                                    }
                                }
                        )
                        .width(1.dp)
                        .height(
                            if (mode == 2) {
                                10.dp
                            } else {
                                6.dp
                            }
                        )
                        .background(
                            color = colorResource(R.color.config_color_25_pure_black),
                        )
                        .align(Alignment.Center)
                )
            }
        }
    }
}
