/*
 * Reads book text aloud through a TTS proxy, one TTSBag at a time. The bags come from
 * mTTSBagMaker. realStart registers this player as the proxy's callback and gives the bag maker a
 * callback that starts each finished bag. The proxy's onStart, onProgress, onStop, onPause,
 * onResume and onError events copy the current bag into the shared progress through
 * convertFromBag, update currentAudioItem and drive highlighting. onStop and onError also move to
 * the next bag. State changes are sent to the registered listeners as integer codes.
 * currentAudioItem must be set before any of these callbacks or refreshTTSAudioItem run.
 */
package com.tencent.calvaza.tts

import android.util.Log
import android.util.Pair
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.ds.tts.EmptyTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSPlayStatusReporter
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.TTSProgress
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.bagmaker.TTSBagMaker
import com.tencent.calvaza.tts.model.OrderedBag
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.convertFromBag
import com.tencent.calvaza.tts.model.elapsed
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

open class TTSPlayer(
    /**
     * 是否播放译文。true 播放译文，false 播放原文，null 无多语言。
     */
    val playTranslation: Boolean? = null
): AudioPlayer, TTSCallBack {
    /**
     * Counts errors in a row on non-custom utterances. onStop sets it back to 0. In onError, the
     * first and second errors skip to the next bag, and the third stops playback and speaks the
     * error text.
     */
    protected var errorCount: Int = 0

    open val mpListType: MpListType? = null

    /**
     * Holds the proxy read from TTSSetting. The mProxy getter reads TTSSetting again while this is
     * null, so a proxy that appears later is still picked up.
     */
    @Volatile
    private var proxy: TTSInterface? = TTSSetting.instance.proxy
    val mProxy: TTSInterface?
        get() {
            if (proxy == null) {
                proxy = TTSSetting.instance.proxy

            }
            if (proxy != null) {
                return proxy
            }
            return null
        }

    val mHighLightBroadcaster = TTSSetting.instance.mHighLightBroadcaster

    val mStateListeners = ConcurrentHashMap<String, PlayStateListener>()

    /**
     * The setter holds this player's lock while it writes the value and reports it to
     * TTSPlayStatusReporter, so the stored state and the reported state change together.
     */
    @Volatile
    var mState: AudioPlayState = AudioPlayState.Idle
        set(value) {
            synchronized(this) {
                field = value
                TTSPlayStatusReporter.setPlayState(value)
            }
        }

    val progress = TTSProgress()

    /**
     * lateinit, so refreshTTSAudioItem, pauseForChange or any callback that calls
     * refreshTTSAudioItem throws if this is read before setCurrentAudioItem. The setter gets its
     * own JVM name so it does not clash with the explicit setCurrentAudioItem method below.
     */
    @Volatile
    @set:JvmName("assignCurrentAudioItem")
    lateinit var currentAudioItem: AudioItem

    /** Sets the item being read (the form the iterators call). */
    fun setCurrentAudioItem(item: AudioItem) {
        currentAudioItem = item
    }

    override fun addStateListener(tag: String, l: PlayStateListener) {
        mStateListeners[tag] = l
    }

    val curTTSBag: TTSBag?
        get() = mTTSBagMaker.currentBag

    override val elapsed: Int get() = elapsed(progress, bookSpeed)

    /**
     * Turns a bag range with an exclusive end into an inclusive highlight span. For example, a
     * range with start 10 and end 15 gives (10, 14).
     */
    open fun getHighLightStartEnd(currentBag: TTSBag, start: Int, end: Int):Pair<Int,Int>{
        return Pair(start , end - 1)
    }

    open val mTTSBagMaker: TTSBagMaker = TTSBagMaker()

    override val state: AudioPlayState get() {
        return mState
    }

    fun highLight(): IntRange {
        return mHighLightBroadcaster.highLightPosition
    }

    /**
     * 朗读速度
     */
    open val bookSpeed: Int
        get() = TTSService.blockingGetTTSSpeed(progress.bookId, null).first

    /**
     * Looks for a range in the bag that contains progressNumber. If the broadcaster already shows
     * that exact span, it keeps looking. It starts the highlight on the first matching span that
     * differs and then stops. Example: progressNumber 12 lies in the range 10 to 15, which gives
     * the span 10..14. That span is highlighted unless it is already showing.
     */
    open fun highLightTTSBag(
        currentBag: TTSBag,
        progressNumber: Int
    ) {
        for (range in currentBag.ranges) {
            if (progressNumber >= range.start && progressNumber < range.end) {
                val highLightStartEnd = getHighLightStartEnd(currentBag,range.start,range.end)
                // 已在高亮同一段时继续查找后面的区间
                if (mHighLightBroadcaster.highLightPosition.first != highLightStartEnd.first
                    || mHighLightBroadcaster.highLightPosition.last != highLightStartEnd.second) {
                    mHighLightBroadcaster.startHighLight(currentBag, highLightStartEnd.first!!, highLightStartEnd.second!!)
                    break
                }
            }
        }
    }

    protected open fun invokeLog() {
        KVLog.TTS.TTS_Invoke_API.report()
    }

    override val isPlaying: Boolean get() {
        return mState == AudioPlayState.Playing
    }

    /**
     * Chapter position in characters: the chapter offset plus the sentence offset plus the
     * progress within the sentence.
     */
    val chapterPos: Int get() {
        return progress.let {
            it.chapterPosInChar + it.sentencePosOffset + it.sentenceProgress
        }
    }

    /**
     * Copies the listener map under its lock and then calls the listeners from the copy, so a
     * listener may add or remove listeners while it is being notified. Codes used in this class: 1
     * play started, 2 paused, 3 resumed, 4 stopped (extra is the previous state), 5 checkNext, 8
     * progress.
     */
    fun notifyStateChanged(state: Int, extra: Any?) {
        if (mStateListeners.isEmpty()) return
        val map = synchronized(mStateListeners) {
            return@synchronized ConcurrentHashMap<String, PlayStateListener>(mStateListeners)
        }
        map.values?.forEach {
            it.stateChanged(state, extra)
        }
    }

    override fun onError(utteranceId: String?, error: String) {
        // The check passes when utteranceId is null or starts with "CUSTOM_ID". Such events are
        // ignored, so messages read by speak(text) never change the book progress. The other
        // callbacks use the same check.
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        val curTTSBag = this.curTTSBag
        WRLog.tts(Log.DEBUG, TAG, "onError:${curTTSBag}:${error}:bagHash:${curTTSBag?.hashCode()}")
        curTTSBag?.let { bag ->
            errorLog(bag, error)
            // 错误信息含 -400 时弹出提示并调用stop
            if (error.contains("-400")){
                Toasts.s(R.string.tts_error)
                stop()
                return
            }
            errorCount = errorCount + 1
            val progress = progress
            // Progress and the audio item are updated before the skip, so the failed bag's
            // position is still recorded.
            convertFromBag(progress,bag,playTranslation)
            refreshTTSAudioItem()
            if (errorCount <= 2){
                mTTSBagMaker.nextBag()
            } else{
                stop()
                val string = WRApplicationContext.sharedContext().getString(R.string.tts_error)
                speak(string)
            }
        }
    }

    override fun onPause(utteranceId: String?) {
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        val curTTSBag = this.curTTSBag
        WRLog.tts(Log.DEBUG, TAG, "onPause:${curTTSBag}")
        curTTSBag?.let { bag ->
            val progress = progress
            convertFromBag(progress,bag,playTranslation)
            refreshTTSAudioItem()
        }
    }


    override fun onProgress(utteranceId: String?, progressNumber: Int) {
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        // Progress events that arrive while the state is not Playing, for example after pause or
        // stop, are dropped so the highlight does not move.
        if (mState != AudioPlayState.Playing) {
            return
        }
        curTTSBag?.let { bag ->
            val ttsProgress = progress
            convertFromBag(ttsProgress,bag,playTranslation)
            notifyStateChanged(8, null)
            WRLog.tts(Log.DEBUG, TAG, "onProgress: ${bag.utteranceId} $progressNumber")
            highLightTTSBag(bag,progressNumber)
        }
    }

    override fun onResume(utteranceId: String?) {
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        val curTTSBag = this.curTTSBag
        WRLog.tts(Log.DEBUG, TAG, "onResume:${curTTSBag}")
        curTTSBag?.let { bag ->
            val progress = progress
            convertFromBag(progress,bag,playTranslation)
            refreshTTSAudioItem()
        }

    }

    override fun onStart(utteranceId: String?) {
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        val curTTSBag = this.curTTSBag
        WRLog.tts(Log.DEBUG, TAG, "onStart:${curTTSBag}")
        curTTSBag?.let { bag ->
            val progress = progress
            convertFromBag(progress,bag,playTranslation)
            refreshTTSAudioItem()
            // Highlights the span that contains offset 0, the start of the bag.
            highLightTTSBag(bag,0)
        }
    }

    /**
     * 一段内容播放完成的时候调用
     */
    override fun onStop(utteranceId: String?) {
        if (utteranceId?.startsWith("CUSTOM_ID") != false) return
        val curTTSBag = this.curTTSBag
        WRLog.tts(Log.DEBUG, TAG, "onStop:${curTTSBag}")
        curTTSBag?.let { bag ->
            val progress = progress
            convertFromBag(progress,bag,playTranslation)
            refreshTTSAudioItem()
            // A finished bag moves the bag maker on to the next one and clears the error streak.
            mTTSBagMaker.nextBag()
            errorCount = 0
        }
    }

    override fun pause() {
        // Does nothing unless the state is Playing. With no proxy, the state stays as it was.
        if (!isPlaying) return
        mProxy?.also {
            WRLog.tts(Log.DEBUG,TAG,"performPause")
            it.pause()
            mState = AudioPlayState.Paused
            notifyStateChanged(2, null)
            mTTSBagMaker.currentBag?.let { bag ->
                bag.resetSupport()
            }
        }
    }

    /**
     * Marks the state as Stop without calling the proxy. It copies the progress book and chapter
     * into the current item's chapter, if there is one.
     */
    fun pauseForChange() {
        mState = AudioPlayState.Stop
        currentAudioItem.chapter?.bookId = progress.bookId
        currentAudioItem.chapter?.chapterUid = progress.chapterUid
    }

    open fun pauseHighLight() {
        mHighLightBroadcaster.pauseHighLight(TTSBag(EmptyTTSAudioKey))
    }

    /**
     * 真正开始播放
     */
    open fun realStart() {
        // The callbacks must be in place before generateTTSBag, because the bag maker reports a
        // finished bag through generateBagEnd.
        mProxy?.callBack = this@TTSPlayer
        mTTSBagMaker.callback = object : TTSBagMaker.AbstractProxyTTSBagCallback(mProxy,mpListType){
            override fun checkNext() {
                notifyStateChanged(5, null)
            }

            override fun generateBagEnd() {
                val bag = curTTSBag
                // Three cases: a normal bag is started on the proxy, a chapter-max-free-info bag
                // is passed to AudioPlayService, and having no bag leads to checkNext, which sends
                // code 5.
                if (bag != null && !bag.isChapterMaxFreeInfo) {
                    val progress = progress
                    convertFromBag(
                        progress,
                        bag,
                        playTranslation
                    )
                    refreshTTSAudioItem()
                    this@TTSPlayer.mProxy?.let { proxy ->
                        invokeLog()
                        // The completion lambda sets Playing and sends code 1 once the proxy has
                        // started the bag. The next text is then preloaded.
                        proxy.start(bag, this@TTSPlayer.mpListType, "" + TAG + " generateBagEnd", null) {
                            mState = AudioPlayState.Playing
                            notifyStateChanged(1, null)
                        }
                        mTTSBagMaker.preloadInitText()
                    }
                } else if (bag != null && bag.isChapterMaxFreeInfo) {
                    val progress = progress
                    convertFromBag(
                        progress,
                        bag,
                        playTranslation
                    )
                    AudioPlayService.maxFreeInfoItemAction()
                } else {
                    checkNext()
                }
            }

            override fun speak(type: TTSAlertVoiceLoader.AlertType) {
                this@TTSPlayer.speak(type)
            }

            override fun start(bag: TTSBag) {
                invokeLog()
                this@TTSPlayer.mProxy?.start(bag, this@TTSPlayer.mpListType, "" + TAG + " callback start", null) {
                    // Sends code 1 only on the change into Playing, so starting more bags during
                    // playback does not notify listeners again.
                    if (mState != AudioPlayState.Playing) {
                        mState = AudioPlayState.Playing
                        notifyStateChanged(1, null)
                    }
                }
            }

            override fun stop() {
                Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.System)
            }
        }
        generateTTSBag()
    }

    /**
     * Empty hook that realStart calls. Subclasses override it to start building bags.
     */
    open fun generateTTSBag(){

    }

    /**
     * Updates the item's position only when the item is for the same book and chapter as progress.
     * For any other item it leaves the item alone.
     */
    open fun refreshTTSAudioItem() {
        if (currentAudioItem.bookId == progress.bookId &&
            currentAudioItem.chapter?.chapterUid == progress.chapterUid) {
            currentAudioItem.chapterPosInChar = progress.chapterPosInChar
        }
    }

    override fun release() {
       // Sets Idle only when a proxy exists. The proxy itself is not stopped here.
       if (mProxy!=null){
            WRLog.tts(Log.DEBUG,TAG,"release")
            mState = AudioPlayState.Idle
        }
    }

    override fun removeStateListener(tag: String) {
        mStateListeners.remove(tag)
    }

    open fun resume() {
        val progress = mProxy
        if (progress!=null){
            WRLog.tts(Log.DEBUG,TAG,"performResume")
            progress.resume()
            mState = AudioPlayState.Playing
            // Code 3 is sent on the io dispatcher in the login-status scope. When that scope is
            // null, listeners are not notified of the resume.
            loginStatusScopeNullable?.launch(dispatcher.io) {
                notifyStateChanged(3, null)
            }
        }
    }

    override fun setVolume(gain: Float) {
        TTSSetting.instance.volume = gain.toInt()
    }

    fun speak(text:String){
        invokeLog()
        // The "CUSTOM_ID^" prefix makes the callbacks ignore this utterance, so progress and
        // highlighting stay where they were.
        mProxy?.start(TTSBag.simpleBag(text , "CUSTOM_ID" + "^" + text),mpListType,  "" + TAG + " speak", null)
    }

    override fun start() {
        // From Paused it resumes on the proxy. From any other state it rebuilds the callbacks and
        // generates bags again through realStart.
        if (mState == AudioPlayState.Paused) {
            resume()
        } else {
            realStart()
        }
    }

    fun startForChange() {
        invokeLog()
        // An OrderedBag is restarted as it is. Any other bag is rebuilt as a simple bag from the
        // saved progress text, utterance id and type.
        when(val bag = mTTSBagMaker.currentBag){
            is OrderedBag -> {
                mProxy?.start(bag, mpListType, "" + TAG + " startForChange", null)
            }
            else -> {
                mProxy?.start(
                    TTSBag.simpleBag(
                        progress.text,
                        progress.utteranceId,
                        progress.type
                    ), mpListType, "" + TAG + " startForChange", null)
            }
        }
    }

    fun startHighLight(): Unit? {
        return curTTSBag?.let { bag ->
            mHighLightBroadcaster.startHighLight(
                bag
            )
        }
    }

    open fun stop(startImmediately:Boolean) {
        WRLog.tts(Log.DEBUG,TAG,"call stop,isPlaying:${mState} startImmediately:${startImmediately}")
        // Already stopped means nothing to do. Without a proxy the state is also left unchanged.
        if (mState != AudioPlayState.Stop) {
            WRLog.tts(Log.DEBUG,TAG,"call stop,proxy:${mProxy}")
            mProxy?.also { proxy ->
                WRLog.tts(Log.DEBUG,TAG,"stop")
                proxy.stop(startImmediately)
                // The previous state is captured before the assignment so that listeners get it as
                // the extra of code 4.
                val lastState = mState
                mState = AudioPlayState.Stop
                notifyStateChanged(4, lastState)
                stopHighLight()
                // Bag data and progress are cleared only after listeners have been notified, so
                // listeners still see the old progress.
                mTTSBagMaker.resetData()
                progress.reset()
            }
        }
    }

    /**
     * Returns false when there is no proxy, in which case onStop never runs. Otherwise onStop runs
     * in the proxy's completion, and the first text is preloaded after it.
     */
    fun stopForChange(onStop: () -> Unit): Boolean = mProxy?.let {
        it.stopForChange {
            onStop.invoke()
            mTTSBagMaker.preloadInitText()
        }
        true
    } ?: false

    open fun stopHighLight() {
        mHighLightBroadcaster.stopHighLight(TTSBag(EmptyTTSAudioKey))
    }

    fun speak(type: TTSAlertVoiceLoader.AlertType) {
        val voice = mProxy?.ttsVoice
        if (voice == null) {
            WRLog.tts(Log.DEBUG,TAG, "speak: $type, no voice setting, use local")
            speak(type.text)
        } else {
            val volumeInt = TTSSetting.instance.volume
            // Prefers a loaded alert clip for the current voice. If there is no voice, or its
            // alert is not loaded, it reads the alert text aloud as a custom utterance instead.
            if (TTSAlertVoiceLoader.playTtsAlertIfLoaded(voice, type, volumeInt)) {
                return
            }
            WRLog.tts(Log.DEBUG,TAG, "speak: ${voice.model} $type, not loaded, use local")
            speak(type.text)
        }
    }

    override fun stop() {
        stop(false)
    }

    companion object{
        private val TAG = "TTSPlayer"
    }

    protected open fun errorLog(currentBag: TTSBag, error : String) {

    }

}
