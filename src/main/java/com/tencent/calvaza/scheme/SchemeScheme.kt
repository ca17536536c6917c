/*
 * Hands an arbitrary URI to whatever installed app handles it, using an ACTION_VIEW Intent in a
 * new task. Both entry points end in the same launch, and intentWhenNoAccount returns null after
 * doing it.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.util.WRLog

class SchemeScheme(context: Context, mBaseFragment: CalvaZaFragment?, private val scheme: String, type: TransitionType) : Scheme(context, mBaseFragment, type) {
    internal override fun handleHasAccount() {
        try {
            val schemeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(this.scheme))
            schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Resolvers are checked first so startActivity is not called with nothing to receive
            // it. When none is found, the request is only logged.
            val apps = this.mContext.packageManager.queryIntentActivities(schemeIntent, 0)
            if (!apps.isEmpty()) {
                this.mContext.startActivity(schemeIntent)
            } else {
                WRLog.log(Log.INFO, TAG, "no app can resolve the scheme " + this.scheme)
            }
        } catch (e: Exception) {
            // Any exception from resolving or launching is logged together with the scheme and not
            // rethrown.
            WRLog.log(Log.ERROR, TAG, "run scheme failed " + this.scheme, e)
        }

    }
    // Launching an external scheme needs no account, so it is opened right away.
    internal override fun intentWhenNoAccount(): Intent? {
        handleHasAccount()
        return null
    }
    companion object {
        private val TAG = "SchemeScheme"
    }
}
