/*
 * Fills a map of React Native player command types with suspend handlers, plus helpers for
 * next/previous, relative seeking and translation-aware position lookup. Each handler reads fields
 * from the RnPlayerCommand. It then either acts on the global play context from AudioPlayService
 * (toggle, seek, stop, play next or previous) or rebuilds a play queue through one of the
 * WRAudioUtils create…PlayAction calls. The same membership gate guards TTS play, prev and next.
 * Relative seeks pass through relativeSeek, checkPlayNextItem and getTranslatePos, while next and
 * prev go through executePlayActionOrStart, which reuses the current queue when the item belongs
 * to it. UI notices are always switched onto dispatcher.main or launched there.
 */
package com.tencent.calvaza.ds.player

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.ds.tts.BookTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.ds.utils.waitingForLastValue
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.lecture.tools.Tools
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.queueIndex
import com.tencent.calvaza.tts.model.timeToWorld
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moai.feature.Features
import rx.Observable
import kotlin.math.abs

private const val TAG = "ReactNativePlayerCommandWizard"

/**
 * Each handler is added through command with its type, so a map filled by register holds one
 * suspend handler per command type listed here; a handler that returns early leaves playback
 * untouched.
 */
fun MutableMap<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit>.register() {
  command(RnPlayerCommandType.play) {
    // Commands without both a play list type and id are ignored entirely, before any timing or
    // membership logic runs.
    val (playListType, playListId) = it.playListTypeAndId ?: return@command

    // When no repeat time-off is needed for this item, the timing notice may be shown on the main
    // thread, and auto-close usage is then reset to false either way.
    if (!TtsAutoCloseManager.checkNeedRepeatTimeOff(it.parsePlayItem())) {
      if (TtsAutoCloseManager.shouldShowTiming()) {
        withContext(dispatcher.main) {
          showTimingNotice()
        }
      }
      TtsAutoCloseManager.updateAutoCloseUse(false)
    }

    when (playListType) {
      PlayListType.album -> {
        val trackId = it.trackId
        // A seekTime of -1 means no explicit position, so replaying a track that already finished
        // advances to the next item instead; executeNextCmd(true) then passes seekTime 0.
        if (trackId != null && it.seekTime == -1L && ReactNativePlayerService.isCurrentTrackPlayEnd(trackId)) {
          it.executeNextCmd(true)
          return@command
        }
        WRAudioUtils.createAlbumPlayAction(playListId, it.trackId, it.seekTime, 0)
      }
      PlayListType.tts -> {
        val bookId = it.bookId ?: throw DataSourceException(10002, "no bookId")
        // If the feature flag lookup throws, membership is treated as required.
        val needMember = try {
          Features.get<Boolean>(FeatureUploadTtsNeedMember::class.java)
        } catch (e: Exception) {
          true
        }
        // Playback is refused only when all three hold: the flag requires membership, the book is
        // an upload book, and the account has no valid non-free paying member card.
        if (needMember && BookHelper.isUploadBook(bookId)
          && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
          // The notice is launched without waiting, so the handler returns at once and no play
          // action is created.
          loginStatusScope.launch(dispatcher.main) {
            showUploadTtsNeedMemberNotice()
          }
          return@command
        }
        // Position resolution: chapterPos wins when it is 0 or more; otherwise seekTime in seconds
        // is scaled to milliseconds (30 becomes 30000) and mapped to a character position, but
        // only when a chapterUid is given; otherwise pos stays null.
        val pos = if (it.chapterPos > -1) {
          it.chapterPos
        } else {
          val seekTime = it.seekTime
          val chapterUid = if (seekTime > -1) it.chapterUid else null
          if (chapterUid != null) ReadBookService.parseSeekTimeToPos(bookId, chapterUid, 1000 * seekTime) else null
        }
        val chapterUid = it.chapterUid
        if (chapterUid != null) {
          // Only a chapterPos above 0 is checked against chapter end, so an explicit start at 0
          // still replays a finished chapter.
          if (it.chapterPos > 0 && ReactNativePlayerService.isCurrentChapterPlayEnd(bookId, chapterUid)) {
            it.executeNextCmd(true)
            return@command
          }
          // A position past the chapter length also advances to the next item rather than starting
          // out of range.
          if (pos != null && ReactNativePlayerService.isPosBiggerThanChapterLength(bookId, chapterUid, pos)) {
            it.executeNextCmd(true)
            return@command
          }
        }
        // Any TTS player still running is stopped before the new queue is built.
        TTSSetting.getInstance().playingTTSPlay?.stop(true)
        WRAudioUtils.createTtsPlayAction(bookId, playListId, it.chapterUid, 0, pos)
      }
      PlayListType.mp, PlayListType.mpList -> {
        val bookId = it.bookId ?: throw DataSourceException(10002, "no bookId")
        val pos = if (it.chapterPos > -1) {
          it.chapterPos
        } else {
          val seekTime = it.seekTime
          // mp items have no chapter, so the seek mapping is given a null chapterUid.
          if (seekTime > -1) ReadBookService.parseSeekTimeToPos(bookId, null, 1000 * seekTime) else null
        }
        TTSSetting.getInstance().playingTTSPlay?.stop(true)
        WRAudioUtils.createMpPlayAction(bookId, playListId, it.reviewId, pos, 0, it.mpListType)
      }
    }
  }

  command(RnPlayerCommandType.pause) {
    val context = AudioPlayService.getGlobalContext() ?: return@command
    val curAudioItem = context.curAudioItem ?: return@command
    // toggle flips the play state, so pause only toggles while Playing; toggling in any other
    // state could start playback.
    if (AudioPlayService.getCurAudioPlayer()?.state == AudioPlayState.Playing) {
      context.toggle(curAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
    }
  }

  command(RnPlayerCommandType.resume) {
    val context = AudioPlayService.getGlobalContext()
    if (context == null) {
      logger.warn("RnPlayerCommand", "withPlayer: no context")
      return@command
    }
    val curAudioItem = context.curAudioItem ?: return@command
    val state = AudioPlayService.getCurAudioPlayer()?.state
    // Resume toggles only from Paused or Stop, and the timing check runs only after such a toggle.
    if (state == AudioPlayState.Paused || state == AudioPlayState.Stop) {
      context.toggle(curAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
      if (!TtsAutoCloseManager.checkNeedRepeatTimeOff(it.parsePlayItem())) {
        if (TtsAutoCloseManager.shouldShowTiming()) {
          withContext(dispatcher.main) {
            showTimingNotice()
          }
        }
        TtsAutoCloseManager.updateAutoCloseUse(false)
      }
    }
  }

  command(RnPlayerCommandType.stop) {
    val context = AudioPlayService.getGlobalContext()
    if (context == null) {
      logger.warn("RnPlayerCommand", "withPlayer: no context")
      return@command
    }
    val curAudioItem = context.curAudioItem ?: return@command
    context.stop(curAudioItem.audioId)
  }

  command(RnPlayerCommandType.prev) {
    // prev needs a parsable play item; the membership gate below applies only to TTS items.
    val item = it.parsePlayItem() ?: return@command
    if (item.playListType == PlayListType.tts) {
      val needMember = try {
        Features.get<Boolean>(FeatureUploadTtsNeedMember::class.java)
      } catch (e: Exception) {
        true
      }
      if (needMember && BookHelper.isUploadBook(it.bookId)
        && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
        loginStatusScope.launch(dispatcher.main) {
          showUploadTtsNeedMemberNotice()
        }
        return@command
      }
    }
    // -1 is passed as relatedPos for the case where the queue must be rebuilt.
    executePlayActionOrStart(item, it.playListId, -1, it.seekTime) { context ->
      context.playPrevItem()
    }
  }

  command(RnPlayerCommandType.next) {
    // Unlike prev, a null item does not stop here; executeNextCmd then returns because it parses
    // the item again.
    val item = it.parsePlayItem()
    if (item != null && item.playListType == PlayListType.tts) {
      val needMember = try {
        Features.get<Boolean>(FeatureUploadTtsNeedMember::class.java)
      } catch (e: Exception) {
        true
      }
      if (needMember && BookHelper.isUploadBook(it.bookId)
        && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
        loginStatusScope.launch(dispatcher.main) {
          showUploadTtsNeedMemberNotice()
        }
        return@command
      }
    }
    // false keeps the command's own seekTime when a new album stream is created.
    it.executeNextCmd(false)
  }

  command(RnPlayerCommandType.setSpeed) {
    withContext(dispatcher.main) {
      showSpeedPanel()
    }
  }

  command(RnPlayerCommandType.seek) {
    val context = AudioPlayService.getGlobalContext()
    if (context == null) {
      logger.warn("RnPlayerCommand", "withPlayer: no context")
      return@command
    }
    // seekTime is in seconds and negative values are ignored; it is scaled to milliseconds, so 90
    // seeks to 90000.
    if (it.seekTime >= 0) {
      val curAudioItem = context.curAudioItem ?: return@command
      // Only album items are resumed from Paused before seeking; TTS and mp items are seeked in
      // their current state.
      if (curAudioItem.albumId != null && AudioPlayService.getCurAudioPlayer()?.state == AudioPlayState.Paused) {
        context.toggle(curAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
      }
      context.seek(curAudioItem.audioId, it.seekTime * 1000)
    }
  }

  command(RnPlayerCommandType.relativeSeek) {
    val item = it.parsePlayItem() ?: return@command
    // A zero offset is a no-op.
    if (it.seekTime == 0L) return@command
    val chapterItem = item as? ChapterPlayItem
    // A forward seek on a chapter that has already played to its end moves to the next item
    // instead of seeking.
    if (chapterItem != null && it.seekTime > 0
      && ReactNativePlayerService.isCurrentChapterPlayEnd(chapterItem.bookId, chapterItem.chapterUid)) {
      it.executeNextCmd(true)
      return@command
    }
    relativeSeek(item, it.playListId, it.seekTime * 1000)
  }

  command(RnPlayerCommandType.switchVoice) {
    val playListType = it.playListType ?: return@command
    // The chosen action rebuilds the queue with the new voice model; album lists return here, so
    // they never switch voice.
    val action: suspend (String, String) -> Unit = when (playListType) {
      PlayListType.album -> return@command
      PlayListType.mp -> { bookId, model ->
        WRAudioUtils.createMpPlayAction(bookId, model, it.reviewId, null, 0, it.mpListType)
      }
      PlayListType.mpList -> { bookId, model ->
        WRAudioUtils.createMpPlayAction(bookId, model, null, null, 0, it.mpListType)
      }
      PlayListType.tts -> { bookId, model ->
        WRAudioUtils.createTtsPlayAction(bookId, model)
      }
    }
    val playListId = it.playListId ?: return@command
    val bookId = it.bookId ?: return@command
    // The play list id is looked up as a voice of the book; unknown voices are logged and dropped.
    val voice = ReadBookService.getBookVoice(bookId, playListId, it.mpListType)
    if (voice == null) {
      logger.warn(TAG, "switchVoice: no such voice $playListId in book $bookId")
      return@command
    }
    if (!ReactNativePlayerService.isVoiceValid(voice)) return@command

    val context = AudioPlayService.getGlobalContext()
    if (context == null) {
      logger.warn(TAG, "switchVoice createTtsPlayAction:context is null, $playListId in book $bookId")
      action(bookId, voice.model)
      return@command
    }
    val curAudioItem = context.curAudioItem
    // Nothing playing, or a different book playing, means the queue is rebuilt with the new voice.
    if (curAudioItem == null || curAudioItem.bookId != bookId) {
      logger.warn(
        TAG,
        "switchVoice createTtsPlayAction: curAudioItem is null or not same ${curAudioItem?.bookId}, $playListId in book $bookId"
      )
      action(bookId, voice.model)
      return@command
    }
    // The play list id is compared with the current voice model, so re-selecting the voice already
    // playing does nothing.
    if (TTSSetting.getInstance().ttsVoice.model == playListId && TTSSetting.getInstance().isPlaying) {
      logger.info(TAG, "switchVoice: not changed just ignore")
      return@command
    }
    val player = TTSSetting.getInstance().playingTTSPlay
    // A player that is not actively running gets a rebuilt queue instead of an in-place change.
    if (player == null || player.state == AudioPlayState.Idle
      || player.state == AudioPlayState.Stop || player.state == AudioPlayState.Paused) {
      logger.warn(
        TAG,
        "switchVoice createTtsPlayAction: player=${player == null} player.state=${player?.state} $playListId in book $bookId"
      )
      action(bookId, voice.model)
      return@command
    }
    // In-place switch: the global voice is set, stored per book for TTS only, and the player is
    // stopped for the change.
    TTSSetting.getInstance().ttsVoice = voice
    if (playListType == PlayListType.tts) {
      TTSService.setBookTTSVoice(bookId, voice)
    }
    // isPlaying is captured before stopForChange, and the callback restarts the player only if it
    // was playing before.
    val playing = player.isPlaying
    player.stopForChange {
      if (playing) player.start()
    }
  }

  command(RnPlayerCommandType.setTiming) {
    withContext(dispatcher.main) {
      showTimingPanel()
    }
  }

  command(RnPlayerCommandType.checkStatus) {
  }

  command(RnPlayerCommandType.catalog) {
    val (playListType, playListId) = it.playListTypeAndId ?: return@command
  }

  command(RnPlayerCommandType.download) {
    val (playListType, playListId) = it.playListTypeAndId ?: return@command
  }

  command(RnPlayerCommandType.subscribe) {
    val (playListType, playListId) = it.playListTypeAndId ?: return@command
    val toSubscribe = it.toSubscribe ?: return@command
    // Albums are keyed by play list id and the other types by bookId; a null key ends the command.
    val subscribeId = when (playListType) {
      PlayListType.album -> playListId
      PlayListType.tts, PlayListType.mp, PlayListType.mpList -> it.bookId
    } ?: return@command
    if (toSubscribe) {
      // The update-time refresh runs in its own coroutine whenever subscribing, whatever the shelf
      // call returns.
      loginStatusScope.launch {
        subscribeRefreshUpdateTime(subscribeId)
      }
    }
    // Only book types call the shelf service; subscribing an album and every unsubscribe produce a
    // plain false.
    val observable: Observable<Boolean> = if (toSubscribe) {
      when (playListType) {
        PlayListType.album -> Observable.just(false)
        PlayListType.tts, PlayListType.mp, PlayListType.mpList ->
          WRKotlinService.of(ShelfService::class.java).addBookToShelfByBookId(subscribeId, 0, true)
      }
    } else {
      Observable.just(false)
    }
    val result = observable.waitingForLastValue()
    logger.info(TAG, "subscribe: $result")
    if (toSubscribe) {
      // The counter grows by one per subscribe until it exceeds 2; from then on a toast is shown
      // each time and the counter stays put. For example counts 0, 1 and 2 become 3, and at 3 the
      // toast shows.
      val alertedCount = DeviceInfoDeviceStorage.addShelfAlertedWithNumber.get()
      if (alertedCount > 2) {
        Toasts.s("加入书架成功")
        return@command
      }
      DeviceInfoDeviceStorage.addShelfAlertedWithNumber.set(alertedCount + 1)
    }
  }

  command(RnPlayerCommandType.changeWavefilter) {
    val waveFilter = it.waveFilter ?: return@command
    AudioService.setWaveFilter(waveFilter)
  }

  command(RnPlayerCommandType.setSecret) {
    val (playListType, playListId) = it.playListTypeAndId ?: return@command
    val secretId = when (playListType) {
      PlayListType.album -> playListId
      PlayListType.tts, PlayListType.mp, PlayListType.mpList -> it.bookId
    } ?: return@command
    val toSecret = it.toSecret ?: return@command
    // The second argument is true only for TTS lists.
    val success = ReadBookService.setSecret(secretId, playListType == PlayListType.tts, toSecret)
    // The toast text is assembled from a success prefix, an on or off word chosen by toSecret, a
    // fixed middle, and a failure suffix.
    Toasts.s((if (success) "已" else "") + (if (toSecret) "开启" else "关闭") + "私密收听" + (if (!success) "失败" else ""))
  }

  command(RnPlayerCommandType.memberLimit) {
    it.parsePlayItem() ?: return@command
  }

  command(RnPlayerCommandType.lyric) {
  }

  command(RnPlayerCommandType.skip) {
    val skip = it.isSkip ?: return@command
    AudioService.setSkipOpen(skip)
  }

  command(RnPlayerCommandType.syncProgress) {
    val syncInfo = it.syncInfo ?: return@command
    val bookId = syncInfo.bookId ?: return@command
    loginStatusScope.launch {
      syncProgressTts(bookId, syncInfo)
    }
  }

  command(RnPlayerCommandType.switchTranslate) {
    // Only TTS lists can switch translation.
    if (it.playListType != PlayListType.tts) return@command
    val bookId = it.bookId ?: return@command
    val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
    // Books whose translation state is null cannot switch.
    TTSService.isBookTTSPlayTranslation(book) ?: return@command
    // Without an explicit value, the command flips the book's current translation state.
    val playTranslation = it.playTranslation
      ?: TTSService.isBookTTSPlayTranslation(book)?.not()
      ?: return@command
    // Turning translation on requires a valid paying member card; turning it off never does.
    if (playTranslation && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
      return@command
    }
    val pos = if (it.chapterPos > -1) {
      it.chapterPos
    } else {
      val seekTime = it.seekTime
      val chapterUid = if (seekTime > -1) it.chapterUid else null
      if (chapterUid != null) ReadBookService.parseSeekTimeToPos(bookId, chapterUid, 1000 * seekTime) else null
    }
    // The current bag is read before stop(true); the audio item is read after it.
    val player = TTSSetting.getInstance().playingTTSPlay
    val curTTSBag = player?.curTTSBag
    player?.stop(true)
    val currentAudioItem = player?.currentAudioItem
    // With a chapter given, playback restarts there at pos; without pos, it reuses the current bag
    // start only when the same book and chapter are playing.
    if (it.chapterUid != null) {
      // 未指定位置时，同一章节沿用当前播放位置
      val startPos = pos ?: if (currentAudioItem != null && currentAudioItem.bookId == bookId
        && currentAudioItem.chapter?.chapterUid == it.chapterUid && curTTSBag != null
      ) curTTSBag.start else null
      WRAudioUtils.createTtsPlayAction(bookId, null, it.chapterUid, 0, startPos, playTranslation)
      return@command
    }
    val curChapterUid = currentAudioItem?.chapter?.chapterUid
    // With no chapter given and no matching current chapter, playback starts from the book's
    // default position.
    if (currentAudioItem == null || currentAudioItem.bookId != bookId || curChapterUid == null) {
      WRAudioUtils.createTtsPlayAction(bookId, null, null, 0, null, playTranslation)
      return@command
    }
    // Otherwise the current chapter restarts at the player's current bag start in the new
    // translation mode.
    val curStart = player?.curTTSBag?.start
    WRAudioUtils.createTtsPlayAction(bookId, null, curChapterUid, 0, curStart, playTranslation)
  }

  command(RnPlayerCommandType.switchLyrics) {
    val lyricsSwitch = it.lyricsSwitch ?: return@command
    // The local setting changes at once; the server update runs in the background with errors
    // swallowed, so a failed upload leaves only the local change.
    AccountSettingManager.getInstance().showAlbumLyric = lyricsSwitch
    val accountSet = WRKotlinService.of(AccountService::class.java).createAccountSet()
    accountSet.showAlbumLyric = lyricsSwitch
    WRKotlinService.of(AccountService::class.java).updateConfigs(accountSet)
      .subscribeOn(WRSchedulers.background())
      .onErrorResumeNext { Observable.empty() }
      .subscribe()
    // Listeners are notified on the main thread without waiting.
    loginStatusScope.launch(dispatcher.main) {
      notifyLyricsSwitchChanged()
    }
  }
}

/**
 * 向后跳转（倒退是负数）时，若当前已播到最后一个 bag，直接播放下一项
 */
suspend fun checkPlayNextItem(context: AudioPlayService.GlobalPlayContext, playItem: PlayItem,
                              seekTimeInMill: Long): Boolean {
  // Only forward seeks can skip, so zero or negative offsets return false.
  if (seekTimeInMill <= 0) return false
  val curAudioItem = context.curAudioItem ?: return false
  val curPlayItem = parsePlayItem(curAudioItem) ?: return false
  // The commanded item must equal the item currently playing.
  if (curPlayItem != playItem) return false
  // Only a TTS player with a current bag qualifies.
  val player = context.curAudioPlayer as? TTSPlayer ?: return false
  val curTTSBag = player.curTTSBag ?: return false
  // Being the last bag or the last content bag is enough to jump to the next item.
  if (!curTTSBag.isLast && !curTTSBag.isLastContentBag)
    return false

  context.playNextItem()
  return true
}

/**
 * 根据relativeTime 移动相对的seek时间
 */
suspend fun relativeSeek(playItem: PlayItem, playListId: String?, seekTimeInMill: Long) {
	// Without a global context, nothing is seeked.
	val context = AudioPlayService.getGlobalContext() ?: run {
		logger.warn("RnPlayerCommand", "withPlayer: no context")
		return
	}
	when (playItem) {
		is TrackPlayItem -> {
			val curAudioItem = context.curAudioItem ?: return
			// A track seek applies only to the track currently playing; any other track is
			// ignored.
			if (curAudioItem.albumId != playItem.albumId || curAudioItem.trackId != playItem.trackId)
				return
			if (AudioPlayService.getCurAudioPlayer()?.state == AudioPlayState.Paused) {
				context.toggle(curAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
			}
			val elapsed = context.getAudioElapsed(curAudioItem.audioId)
			// The target is the current elapsed time plus the signed offset, so 60000 with -15000
			// seeks to 45000.
			context.seek(curAudioItem.audioId, elapsed + seekTimeInMill)
		}
		is ChapterPlayItem -> {
			if (checkPlayNextItem(context, playItem, seekTimeInMill)) return
			val chapter = ReadBookService.getChapter(playItem.bookId, playItem.chapterUid)
			// The translation-aware position is tried first; if it is null, Tools maps the
			// absolute offset and its direction to a character position, and a null result aborts.
			val relatedPos = run {
				val transPos = getTranslatePos(context, playItem, seekTimeInMill)
				if (transPos != null)
					return@run transPos
				return@run Tools.getRelatedPosInChar(playItem.chapterUid, chapter.isNotChinese, Math.abs(seekTimeInMill).toInt(), seekTimeInMill > 0)
			} ?: return

			// The seek is applied by recreating the TTS play action at the resolved position.
			WRAudioUtils.createTtsPlayAction(playItem.bookId, playListId, playItem.chapterUid, 0, relatedPos)
		}
		is ReviewPlayItem -> {
			if (checkPlayNextItem(context, playItem, seekTimeInMill)) return
			// Review items have no translation path and go straight to the Tools mapping.
			val relatedPos = Tools.getRelatedPosInChar(playItem.bookId, playItem.reviewId, playItem.mpListType, Math.abs(seekTimeInMill).toInt(), seekTimeInMill > 0)
			WRAudioUtils.createMpPlayAction(playItem.bookId, playListId, playItem.reviewId, relatedPos, 0, playItem.mpListType)
		}
	}
}

/**
 * 播放下一项；若不在当前播放队列中则重新创建播放
 */
private suspend fun RnPlayerCommand.executeNextCmd(noSeekTime: Boolean) {
  val item = this.parsePlayItem() ?: return
  // noSeekTime forces 0 so a fresh album stream starts from the beginning.
  val seekTime = if (noSeekTime) 0L else seekTime
  // relatedPos 1 is passed for the rebuild case.
  executePlayActionOrStart(item, playListId, 1, seekTime) { context ->
    context.playNextItem()
  }
}

/**
 * 如果需要播放的内容已在当前播放队列中，执行 block
 * 否则重新创建播放队列
 */
suspend inline fun executePlayActionOrStart(
  item: PlayItem,
  playListId: String?,
  relatedPos: Int,
  seekTime: Long,
  block: (AudioPlayService.GlobalPlayContext) -> Unit
) {
  val context = AudioPlayService.getGlobalContext()
  val playItem = context?.curAudioItem
  // An item whose order is 2 always gets a new stream, even if it is already queued.
  val needCreateNewStream = item.getOrder() == 2

  when (item) {
    is ChapterPlayItem -> {
      // context is non-null whenever playItem is, which the `!!` relies on; same book means the
      // existing queue can step.
      if (playItem != null && item.bookId == playItem.bookId && !needCreateNewStream) {
        block(context!!)
      } else {
        WRAudioUtils.createTtsPlayAction(item.bookId, playListId, item.chapterUid, relatedPos)
      }
    }
    is ReviewPlayItem -> {
      if (playItem != null && item.bookId == playItem.bookId && !needCreateNewStream) {
        block(context!!)
      } else {
        WRAudioUtils.createMpPlayAction(item.bookId, playListId, item.reviewId, null, relatedPos, item.mpListType)
      }
    }
    is TrackPlayItem -> {
      // Tracks must match both album and track to reuse the queue.
      if (playItem != null && item.albumId == playItem.albumId && item.trackId == playItem.trackId && !needCreateNewStream) {
        block(context!!)
      } else {
        WRAudioUtils.createAlbumPlayAction(item.albumId, item.trackId, seekTime, relatedPos)
      }
    }
  }
}

/**
 * 按翻译/非翻译的累计字数，计算相对跳转后目标 bag 的起始位置
 */
suspend fun getTranslatePos(
  context: AudioPlayService.GlobalPlayContext,
  playItem: ChapterPlayItem,
  seekTimeInMill: Long
): Int? {
  // Any missing piece returns null, so relativeSeek falls back to the Tools mapping.
  val ttsPlayer = context.curAudioPlayer as? TTSPlayer ?: return null
  val isTranslate = ttsPlayer.playTranslation ?: return null
  val curTTSBag = ttsPlayer.curTTSBag ?: return null
  val curPos = TTSBookBag.getTranslatePos(curTTSBag) ?: return null
  val loader = TTSAudioLoadService.getCurOfflineLoader(
    BookTTSAudioKey(
      playItem.bookId,
      playItem.chapterUid
    )
  ) ?: return null
  val translatePos = loader.translatePos ?: return null
  if (loader.bags.isEmpty()) return null
  val ttsSpeed = TTSService.getTTSSpeed(playItem.bookId, null).component1()
  // The seek time is turned into a word count at the book's TTS speed; the last argument is the
  // negation of isTranslate.
  val seekCount = timeToWorld(abs(seekTimeInMill).toInt(), ttsSpeed, !isTranslate)
  val targetAccountOffset = if (isTranslate) curPos.translateOffset else curPos.notTranslateOffset
  // The target is a cumulative offset in the active mode, e.g. current 1200 and seekCount 300 give
  // 1500 forward and 900 backward.
  val finalRelativePlayWord = if (seekTimeInMill > 0) targetAccountOffset + seekCount else targetAccountOffset - seekCount
  var index = -1

  if (seekTimeInMill > 0) {
    // 正向跳
    for (i in loader.bags.indices) {
      // Forward: only bags starting after the current bag are scanned, and the first whose
      // cumulative offset reaches the target wins.
      if (loader.bags[i].start > curTTSBag.start) {
        val allAccountOffset =
          if (isTranslate) translatePos[i].translateOffset else translatePos[i].notTranslateOffset
        if (allAccountOffset >= finalRelativePlayWord) {
          index = i
          break
        }
      }
    }
    // 未找到时，若最后一个 bag 不在当前队列，则跳到最后一个
    if (index == -1) {
      // When none reaches it, the last bag is chosen only if it lies in a different queue from the
      // current bag.
      val lastBag = loader.bags.last()
      if (lastBag.queueIndex != curTTSBag.queueIndex) index = loader.bags.lastIndex
    }
  } else {
    for (i in loader.bags.indices) {
      // Backward: only bags before the current start are scanned, and the bag before the first one
      // reaching the target is chosen; a match at index 0 gives -1, which then goes to the
      // first-bag rule.
      if (loader.bags[i].start >= curTTSBag.start) break
      val allAccountOffset =
        if (isTranslate) translatePos[i].translateOffset else translatePos[i].notTranslateOffset
      if (allAccountOffset >= finalRelativePlayWord) {
        index = i - 1
        break
      }
    }
    // 未找到时，若第一个 bag 不在当前队列，则跳到第一个
    if (index == -1) {
      val firstBag = loader.bags.first()
      // The first bag is chosen only if it lies in a different queue from the current bag.
      if (firstBag.queueIndex != curTTSBag.queueIndex) index = 0
    }
  }
  // No usable bag yields null and the caller falls back.
  if (index < 0) return null
  WRLog.log(
    Log.DEBUG,
    TAG,
    "getTranslatePos: $seekTimeInMill ${curTTSBag.queueIndex}-${curTTSBag.start} $index-${loader.bags[index].queueIndex}-${loader.bags[index].start}"
  )
  // The result is the chosen bag's start position, used as the TTS play position.
  return loader.bags[index].start
}

/**
 * Clears the album iterator's stop-auto-play state, if any, then advances on the IO dispatcher.
 */
suspend fun AudioPlayService.GlobalPlayContext.playNextItem() {
  (curAudioIter as? AlbumAudioIterable)?.resetStopAutoPlay()
  withContext(dispatcher.io) {
    playNext()
  }
}

/**
 * Mirrors playNextItem but steps to the previous item.
 */
suspend fun AudioPlayService.GlobalPlayContext.playPrevItem() {
  (curAudioIter as? AlbumAudioIterable)?.resetStopAutoPlay()
  withContext(dispatcher.io) {
    playPrevious()
  }
}
