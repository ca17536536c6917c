/*
 * Receives the end-time alarm broadcast set up by Ticktock.start and calls check, which ends the
 * countdown only if its time has passed.
 */
package com.tencent.calvaza.lecture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.tencent.calvaza.util.WRLog

class TicktockEndReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        WRLog.log(Log.DEBUG, "TicktockEndReceiver", "onReceive:")
        Ticktock.check()
    }

}
