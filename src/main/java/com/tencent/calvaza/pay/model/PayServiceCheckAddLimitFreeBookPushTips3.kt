/*
 * Logs an alert and shows a message dialog about the limited-free book subscription. Its
 * go-to-settings action logs a second event, opens the settings page and closes the dialog. The
 * cancel action only closes the dialog.
 */
package com.tencent.calvaza.pay.model

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.account.fragment.SettingFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.functions.Action1

internal class PayServiceCheckAddLimitFreeBookPushTips3(private val fragment: BaseFragment) : Action1<Boolean> {

    /**
     * The showTips value is never read, so the dialog opens on every call.
     */
    override fun call(showTips: Boolean) {
        OsslogCollect.logBookstore(OsslogDefine.BookStore.ALERT_LIMIT_FREE_BOOK)
        val context: Context = fragment.baseFragmentActivity as Context
        val builder = QMUIDialog.MessageDialogBuilder(context)
        // Each action dismisses its own dialog. The settings action also starts a SettingFragment
        // from this fragment before dismissing.
        builder.setMessage(R.string.book_detail_subscription_limit_free_book).addAction(R.string.book_detail_goto_setting) { dialog, _ ->
            OsslogCollect.logBookstore(OsslogDefine.BookStore.GOTO_LIMIT_FREE_SETTING)
            fragment.startFragment(SettingFragment(1))
            dialog.dismiss()
        }.addAction(R.string.book_detail_cancel) { dialog, _ ->
            dialog.dismiss()
        }.show()
    }
}
