/*
 * Relays a notification click by copying the launch intent and redirecting it to a service and/or
 * receiver class given in the extras, then finishing.
 */
package com.tencent.calvaza.audio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class NotificationDelegateClickActivity : Activity() {
    companion object {
        val DELEGATE_SERVICE = "DELEGATE_SERVICE"
        val DELEGATE_BROADCAST = "DELEGATE_BROADCAST"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forwards the click intent to the service and/or receiver class carried in the extras
        runCatching {
            // The clone keeps action, data and extras; only the component changes.
            val newIntent = (intent.clone() as Intent)
            val serviceClass = intent.getSerializableExtra(DELEGATE_SERVICE)
            if (serviceClass is Class<*>) {
                newIntent.component = ComponentName(this, serviceClass)
                startService(newIntent)
            }
            val broadcastClass = intent.getSerializableExtra(DELEGATE_BROADCAST)
            // The same copy is reused, so its component is overwritten after startService.
            if (broadcastClass is Class<*>) {
                newIntent.component = ComponentName(this, broadcastClass)
                sendBroadcast(newIntent)
            }
        }
        // Runs even when forwarding throws, since runCatching absorbs the failure.
        finish()
    }
}
