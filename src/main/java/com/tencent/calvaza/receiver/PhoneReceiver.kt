/*
 * Pauses voice playback through AudioChangeWatcher when a call is dialled, ringing or off-hook,
 * and resumes it once the call state is idle, tagging each request with the Phone source.
 */
package com.tencent.calvaza.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.tencent.calvaza.commonwatcher.AudioChangeWatcher
import moai.core.watcher.Watchers

class PhoneReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent?) {
		// A null intent, or one without an action, is ignored.
		val action: String = intent?.action ?: return
		if (action == Intent.ACTION_NEW_OUTGOING_CALL) {
			Watchers.of(AudioChangeWatcher::class.java).transientPauseVoice(AudioChangeWatcher.From.Phone)
		} else {
			// Any other action is handled by querying the current call state rather than reading
			// intent extras.
			val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			// A call state other than these three matches no branch and changes nothing.
			when (tm.getCallState()) {
				TelephonyManager.CALL_STATE_IDLE -> Watchers.of(AudioChangeWatcher::class.java).resumeVoice(AudioChangeWatcher.From.Phone)
				TelephonyManager.CALL_STATE_OFFHOOK -> Watchers.of(AudioChangeWatcher::class.java).transientPauseVoice(AudioChangeWatcher.From.Phone)
				TelephonyManager.CALL_STATE_RINGING -> Watchers.of(AudioChangeWatcher::class.java).transientPauseVoice(AudioChangeWatcher.From.Phone)
			}
		}
	}
}
