/*
 * Fills a QMUIDialog with the message shown after a share earns a coupon packet. onCreateContent
 * builds one DialogContentView and sets its title only when bonus is non-empty. It picks the
 * content line by bonusType, 2 versus any other value, and wires the confirm button to dismiss the
 * dialog.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.model.CouponPacket

class MemberShipShareToGetCouponSuccessDialogBuilder(context: Context, private val couponPacket: CouponPacket) : QMUIDialog.b_2(context) {
    protected override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
        val view = DialogContentView(context)
        val dialogContentInformationItemView = view.infoItemView
        val bonus = couponPacket.bonus
        if (bonus.length > 0) {
            dialogContentInformationItemView.setTitle("你已额外获得" + couponPacket.bonus)
        }
        if (couponPacket.bonusType == 2) {
            dialogContentInformationItemView.setContent("已存入微信读书账户")
        } else {
            dialogContentInformationItemView.setContent("开始免费畅读全场书籍")
        }
        val btn = view.button
        btn.setText(context.resources.getString(R.string.confirm))
        btn.setOnClickListener { dialog.dismiss() }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content fills the dialog's width and
        // wraps its height.
        parent.addView(view, -1, -2)
    }
}
