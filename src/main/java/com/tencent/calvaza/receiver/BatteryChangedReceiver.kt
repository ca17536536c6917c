/*
 * Handles a broadcast by telling the top status bar watchers to show the charging state, but only
 * when the intent carries a non-blank action; the action's value is never compared, so any
 * non-blank action triggers it.
 */
package com.tencent.calvaza.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import moai.core.watcher.Watchers

@StabilityInferred(parameters = 0)
class BatteryChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val intentAction = intent?.action
        if (intentAction.isNullOrBlank()) {
            return
        }

        Watchers.of(TopStatusShowWatcher::class.java).showCharging()
    }

    companion object {
        private const val TAG = "BatteryChangedReceiver"
    }
}
