/*
 * Overrides loginWithCode so the raw auth code is emitted and completed, skipping server login.
 */
package com.tencent.calvaza.account.qrlogin.fragment

class QRLoginCodeDialogFragment : QRLoginDialogFragment() {

    override fun loginWithCode(authCode: String) {
        mOperationSubject.onNext(authCode)
        mOperationSubject.onCompleted()
    }

}
