/*
 * Dialog content that explains an account balance: it shows the total, and a description filled
 * with the non-gift part (total minus gift) and the gift part, each formatted by
 * UIUtil.regularizePrice. Views are bound through WRKotlinKnife in onCreateContentView and unbound
 * in onDestroy.
 */
package com.tencent.calvaza.pay.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.UIUtil

class AccountExplainDialogFragment(private val mTotalBalance: Double, private val mGiftBalance: Double) :
        WRCloseDialogFragment<Any>() {
    private val mTotalBalanceTv: WRQQFaceView by bindView(R.id.total_balance)
    private val mBalanceDescTv: WRTextView by bindView(R.id.balance_desc)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.account_explain_layout, container, false)
        WRKotlinKnife.bind(this, view)

        mTotalBalanceTv.text = UIUtil.regularizePrice(mTotalBalance)
        // For example, a total of 10.0 and a gift of 3.0 put 7.0 and 3.0 into the
        // account_balance_desc format.
        val balanceDesc = String.format(getString(R.string.account_balance_desc),
                UIUtil.regularizePrice(mTotalBalance - mGiftBalance), UIUtil.regularizePrice(mGiftBalance))
        mBalanceDescTv.text = balanceDesc
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }
}
