/*
 * Carries out a confirmed logout. It logs the request, shows a progress toast and subscribes to
 * the login service's logout stream. For each item that stream emits, the handler first kills seg
 * progress and then restarts the app. Notifications are cancelled straight away, without waiting
 * for the stream.
 */
package com.tencent.calvaza.me.eink

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog

internal class LogoutConfirmed(private val fragment: EinkSettingFragment) : Function0<Unit> {
    override fun invoke() {
        WRLog.log(Log.DEBUG, fragment.TAG, "logout account in setting")
        Toasts.s("正在退出账号...")
        // The stream is started only by subscribe() below. The two doOnNext steps run in the order
        // they are declared.
        ServiceHolder.loginService().logout(false, true)
            .doOnNext {
                EinkSettingFragment.killSegProgress(fragment.context)
            }
            .doOnNext {
                ServiceHolder.loginService().startApp()
            }
            .subscribe()

        // Drop any notifications still shown for the logged-out account
        val nm = fragment.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The ?. call skips cancelling when the cast gives null.
        nm?.cancelAll()
    }
}
