package com.tencent.calvaza.ds.player

import android.os.SystemClock
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.logger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlinx.coroutines.delay

@StabilityInferred(parameters = 0)
object ReactNativePlayerService : AudioPlayUi {
  private val lastCommandRef: AtomicReference<Pair<RnPlayerCommandType, Long>> = AtomicReference()
  private val commands: Map<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit>

  suspend fun executeCommand(command: RnPlayerCommand) {
    logger.info(
      "ReactNativePlayerService",
      "executeCommand: $command"
    )
    val lastCommand = lastCommandRef.get()
    val executor = commands[command.command]
    if (executor == null) {
      logger.warn(
        "ReactNativePlayerService",
        "executeCommand: not support ${command.command} now"
      )
      return
    }
    // Status checks skip throttling and never update the last command, so they cannot block or
    // reset the 650 ms window.
    if (command.command == RnPlayerCommandType.checkStatus) {
      executor(command)
      return
    }
    val now = SystemClock.elapsedRealtime()
    // With no earlier command, both checks below fail because lastCommand?.first is null.
    val diff = now - (lastCommand?.second ?: 0L)
    // The same command repeated within 650 ms is dropped.
    if (lastCommand?.first == command.command && diff < 650L) {
      logger.debug(
        "ReactNativePlayerService",
        "executeCommand: too often, just ignored ${lastCommand.first}"
      )
      return
    }
    // This is recorded before any delay, so a repeat of this command that arrives during the wait
    // below is dropped.
    lastCommandRef.set(Pair(command.command, now))
    // A resume right after a wave filter change waits until 900 ms have passed, at least 200 ms.
    if (lastCommand?.first == RnPlayerCommandType.changeWavefilter &&
      command.command == RnPlayerCommandType.resume &&
      diff < 900L
    ) {
      logger.debug(
        "ReactNativePlayerService",
        "executeCommand: change wave filter delay"
      )
      // For example, a diff of 300 waits 600 ms, and a diff of 800 waits the 200 ms floor.
      val delayMs = max(200L, 900 - diff)
      delay(delayMs)
    }
    executor(command)
  }

  fun getAlbumSpeed(albumId: String?): Double {
    val speed = albumId?.let { AlbumService.blockingGetSpecificSpeed(it) }
    // A per-album speed wins. With no album id or no stored speed, the account-wide setting is
    // used.
    val finalSpeed = if (albumId != null && speed != null) {
      speed
    } else {
      AccountSettingManager.getInstance().audioPlaySpeed
    }
    return finalSpeed.toDouble()
  }

  @Volatile
  private var curAudioId: String = ""

  override fun getAudioId(): String {
    logger.info(
      "ReactNativePlayerService",
      "getAudioId: $curAudioId"
    )
    return curAudioId
  }
}
