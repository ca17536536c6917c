/*
 * Runs one countdown at a time and publishes its state through a StateFlow. start ends any running
 * countdown and assigns a new, larger id. It then drives a one-second ticker and an exact wakeup
 * alarm, and both call check, which emits progress or ends the countdown once startTime plus
 * duration has passed. startWitchCallback turns the flow into progress and end callbacks, keeping
 * only states with its own id. stop ends the countdown as a custom stop.
 */
package com.tencent.calvaza.lecture

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log

import androidx.core.app.AlarmManagerCompat

import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

object Ticktock {
    private const val TAG = "Ticktock"

    interface TicktockState {
        val id: Int
        val left: Long
    }

    class TicktockStateStart(override val id: Int, override val left: Long) : TicktockState
    class TicktockStateProgress(override val id: Int, override val left: Long) : TicktockState
    class TicktockStateEnd(override val id: Int, val isCustomStop: Boolean) : TicktockState {
        override val left = 0L
    }

    object TicktockStateNone : TicktockState {
        override val id: Int = 0
        override val left: Long = 0
    }

    /**
     * Starts as TicktockStateNone with id 0; a new collector gets the latest state immediately.
     */
    private val innerStateFlow = MutableStateFlow<TicktockState>(TicktockStateNone)
    val stateFlow: StateFlow<TicktockState> = innerStateFlow

    /**
     * Positive while a countdown runs and 0 when idle, which is what isStart tests.
     */
    private var startId = 0
    private var duration = 0L
    private var channel: ReceiveChannel<Unit>? = null
    private var startTime = 0L

    private var alarmManager: AlarmManager? = null

    /**
     * Clears startId first so later checks return early, cancels the ticker so the launched loop
     * exits, then emits End with the old id. The alarm is not cancelled here; when it fires, check
     * returns early because startId is 0.
     */
    private fun stopAlarm(isCustomStop: Boolean) {
        WRLog.log(Log.DEBUG, TAG, "stopAlbum: $isCustomStop ${Ticktock.startId}")
        if (!isStart()) return

        val id = startId
        startId = 0
        channel?.cancel()
        channel = null
        innerStateFlow.value = TicktockStateEnd(id,isCustomStop)
    }

    fun check() {
        if (!isStart()) return
        val currentTime = SystemClock.elapsedRealtime()
        // Example: a start at 10_000 ms with duration 60_000 ends at or after 70_000, and a check
        // at 25_000 emits 45_000 left.
        if (currentTime >= (startTime + duration)) {
            stopAlarm(false)
        } else {
            innerStateFlow.value = TicktockStateProgress(startId, startTime + duration - currentTime)
        }
    }

    fun getLeft(): Long {
        // Refreshes the state first so the value reflects elapsed time and not the last tick. When
        // idle it returns 0, from None or End.
        check()
        return stateFlow.value.left
    }

    fun isStart(): Boolean {
        return startId > 0
    }

    fun start(context: Context, duration: Long): Int {
        // Any running countdown ends as a custom stop, emitting End for its id before the new
        // Start.
        stopAlarm(true)
        // A non-positive duration returns 0 and leaves the timer idle, since the previous
        // countdown is already stopped.
        if (duration <= 0) return 0
        this.startTime = SystemClock.elapsedRealtime()
        this.duration = duration
        // Ids only grow, so collectors can tell older countdowns from newer ones.
        this.startId = ++ID_REF
        WRLog.log(Log.DEBUG, TAG, "start: $startId $duration start $startTime")
        // Ticks every 1000 ms with no initial delay.
        val tickerChannel = ticker(1000, 0)
        channel = tickerChannel
        // 每秒检查一次剩余时间
        dataSourceScope.launch(dispatcher.main) {
            for (tick in tickerChannel) {
                check()
            }
        }
        innerStateFlow.value = TicktockStateStart(startId, duration)
        try {
            // The alarm reaches check through TicktockEndReceiver at the end time, even in idle
            // mode.
            val manager = alarmManager ?: context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent("com.tencent.calvaza.ticktock_end").apply {
                setClass(context, TicktockEndReceiver::class.java)
            }
            val pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            AlarmManagerCompat.setExactAndAllowWhileIdle(manager, AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime + duration, pendingIntent)
        } catch (t: Throwable) {
            WRLog.log(Log.WARN, TAG, "start: set alarm failed", t)
        }
        return this.startId
    }

    fun startWitchCallback(
            context: Context,
            duration: Long,
            onProgress: ((left: Long) -> Unit)? = null,
            onEnd: ((isCustomStop: Boolean) -> Unit)
    ) {
        // Separate Job lets the collector cancel itself once its countdown is over.
        val job = Job()
        dataSourceScope.launch(dispatcher.main + job) {
            val id = start(context, duration)
            stateFlow.collectLatest {
                // States from earlier countdowns, and None with id 0, are ignored.
                if (it.id < id) return@collectLatest
                // A newer id means another start replaced this countdown, covering the case where
                // this countdown's End was conflated away.
                if (it.id > id) {
                    onEnd.invoke(true)
                    job.cancel()
                    return@collectLatest
                }
                when (it) {
                    is TicktockStateEnd -> {
                        // Sends a final 0 before onEnd.
                        onProgress?.invoke(0)
                        onEnd.invoke(it.isCustomStop)
                        job.cancel()
                    }
                    else -> onProgress?.invoke(it.left)
                }
            }
        }
    }

    fun stop() {
        stopAlarm(true)
    }

    /**
     * Source of startIds; incremented only in start and never reset.
     */
    private var ID_REF = 0
}
