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

// Timer-off section of the dialog: works out the remaining play time from the play status
// and lays out the title, the slider and the action buttons.
@Composable
fun TimeOffSetting(
	bookId: String,
	item: PlayItem,
	timeOffFlow: StateFlow<TimeOffInfo>,
	currentPlayStatus: MutableStateFlow<RnGetPlayStatusResult>
) {
	val timeOffSetting = timeOffFlow.collectAsState()
	val currentPlayStatusValue = currentPlayStatus.collectAsState()
	var lastTimeOffSetStatus = remember { mutableStateOf(TimeOffInfo(index = 4, time = 0L, slider = 0)) }
	var isSelect = remember { mutableStateOf(false) }
	// While isSelect is true, the locally held setting overrides the flow value.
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
		// A blank book id means a playlist is playing, so the playlist id identifies it.
		val playModeId = if (!id.isNullOrBlank()) {
			playStatus.bookId
		} else {
			playStatus.playListId
		}
		//正在播放的result和当前的book正在播放的相同才会更新，播放器初始状态下，读的lastResult
		val currentResult = if ((playStatus.status == RnPlayerStatus.stop || playStatus.status == RnPlayerStatus.pause) && bookId != playModeId) 0L to 0L else (playStatusCurrentTime to playStatusEndTime)
		// History is used when elapse is negative or duration is not positive.
		val currentTime = if (currentResult.first >= 0 && currentResult.second > 0) {
			currentResult
		} else {//否则从records里拿历史记录
			TtsAutoCloseManager.getRecordHistory(bookId) ?: (0L to 0L)
		}
		// Remaining time for the slider is computed only in end-of-episode mode; -1 otherwise.
		val slide = if (timeOffInfo.index == 1) calPlayItemRemainTime(
			currentTime.first,
			currentTime.second
		) else -1
		playItemRemainTimeInfo = Triple(currentTime.first, currentTime.second, slide)
	}
	var playItemCurrentTime = playItemRemainTimeInfo.first
	var playItemTotalTime = playItemRemainTimeInfo.second
	val lastInitSlider = playItemRemainTimeInfo.third
	// Remembered on first composition only, so later recompositions keep the slider value computed
	// when the dialog opened.
	val canShowLastSetButton = remember { lastInitSlider }
	var hasRemainTime = calPlayItemRemainTime(playItemCurrentTime, playItemTotalTime)
	// Clamped to at least 1, so the end-of-episode timer never gets zero minutes, e.g. a computed
	// 0 becomes 1.
	hasRemainTime = max(1, hasRemainTime)
	val context = LocalContext.current
	var close = KVTtsAutoClose()
	// Read once per composition lifetime; a value saved while the dialog is open does not show
	// until it is recreated.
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
							// The time field is a deadline on the elapsed-realtime clock; once it
							// has passed, the plain title shows instead of a countdown.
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
						true -> canShowLastSetButton
						else -> lastInitSlider
					},
					lastTimeOffSetStatus,
					isSelect,
				) {
					loginStatusScope.launch(dispatcher.io) {
						// Slider index to minutes; any index outside 0..4 is treated as 90.
						val cut = when (it) {
							0 -> 5
							1 -> 15
							2 -> 30
							3 -> 60
							4 -> 90
							else -> 90
						}
						// Only 5, 15, 30 and 60 are stored as the last auto-close time; 90 and any
						// unknown index are not saved.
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
							// Already in end-of-episode mode (index 1), so a second tap does
							// nothing.
							if (timeOffInfo.index == 1) return@clickable
							// Stop the running timer first so the new one replaces it rather than
							// running alongside.
							LectureAndTTSTimeOffDeploy.getInstance().stop()
							LectureAndTTSTimeOffDeploy.getInstance()
								.startByTime(item, 0, hasRemainTime)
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
							loginStatusScope.launch(dispatcher.io) {
								// The end-of-episode minutes also become the last auto-close time
								// offered next time.
								close.savedAutoCloseTime(hasRemainTime)
							}
						},
					text = "本集结束后关闭",
					infoText = if (hasRemainTime > 0) "$hasRemainTime 分钟" else "",
					selected = playItemTotalTime - playItemCurrentTime > 0,
					isPress = isPress,
				)
				if (lastTime > 0) {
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
								// Restarts using the stored minutes, with no play item attached.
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
