/*
 * Listens for the device shutdown broadcast and calls KillTracker.stopMonitor with the "SHUT_DOWN"
 * reason.
 */
package com.tencent.calvaza.util.monitor.kill

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class KillBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        when (intent?.action) {
            Intent.ACTION_SHUTDOWN -> {
                KillTracker.stopMonitor("SHUT_DOWN")
            }
        }
    }
}
