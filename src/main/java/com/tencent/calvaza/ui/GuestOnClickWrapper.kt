/*
 * Gates click handlers and actions behind a guest check: when the current account is a guest, or
 * there is no logged-in account, a login prompt dialog is shown instead of running the action.
 * Each wrap variant returns an OnClickListener that decides at click time rather than when it is
 * built, so the same listener behaves correctly after the user logs in. The prompt's login button
 * leads to guestLogin. That method runs a QR-code login, logs out the guest session and restarts
 * into the logged-in app, optionally opening a book. The shared dialogShowing flag stops a second
 * prompt from opening while one is already up.
 */
package com.tencent.calvaza.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.PrivacyDialogFragment
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.account.qrlogin.fragment.QRLoginCodeDialogFragment
import com.tencent.calvaza.login.KickOutWatcher
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.wxapi.WXEntryActivity
import kotlin.jvm.JvmStatic
import moai.core.watcher.Watchers
import retrofit2.HttpException
import rx.android.schedulers.AndroidSchedulers

/**
 * 游客点击 Wrapper
 */
object GuestOnClickWrapper {

    /**
     * Set to true right after the prompt is shown and reset by the prompt's dismiss listener;
     * while it is true, showGuestLoginDialog returns without doing anything.
     */
    @JvmStatic
    var dialogShowing = false

    /**
     * Like wrap, but takes a no-argument action; a null action makes the listener do nothing for
     * logged-in users, while guests still get the prompt.
     */
    @JvmStatic
    fun wrapUnit(action: (() -> Unit)?): View.OnClickListener = View.OnClickListener {
        if (isGuest()) {
            var context = it.context
            // Unwraps theme wrappers whose base is an Activity so the dialog is built on the
            // Activity itself, e.g. a view inflated with a ContextThemeWrapper around an Activity
            // yields that Activity; an Activity's own base context is not an Activity, so the loop
            // stops there.
            while (context is ContextThemeWrapper && context.baseContext is Activity) {
                context = context.baseContext
            }
            showGuestLoginDialog(context)
        } else {
            action?.invoke()
        }
    }

    /**
     * Lambda form of wrap: the click runs onClick with the clicked view, except for a guest, who
     * gets the login prompt instead.
     */
    @JvmStatic
    fun wrap(onClick: (View) -> Unit): View.OnClickListener = wrap(View.OnClickListener { onClick(it) }, null)

    /**
     * JvmOverloads gives Java callers a one-argument form; dismissAction runs whenever the guest
     * prompt is dismissed, whether by cancel or by choosing login.
     */
    @JvmStatic
    @JvmOverloads
    fun wrap(onClick: View.OnClickListener?, dismissAction: (() -> Unit)? = null): View.OnClickListener = View.OnClickListener {
        if (isGuest()) {
            var context = it.context
            while (context is ContextThemeWrapper && context.baseContext is Activity) {
                context = context.baseContext
            }
            showGuestLoginDialog(context, dismissAction = dismissAction)
        } else {
            onClick?.onClick(it)
        }
    }

    /**
     * Runs action for a logged-in user; for a guest, shows the prompt built on the context that
     * was passed in.
     */
    fun directHandle(context: Context, action: () -> Unit) {
        if (isGuest()) {
            var ctx = context
            while (ctx is ContextThemeWrapper && ctx.baseContext is Activity) {
                ctx = ctx.baseContext
            }
            showGuestLoginDialog(context)
        } else {
            action()
        }
    }

    /**
     * Non-listener form for code that already holds a Context; dismissAction is forwarded to the
     * prompt's dismiss listener.
     */
    @JvmStatic
    fun wrapAction(inputContext: Context, action: () -> Unit, dismissAction: (() -> Unit)? = null) {
        if (isGuest()) {
            var context = inputContext
            while (context is ContextThemeWrapper && context.baseContext is Activity) {
                context = context.baseContext
            }
            showGuestLoginDialog(context, dismissAction = dismissAction)
        } else {
            action()
        }
    }

    /**
     * Unlike the other wrappers, a guest goes straight to the QR login flow with the context
     * captured when the listener was created, with no prompt dialog.
     */
    @JvmStatic
    fun wrapLogin(context: Context, loginOnClick: View.OnClickListener?): View.OnClickListener = View.OnClickListener {
        if (isGuest()) {
            guestLogin(context)
        } else {
            loginOnClick?.onClick(it)
        }
    }

    /**
     * The LoginInfos are passed through the prompt to guestLogin, so that a non-empty bookId opens
     * that book after login.
     */
    @JvmStatic
    fun wrap(loginOnClick: View.OnClickListener?, infos: LoginInfos): View.OnClickListener = View.OnClickListener {
        if (isGuest()) {
            var context = it.context
            while (context is ContextThemeWrapper && context.baseContext is Activity) {
                context = context.baseContext
            }
            showGuestLoginDialog(context, infos)
        } else {
            loginOnClick?.onClick(it)
        }
    }

    /**
     * The QR dialog is shown on the application's current activity cast to FragmentActivity, while
     * context is used for the privacy and error dialogs; only String results from the QR dialog go
     * on to LoginService.guestLogin, and the result is handled on the main thread.
     */
    @JvmStatic
    fun guestLogin(context: Context, infos: LoginInfos? = null) {
        QRLoginCodeDialogFragment().show(WRApplicationContext.sharedInstance().currentActivity as FragmentActivity)
                .filter { it is String }
                .map { it as String }
                .flatMap { LoginService.guestLogin(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only an explicit false shows the privacy dialog first, and the logout and
                    // restart wait for that dialog's emission; a null result or a null flag takes
                    // the else branch directly.
                    if (it?.userAgreement == false) {
                        PrivacyDialogFragment().show(context as FragmentActivity)
                                .subscribe {
                                    // The restart into the logged-in app happens in doOnNext, so
                                    // it runs only if logout emits.
                                    LoginService.logout(true)
                                            .doOnNext {
                                                if (infos?.bookId?.isNotEmpty() == true) {
                                                    LoginService.startLoginAppAndGoToBookRead(infos)

                                                } else {
                                                    LoginService.startLoginApp()
                                                }
                                            }.subscribe()
                                }
                    } else {
                        LoginService.logout(true)
                                .doOnNext {
                                    if (infos?.bookId?.isNotEmpty() == true) {
                                        LoginService.startLoginAppAndGoToBookRead(infos)
                                    } else {
                                        LoginService.startLoginApp()
                                    }
                                }.subscribe()
                    }

                }, {
                    WRLog.log(Log.ERROR, "GuestOnClick", "guest ", it)
                    // An HttpException with error code -2004 gets a non-cancelable dialog showing
                    // the server message, or a fixed fallback when that is empty, and its confirm
                    // button kicks the user out through KickOutWatcher; every HttpException logs
                    // the HTTP status and the error code.
                    when (it) {
                        is HttpException -> {
                            val errCode = it.errorCode
                            val status = it.response().code()
                            if (errCode == -2004) {
                                val errDialog = QMUIDialog.e_2(context).setChangeAlphaForPressOrDisable(false)
                                val errMsg = if (it.errMsg.isNullOrEmpty()) "据用户举报，当前帐号存在恶意行为。为保护绿色网络环境，该帐号已被封号。如希望继续使用微信读书，请注册新号。" else it.errMsg
                                errDialog.a(errMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .addAction("确定") { dialog, _ ->
                                            Watchers.of(KickOutWatcher::class.java)
                                                    .kickOut()

                                            dialog.dismiss()
                                        }
                                        .show()
                            }
                            WRLog.log(Log.ERROR, "GuestOnClick", "guest Login failed status:" + status + " errCode:" + errCode)
                        }
                        is WXEntryActivity.AuthException -> {
                            // -2: the user cancelled the authorization
                            if (it.errCode != -2 && !it.message.isNullOrBlank()) {
                                Toasts.s(it.message)
                            }
                        }
                        else -> {
                            // Any other failure shows a generic retry toast.
                            Toasts.s("登录失败，请重试")
                        }
                    }
                })
    }

    /**
     * A missing current account counts as a guest, so every wrapper prompts before anyone has
     * logged in.
     */
    private fun isGuest(): Boolean {
        return AccountManager.getInstance().currentLoginAccount?.guestLogin ?: true
    }

    @JvmStatic
    private fun showGuestLoginDialog(context: Context, infos: LoginInfos? = null, dismissAction: (() -> Unit)? = null) {
        // A call blocked here also skips the timestamp update and never runs its own
        // dismissAction.
        if (dialogShowing) return
        // Records in device storage when the prompt was last shown.
        ConditionDeviceStorage.guestLastShowTime.set(System.currentTimeMillis())
        QMUIDialog.e_2(context)
                .setTitle("你还未登录")
                .a("登录后即可领取专属福利。\n当前已有的无限卡天数和书籍都将同步迁移。")
                .setChangeAlphaForPressOrDisable(false)
                .addAction(com.tencent.calvaza.aidl.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(com.tencent.calvaza.eink.R.string.guest_login_with_wechat) { dialog, _ ->
                    dialog.dismiss()
                    // Login reuses the prompt's context and infos; the dismiss listener still runs
                    // on this path, so dismissAction fires here too.
                    guestLogin(context, infos)
                }
                .create()
                .apply {
                    setOnDismissListener {
                        dialogShowing = false
                        dismissAction?.invoke()
                    }
                }
                .showForEPaper()
        // Set only after showForEPaper returns; the dismiss listener installed above clears it
        // again.
        dialogShowing = true
    }

    /**
     * Returns true for a guest, after showing the prompt unless one is already open, and false for
     * a null context or a logged-in user.
     */
    @JvmStatic
    fun showDialogWhenGuest(context: Context?): Boolean {
        if (context == null) return false
        if (isGuest()) {
            showGuestLoginDialog(context)
        }
        return isGuest()
    }
}
