package com.tencent.calvaza.ds.view

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    when (playListType) {
        PlayListType.album -> {
            // Read before launching, so the coroutine uses the speed at call time.
            val currentSpeed = ReactNativePlayerService.getAlbumSpeed(albumId)
            if (selected) { // 选中则取消
                launch(loginStatusScope.coroutineContext) {
                    AlbumService.setSpecificSpeed(albumId, null)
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

        PlayListType.tts, PlayListType.mp, PlayListType.mpList -> {
            launch(loginStatusScope.coroutineContext) {
                val currentSpeed = TTSService.getTTSSpeed(albumId, mpListType)
                if (!selected) { // 设置专属倍速
                    // A second of true means a dedicated speed already exists, so only the current
                    // effective speed is stored as the dedicated one.
                    if (!currentSpeed.second) {
                        TTSService.setTTSSpeed(albumId, mpListType, currentSpeed.first)
                    }
                    block()
                } else { // 选中则取消
                    if (currentSpeed.second) { // 清除单书倍速
                        // mpList clears by list type rather than albumId; a null mpListType clears
                        // nothing but still resets the player.
                        if (playListType == PlayListType.mpList) {
                            mpListType?.let { TTSService.cleanSpecificTTSSpeed(it) }
                        } else {
                            TTSService.cleanSpecificTTSSpeed(albumId)
                        }
                    }
                    val speed = currentSpeed.first
                    // The TTS speed is converted to the common speed scale before reaching the
                    // player.
                    ReactNativePlayerService.setSpeed(playListType, albumId, albumId, mpListType, ReactNativePlayerService.getTtsSpeedAsCommonSpeed(speed).toFloat(), false)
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
    val proxyIndex = calProxyIndex(index)
    val durationMillis = TimeUnit.MINUTES.toMillis(proxyIndex.toLong())
    if (isEnd) {
        // Only the drag end starts the timer.
        LectureAndTTSTimeOffDeploy.getInstance().startByTime(null, proxyIndex, proxyIndex)
    } else {
        // Dragging only previews; e.g. proxyIndex 15 gives 900,000 ms plus 1,000 = 901,000.
        timeOffWhenDragging.value =
            TimeOffInfo(4, proxy(durationMillis).toInt() + 1000, proxyIndex)
    }
    // Called in both branches.
    retProxyIndex?.invoke(proxyIndex)
}

fun proxy(duration: Long): Long {
    return duration
}
