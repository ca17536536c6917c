/*
 * Re-registers push delivery whenever a chosen broadcast arrives. The companion's register builds
 * a receiver bound to one start source, filters on a single action and attaches it to the shared
 * application context. Each onReceive then asks PushManager to register again, passing the
 * application context and that stored source.
 */
package com.tencent.calvaza.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.push.PushManager
import com.tencent.calvaza.push.PushService

import kotlin.jvm.JvmStatic

class ScreenStateChangeReceiver(private val mFrom: PushService.StartFrom)
    : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        (intent ?: "empty").toString()
        PushManager.getInstance().register(context.applicationContext, mFrom)

    }

    companion object {
        var TAG = "ScreenStateChange"
        @JvmStatic
        fun register(action: String, from: PushService.StartFrom) {
            val receiver = ScreenStateChangeReceiver(from)
            val filterScreenOn = IntentFilter(action)
            WRApplicationContext.sharedInstance().registerReceiver(receiver, filterScreenOn)
        }
    }
}
