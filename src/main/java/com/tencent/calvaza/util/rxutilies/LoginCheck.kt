/*
 * Puts a login step in front of a source Observable. The account check runs when the transformer
 * is applied, not on subscription. When the refresh token has expired or forceLogin is set, the
 * source is chained after a QR login dialog and runs only once the dialog emits a non-null result.
 */
package com.tencent.calvaza.util.rxutilies

import androidx.fragment.app.FragmentActivity

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.login.fragment.QRLoginDialogFragment
import com.tencent.calvaza.util.WRLog

import rx.Observable

class LoginCheck<T>(
    val type: Int,
    val check: Boolean = true,
    val forceLogin: Boolean = false,
    val onlyLogin: Boolean = false
) : Observable.Transformer<T, T> {

    private val TAG = "LoginCheck"
    override fun call(source: Observable<T>): Observable<T> {
        // Locks on the class object, so calls from all LoginCheck instances run one at a time.
        synchronized(this.javaClass) {
            WRLog.log(4, TAG, "type:$type, check:$check, forceLogin:$forceLogin")
            if (!check) return source
            if (AccountManager.getInstance().currentLoginAccount?.refreshTokenExpired == true || forceLogin) {
                WRLog.log(4, TAG, "re-login")
                return if (WRApplicationContext.sharedInstance().currentActivity is FragmentActivity) {
                    val loginDialog = QRLoginDialogFragment(true, onlyLogin)
                    // A null result means the user closed the login dialog
                    loginDialog.show(WRApplicationContext.sharedInstance().currentActivity as FragmentActivity)
                        .flatMap {
                            return@flatMap if (it == null) {
                                Observable.error(UserCancelLoginException())
                            } else source
                        }
                } else {
                    // Without a FragmentActivity to host the dialog, the source passes through
                    // without any login step.
                    source
                }
            }
        }
        return source
    }
}
