/*
 * Confirm handler for blacklisting the profile's user: it closes the dialog, logs a
 * blacklist-at-profile report, then binds the blackUser request for mUser.userVid to the fragment.
 * The request's result goes to ConfirmAddBlacklistResultAction, which is given this listener so it
 * can reach the same fragment.
 */
package com.tencent.calvaza.profile.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.blacklist.model.BlackListService
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ConfirmAddBlacklistListener(val fragment: ProfileFragment) : QMUIDialogAction.b_2 {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        OsslogCollect.logReport(OsslogDefine.BlackUser.BLACK_USER_AT_PROFILE)
        fragment.bindObservable(
                WRKotlinService.of(BlackListService::class.java).blackUser(fragment.mUser.userVid),
                ConfirmAddBlacklistResultAction(this)
        )
    }
}
