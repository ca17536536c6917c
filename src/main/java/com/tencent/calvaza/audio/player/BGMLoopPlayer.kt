/*
 * Pairs a main player with a fading background-music player. Playback queries, seeks, volume and
 * listeners go to the main player, while pause and start also drive the background track. A
 * listener registered on the main player at construction stops the background track on state code
 * 4, and on 5 only when stopOnNatureEnd is set. Callers learn of accepted seeks and starts through
 * optional callbacks.
 */
package com.tencent.calvaza.audio.player

class BGMLoopPlayer(private val bgmPlayer: FadePlayer,
                    private val player: AudioPlayer): AudioPlayer {
    private val TAG = "BGMLoopPlayer"
    var onSeekTo: ((Long) -> Unit)? = null
    var onStart: (() -> Unit)? = null
    var stopOnNatureEnd: Boolean = false

    init {
        // Stops the background music together with the main player.
        player.addStateListener("BGMLoopPlayer", object : PlayStateListener {
            override fun stateChanged(state: Int, extra: Any?) {
                if (state == 4 || (state == 5 && stopOnNatureEnd)) {
                    bgmPlayer.stop()
                }
            }
            override fun onPCMRead(buffer: ByteArray, len: Int, pos: Long) { }
        })
    }

    override fun addStateListener(tag: String, l: PlayStateListener) {
        player.addStateListener(tag, l)
    }

    /**
     * Removes the listener added in init, because TAG equals the tag used there, so the background
     * track is no longer stopped by main-player states.
     */
    fun clearBGMStateListener() {
        player.removeStateListener(TAG)
    }

    override val elapsed: Int
        get() = player.elapsed

    override val state: AudioPlayState
        get() = player.state

    override val isPlaying: Boolean
        get() = player.isPlaying

    override fun pause() {
        player.pause()
        bgmPlayer.pause()
    }

    override fun removeStateListener(tag: String) {
        player.removeStateListener(tag)
    }

    /**
     * onSeekTo fires only when the main player accepts the seek, and receives the requested
     * position rather than a position read back from the player.
     */
    override fun seekTo(duration: Long): Boolean {
        val res = player.seekTo(duration)
        if (res) {
            onSeekTo?.invoke(duration)
        }
        return res
    }

    override fun setVolume(gain: Float) {
        player.setVolume(gain)
    }

    /**
     * The background track is started only when it is not already playing, so repeated starts
     * leave a running track alone; onStart runs after the main player starts.
     */
    override fun start() {
        if (!bgmPlayer.isPlaying) {
            bgmPlayer.start()
        }
        player.start()
        onStart?.invoke()
    }

    override fun stop() {
        player.stop()
    }
}
