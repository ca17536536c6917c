/*
 * Builds the timer-off section of a playback dialog in Compose, plus the thumb of a speed slider.
 * TimeOffSetting merges the timer state flow, the live play status and a recorded history into a
 * remaining-time figure. It then shows a countdown title, a TimeOffSlider and two shortcut buttons
 * that start the timer through LectureAndTTSTimeOffDeploy and save minutes through KVTtsAutoClose
 * on an IO coroutine. The slider shares two MutableStates with its parent, so while the user
 * drags, the parent displays the dragged value instead of the flow's. TimeOffSliderScales and
 * TimeOffItem draw the scale's labels and ticks, where index / 2 gives the minute.
 */
package com.tencent.calvaza.ds.view

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.TrackPlayItem
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.kvDomain.generate.KVTtsAutoClose
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.max
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.colorResource
import com.tencent.calvaza.ds.utils.vibrate
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.tencent.calvaza.font.FontRepo
import com.tencent.weread.qr.R

// Timer-off section of the dialog: works out the remaining play time from the play status
// and lays out the title, the slider and the action buttons.
@Composable
fun TimeOffSetting(
	bookId: String,
	item: PlayItem,
	timeOffFlow: StateFlow<TimeOffInfo>,
	currentPlayStatus: MutableStateFlow<RnGetPlayStatusResult?>
) {
	// Both flows are read as Compose state, so a new timer value or a new play status recomposes
	// the whole section.
	val timeOffSetting = timeOffFlow.collectAsState()
	val currentPlayStatusValue = currentPlayStatus.collectAsState()
	// Holds the slider's in-drag value. It starts as index 4 with no time left and progress 0, and
	// TimeOffSlider writes it through the state passed down below.
	var lastTimeOffSetStatus = remember { mutableStateOf(TimeOffInfo(index = 4, timeLeft = 0, mProgressIndex = 0)) }
	var isSelect = remember { mutableStateOf(false) }
	// While isSelect is true (a drag is in progress), the title and slider follow the dragged
	// value; otherwise they follow the flow.
	val timeOffInfo = if (isSelect.value) lastTimeOffSetStatus.value else timeOffSetting.value
	//////计算当前的是否到最后一集，进而是否显示灰色
	var playItemRemainTimeInfo: Triple<Long, Long, Int> = Triple(
		0L,
		0L,
		-1
	)
	val playStatus = currentPlayStatusValue.value
	if (playStatus != null) {
		val playStatusEndTime = playStatus.duration
		val playStatusCurrentTime = playStatus.elapse

		val id = playStatus.bookId
		// A null or blank bookId makes the playListId the value compared with this dialog's
		// bookId.
		val playModeId = if (!id.isNullOrBlank()) {
			playStatus.bookId
		} else {
			playStatus.playListId
		}
		//正在播放的result和当前的book正在播放的相同才会更新，播放器初始状态下，读的lastResult
		val currentResult = if ((playStatus.status == RnPlayerStatus.stop || playStatus.status == RnPlayerStatus.pause) && bookId != playModeId) 0L to 0L else (playStatusCurrentTime to playStatusEndTime)
		// Only a non-negative position with a positive duration counts. For example, stopping on
		// another book gives 0 to 0, which fails duration > 0 and falls back to the recorded
		// history for bookId, or to 0 to 0 when there is none.
		val currentTime = if (currentResult.first >= 0 && currentResult.second > 0) {
			currentResult
		} else {//否则从records里拿历史记录
			TtsAutoCloseManager.getRecordHistory(bookId) ?: (0L to 0L)
		}
		// A slider position is derived from the remaining time only in mode index 1; every other
		// mode marks it -1 so the slider is not forced.
		val slide = if (timeOffInfo.index == 1) calPlayItemRemainTime(
			currentTime.first,
			currentTime.second
		) else -1
		playItemRemainTimeInfo = Triple(currentTime.first, currentTime.second, slide)
	}
	var playItemCurrentTime = playItemRemainTimeInfo.first
	var playItemTotalTime = playItemRemainTimeInfo.second
	val lastInitSlider = playItemRemainTimeInfo.third
	// Remembered on first composition only, so later play progress does not move this value; the
	// slider receives it while the current slide is non-negative.
	val canShowLastSetButton = remember { lastInitSlider }
	var hasRemainTime = calPlayItemRemainTime(playItemCurrentTime, playItemTotalTime)
	// Clamped to at least 1, so the end-of-episode button never offers or saves 0 minutes.
	hasRemainTime = max(1, hasRemainTime)
	val context = LocalContext.current
	var close = KVTtsAutoClose()
	// A fresh KVTtsAutoClose is made on every recomposition, but lastAutoCloseTime is read once
	// and kept by remember. A time saved while the section stays composed therefore does not
	// change the last-time button.
	val lastTime = remember { close.lastAutoCloseTime }
	Column(
		modifier = Modifier
			.fillMaxWidth()
	) {
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.border(
					width = 1.dp,
					Color.Black,
					shape = RoundedCornerShape(16.dp)
				)
				.clip(shape = RoundedCornerShape(16.dp))
				.background(color = Color.White)
				.padding(all = 28.dp)
		) {
			Row(
				modifier = Modifier.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically
			) {
				Title(
					modifier = Modifier
						.weight(weight = 1f)
						.requiredHeight(28.dp),
					content = {
						if (timeOffInfo.index == 1) {
							// The remaining time is total minus current, multiplied by 1000 before
							// it goes to TimeOffTimeCal; with nothing left, the title falls back
							// to the fixed end-of-episode text.
							if (playItemTotalTime - playItemCurrentTime > 0) {
								TimeOffTimeCal(
									(playItemTotalTime - playItemCurrentTime) * 1000,
									isSelect.value,
									90,
									true,
								)
							} else {
								Row(
									modifier = Modifier
										.fillMaxSize(),
									verticalAlignment = Alignment.Bottom,
								) {
									Text(
										text = "播完本集",
										color = Color.Black,
										fontSize = with(LocalDensity.current) { 20.dp.toSp() },
										fontWeight = FontWeight.W700,
									)
									Text(
										text = " 后停止",
										modifier = Modifier.padding(bottom = 2.dp),
										color = Color.Black,
										fontSize = with(LocalDensity.current) { 13.dp.toSp() },
										fontWeight = FontWeight.W700,
									)
								}
							}
						} else {
							// In the other modes, timeOffInfo.time is compared with
							// SystemClock.elapsedRealtime(), so it acts as a deadline on that
							// clock; once it has passed, the plain title replaces the countdown.
							if (timeOffInfo.time -
								SystemClock.elapsedRealtime() > 0
							) {
								TimeOffTimeCal(
									timeOffInfo.time,
									isSelect.value,
									90
								)
							} else {
								Text(
									text = "定时关闭",
									modifier = Modifier.fillMaxWidth(),
									color = Color.Black,
									fontSize = with(LocalDensity.current) { 20.dp.toSp() },
									fontWeight = FontWeight.W700,
								)
							}
						}
					},
				)
			}
		}
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.padding(top = 22.dp),
			contentAlignment = Alignment.TopStart,
			content = {
				TimeOffSlider(
					item,
					timeOffInfo,
					when (lastInitSlider >= 0) {
						// A non-negative slide passes the slide remembered at first composition
						// instead of the current one; a negative slide passes through unchanged,
						// and TimeOffSlider ignores values that are not positive.
						true -> canShowLastSetButton
						else -> lastInitSlider
					},
					lastTimeOffSetStatus,
					isSelect,
				) {
					loginStatusScope.launch(dispatcher.io) {
						// The slider index maps to minutes as 0→5, 1→15, 2→30, 3→60, and 4 or any
						// other value→90.
						val cut = when (it) {
							0 -> 5
							1 -> 15
							2 -> 30
							3 -> 60
							4 -> 90
							else -> 90
						}
						// Only 5, 15, 30 and 60 are saved as the auto-close time; for example,
						// index 4 gives 90, which is not saved.
						when (cut) {
							5, 15, 30, 60 -> {
								close.savedAutoCloseTime(cut)
							}
							else -> Unit
						}
					}
				}
			}
		)
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(
					top = 20.dp
				),
			verticalAlignment = Alignment.Top,
			content = {
				val source = remember { MutableInteractionSource() }
				val isPress = source.collectIsPressedAsStateForElink()
				BottomButton(
					Modifier
						.weight(1f)
						.border(
							width = 1.dp,
							Color.Black,
							shape = RoundedCornerShape(100.dp)
						)
						.clip(shape = RoundedCornerShape(100.dp))
						.background(color = if (isPress.value) Color.Black else Color.White)
						.clickable(
							interactionSource = source,
							indication = null
						) {
							// In episode-end mode (index 1), a tap does nothing.
							if (timeOffInfo.index == 1) return@clickable
							// The running timer is stopped before the new one starts, with 0 as
							// the second argument and the clamped remaining minutes as the third.
							LectureAndTTSTimeOffDeploy.getInstance().stop()
							LectureAndTTSTimeOffDeploy.getInstance()
								.startByTime(item, 0, hasRemainTime)
							// Builds an album id, a book id and a query-style string for each item
							// type; any other type yields three empty strings.
							val (albumId, bookId, clickLog) = when (item) {
								is TrackPlayItem -> {
									Triple(
										item.albumId,
										"",
										"albumid=${item.albumId}&trackid=${item.trackId}&is_tts=0&time=-1",
									)
								}
								is ChapterPlayItem -> {
									Triple(
										"",
										item.bookId,
										"bookid=${item.bookId}&is_tts=1&time=-1",
									)
								}
								is ReviewPlayItem -> {
									Triple(
										"",
										item.bookId,
										"bookid=${item.bookId}&is_tts=1&time=-1",
									)
								}
								else -> Triple("", "", "")
							}
							// The same clamped minutes are saved on loginStatusScope's IO
							// dispatcher after the timer has been started.
							loginStatusScope.launch(dispatcher.io) {
								close.savedAutoCloseTime(hasRemainTime)
							}
						},
					text = "本集结束后关闭",
					infoText = if (hasRemainTime > 0) "$hasRemainTime 分钟" else "",
					selected = playItemTotalTime - playItemCurrentTime > 0,
					isPress = isPress,
				)
				if (lastTime > 0) {
					// The second button exists only when a positive last time was stored; a 16dp
					// empty Row forms the gap between the two buttons.
					val source2 = remember {
						MutableInteractionSource()
					}
					val isPress = source2.collectIsPressedAsStateForElink()
					Row(
						modifier = Modifier
							.width(
								16.dp
							),
						content = {}
					)
					BottomButton(
						Modifier
							.weight(1f)
							.border(
								width = 1.dp,
								Color.Black,
								shape = RoundedCornerShape(100.dp)
							)
							.clip(shape = RoundedCornerShape(100.dp))
							.background(
								color = if (isPress.value) Color.Black else Color.White
							)
							.clickable(
								interactionSource = source2,
								indication = null
							) {
								// Starts the timer from the stored minutes with no play item,
								// passing the same value as both time arguments and without
								// calling stop first.
								LectureAndTTSTimeOffDeploy.getInstance()
									.startByTime(null, lastTime, lastTime)
							},
						text = "上次定时时间",
						infoText = "$lastTime 分钟",
						selected = true,
						isPress = isPress
					)
				}
			},
		)
	}
}

/**
 * Wraps WeHearSlider for the timer. It keeps a local progress index, feeds drags through
 * getFixedClickIndex and updateTimeOff, mirrors the drag into the parent's MutableStates and
 * reports the final index to endAction.
 */
@Composable
fun TimeOffSlider(item: PlayItem, timeOff: TimeOffInfo, forceTimeOff: Int, timeOffWhenDragging: MutableState<TimeOffInfo>, isDragging: MutableState<Boolean>, endAction: (Int) -> Unit) {
    // Holds the index the thumb was last drawn at, so endThumb vibrates only when the index
    // changes.
    val cacheProgressIndex = remember { mutableStateOf(timeOff.mProgressIndex) }
    val progressIndex = remember { mutableStateOf(timeOff.mProgressIndex) }
    // A positive forced index wins over the timer's own index, and the timer's index is used only
    // while time is left; otherwise the previous local value stays.
    if (forceTimeOff > 0) {
        progressIndex.value = forceTimeOff
    } else if (timeOff.timeLeft > 0) {
        progressIndex.value = timeOff.mProgressIndex
    }
    // Concatenates the three fields as text that is passed to the slider; for example, index 2,
    // timeLeft 600 and progress 20 give "260020".
    val key = (timeOff.index.toString() + timeOff.timeLeft) + timeOff.mProgressIndex
    // An expired or cleared timer shows no progress
    if ((timeOff.time < SystemClock.elapsedRealtime()) || (timeOff.timeLeft == 0) || (timeOff.mProgressIndex <= 0)) {
        // This runs after the forced value is applied, so an expired timer shows 0 even when
        // forceTimeOff is positive.
        progressIndex.value = 0
    }
    // Records when the current drag first changed the value, or 0 between drags;
    // onValueChangeFinished resets it.
    val touchTimestamp = remember { mutableStateOf(0L) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    WeHearSlider(
        modifier = Modifier
            .clip(RoundedCornerShape(100.dp))
            .background(colorResource(id = com.tencent.calvaza.eink.R.color.seekbar_bg)),
        value = progressIndex.value,
        steps = 91,
        onValueChange = remember(isDragging, touchTimestamp, timeOffWhenDragging, progressIndex) { { value ->
            isDragging.value = true
            // Set only on the first change of a drag, so getFixedClickIndex sees when the drag
            // began.
            if (touchTimestamp.value == 0L) {
                touchTimestamp.value = SystemClock.elapsedRealtime()
            }

            val fixedIndex = getFixedClickIndex(touchTimestamp.value, value)
            // During a drag, updateTimeOff gets false and its callback here only moves the local
            // index; the finishing call passes true and also updates the cache and calls
            // endAction.
            updateTimeOff(fixedIndex, false, timeOffWhenDragging) { index -> progressIndex.value = index }
        } },
        onValueChangeFinished = { value ->
            val fixedIndex = getFixedClickIndex(touchTimestamp.value, value)
            touchTimestamp.value = 0L
            updateTimeOff(fixedIndex, true, timeOffWhenDragging) { index ->
                progressIndex.value = index
                // Syncing the cache here means the next endThumb draw sees no change and does not
                // vibrate for the release.
                cacheProgressIndex.value = index
                endAction(index)
            }
            coroutineScope.launch { isDragging.value = false }
        },
        seekBarScale = 36.dp,
        max = 0.dp,
        min = 0.dp,
        text = key,
        footer = { p -> TimeOffSliderScales(p) },
        startThumb = { itemSpacing, idx, containerWidth ->
            if (progressIndex.value <= 0) {
                // Only i = 0 is visited, so the index-0 item is drawn at the track start only when
                // progress is exactly 0; a negative progress draws nothing.
                var startPx = 0.dp
                repeat(1) { i ->
                    if (i == progressIndex.value) {
                        ProxyTimeOffItem(i, true, startPx, containerWidth, true, itemSpacing)
                    }
                    startPx += itemSpacing
                }
            }
        },
        endThumb = {
            if (cacheProgressIndex.value != progressIndex.value) {
                // Vibrates once per new index and records it. The label after it reads "Nh+" above
                // 90, using integer division, so 150 gives "2h+" and 91 gives "1h+".
                context.vibrate()
                cacheProgressIndex.value = progressIndex.value
            }
            val less = if (progressIndex.value > 90) "${progressIndex.value / 60}h+" else null
            TimeOffThumb(progressIndex.value, less)
        }
    )
}

/**
 * The time-off slider's scale under the track: every item's label and tick, drawn as the
 * background of the slider (the thumb's own item is drawn again in the foreground).
 */
@Composable
fun TimeOffSliderScales(ticks: SliderTicks) {
    var start = 0.dp
    // Item i starts at i × tickWidth; for example, i = 3 with a 4dp tickWidth starts at 12dp.
    // thumbSize and tickWidth are passed through to ProxyTimeOffItem.
    repeat(ticks.count) { i ->
        ProxyTimeOffItem(i, false, start, ticks.thumbSize, false, ticks.tickWidth)
        start += ticks.tickWidth
    }
}

/**
 * Draws the speed thumb: a 12dp shadowed dot, then a full-size white box with a black rounded
 * border and the speed text centred in it.
 */
@Composable
fun SpeedSliderThumb(speed: Float) {
    Box(modifier = Modifier
        .size(12.dp)
        .shadow(
            elevation = 8.dp,
            shape = RoundedCornerShape(50), clip = true)
    )

    val modifier = Modifier
        .fillMaxSize()
        .border(
            width = 2.dp,
            color = Color.Black,
            shape = RoundedCornerShape(20.dp)
        )
        .clip(shape = RoundedCornerShape(20.dp))
        .background(Color.White)

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val modifierSpeed = Modifier
            .padding(bottom = 1.dp)
        val speedText = PlaySpeed.formatSpeed(speed)
        // PlaySpeed.formatSpeed produces the label. The font is used only if FontRepo has it
        // ready; otherwise fontFamily is null and the Text's default family applies.
        Text(
            text = speedText,
            modifier = modifierSpeed,
            color = Color.Black,
            fontSize = with(LocalDensity.current) { 16.dp.toSp() },
            fontWeight = FontWeight.Bold,
            fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { font -> FontFamily(font) },
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws one scale item inside a box thumbSize wide, offset by start: a label, and for background
 * items a tick mark.
 */
@Composable
fun TimeOffItem(index: Int, current: Boolean, start: Dp, thumbSize: Dp, isForeground: Boolean) {
    val density = LocalDensity.current
    // A negative start is clamped to 0 so the padding value stays valid.
    val modifier = Modifier
        .fillMaxSize()
        .padding(
            start = if (start >= 0.dp) start else 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 0.dp
        )
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Two indexes share a minute (60 / 2 and 61 / 2 are both 30); Kotlin truncates toward
        // zero, so -5 / 2 is -2.
        val minute = index / 2

        val timeOffStr: AnnotatedString = buildAnnotatedString {
            // Odd indexes get no label. Because -5 % 2 is -1, negative odd indexes skip this
            // branch and reach the when.
            if (index % 2 == 1) {
                append("")
            } else when (minute) {
                -2 -> {
                    append("播完\n本集")
                }
                in 1..90 -> {
                    // Background labels appear only at 30, 60 and 90 minutes (indexes 60, 120 and
                    // 180); foreground items in this range get an empty label.
                    if (minute % 30 == 0 && !isForeground) {
                        appendTimedOff(minute, block = { with(density) { it.toSp() } })
                    } else {
                        append("")
                    }
                }
                else -> {
                    // Minute 0 (index 0 or -1), minutes above 90 and negative minutes other than
                    // -2 all take this label.
                    append("关")
                }
            }
        }
        // Tick mark under the label: 2 = long, 1 = short, 0 = none
        val dsoOffset = when (index) {
            // For example, index 15 is minute 7, index 30 is minute 15 and index 150 is minute 75.
            15, 45, 75, 105, 135, 165 -> 1
            30, 90, 150 -> 2
            else -> 0
        }

        val timeOffStrSize: TextUnit = with(density) {
            when (index) {
                // Index 0 gets the largest label at 13dp; other labelled indexes apart from 1 use
                // 9dp.
                0 -> 13.dp
                1 -> 12.dp
                else -> 9.dp
            }.toSp()
        }

        Box(modifier = Modifier
            .width(thumbSize)
            .fillMaxHeight(), contentAlignment = Alignment.Center) {
            // Empty labels are skipped, so no Text is laid out for them.
            if (timeOffStr.isNotEmpty()) {
                Text(
                    text = timeOffStr,
                    modifier = Modifier,
                    color = Color.Black,
                    fontSize = timeOffStrSize,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            // Ticks are drawn only on background items within 1 to 90 minutes, 10dp tall for long
            // ticks and 6dp for short ones, centred in the item box.
            if (dsoOffset != 0 && !isForeground && minute in 1..90) {
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(if (dsoOffset == 2) 10.dp else 6.dp)
                        .background(Color(R.color.config_color_25_pure_black))
                        .align(Alignment.Center),
                )
            }
        }
    }
}
