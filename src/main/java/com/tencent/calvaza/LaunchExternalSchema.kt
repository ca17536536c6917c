/*
 * An activity that receives an external link intent, rewrites the link into the app's own scheme
 * and routes it once the inherited init() stream emits. Guest accounts are not routed: the
 * activity opens home if it is the task root, and otherwise calls launcherHide. For other
 * accounts, a task-root launch handles the scheme directly through ExternalSchemaHandler. A launch
 * that is not the task root hands the scheme to PushWatcher observers instead. If init fails, the
 * error is logged and the activity finishes.
 */
package com.tencent.calvaza

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.common.base.Splitter
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.push.PushWatcher
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.JvmField
import moai.core.watcher.Watchers
import rx.Observable

class LaunchExternalSchema : WelcomeActivity() {
    /**
     * When a free URL arrives from FakeScreen, this handler pops mBaseFragment's back stack, and
     * it always reports the URL as handled by returning true.
     */
    class ExternalSchemaHandler(context: Context?) : SchemeHandler.DefaultHandler(context) {
        override fun handleFreeUrl(url: String, type: Int, from: SchemeHandler.From): Boolean {
            if (from === SchemeHandler.From.FakeScreen) {
                mBaseFragment.popBackStack()
            }
            return true
        }
    }

    /**
     * Runs on the background scheduler, and any error is logged. A scheme without '?' returns
     * early. Otherwise '?' becomes '&' so the first query pair splits like the rest, e.g.
     * "a?s=1&b=2" gives "a", "s=1", "b=2".
     */
    private fun osslog(scheme: String) {
        Observable.just(scheme).observeOn(WRSchedulers.background()).subscribe({ s ->
            if (!s.contains("?")) {
                return@subscribe
            }
            for (ss in Splitter.on("&").splitToList(s.replace('?', '&'))) {
                if (ss.startsWith("s=") && ss.length > 2) {
                    break
                }
            }

        }) { throwable -> WRLog.log(Log.ERROR, loggerTag, "osslog error", throwable) }
    }

    private fun prepareScheme(oriScheme: String): String {
        WRLog.log(Log.DEBUG, loggerTag, "before prepare: $oriScheme")
        // map web links to the app's own scheme
        val fixed = oriScheme.replace("^(weread|http|https)://books.example(/)?".toRegex(), "calvaza://")
        WRLog.log(Log.DEBUG, loggerTag, "after prepare: $fixed")
        return fixed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
                .subscribe(
                        {
                            val intent = intent
                            intent.data?.let {
                                // Trims every character at or below the space character, including
                                // control characters, from both ends.
                                val schemeStr = intent.data!!.toString().trim { it <= ' ' }
                                val scheme = prepareScheme(schemeStr)
                                val currentAccount = AccountManager.getInstance().currentLoginAccount
                                if (currentAccount != null && currentAccount.guestLogin) {
                                    if (isTaskRoot) {
                                        WRPageManager.finishAllPage()
                                        startActivity(CalvaZaFragmentActivity.createIntentForHomeFragment(this))
                                    } else {
                                        launcherHide()
                                    }
                                } else {
                                    if (isTaskRoot) {
                                        ExternalSchemaHandler(this).handleScheme(scheme)
                                    } else {
                                        // A launch that is not the task root does not open pages
                                        // itself; it passes the scheme to the PushWatcher
                                        // observers.
                                        Watchers.of(PushWatcher::class.java).pushScheme(scheme)
                                    }
                                }
                                // The extra defaults to false, so the scheme is logged unless the
                                // launch is flagged as coming from a push.
                                if (!intent.getBooleanExtra(JUMP_FROM_PUSH, false)) {
                                    osslog(scheme)
                                }
                            }
                        }
                        , { e ->
                    WRLog.log(Log.ERROR, loggerTag, "LauncherExternalScheme init failed", e)
                    // A failed init leaves nothing to route, so the activity closes.
                    finish()
                })

    }

    companion object {
        /**
         * JvmField exposes the key to Java as a plain static field; it is the intent extra name
         * checked in onCreate.
         */
        @JvmField
        var JUMP_FROM_PUSH: String = "JUMP_FROM_PUSH"
    }
}
