/*
 * Base class for a payment dialog whose subclasses supply the layout, the rule for buying versus
 * depositing, and the buy action itself. The view is inflated and bound, then the cached account
 * balance is shown and the buy-or-deposit state is set. Each resume fetches a fresh balance and
 * repeats that refresh. Outcomes such as a deposit request or a free membership claim are emitted
 * as PayOperation values on mOperationSubject. mBalance and mGiftBalance are shared with
 * subclasses, which read them when deciding what to show.
 */
package com.tencent.calvaza.pay.fragment

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.layout.IQMUILayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.view.PayDialogPriceItemView
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.payservice.model.PayService
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

abstract class PayDialogFragment: WRCloseDialogFragment<PayOperation>(), MemberShipPresenter.MemberShipViewInf {

    /**
     * Written first from AccountManager's cached values and then from each balance response, so
     * subclasses may briefly see stale numbers.
     */
    protected var mBalance = 0.0
    protected var mGiftBalance = 0.0

    private var mTipDialog: QMUITipDialog? = null

    /**
     * Kept from show() so this dialog can reopen itself, and show the account explanation, after
     * it has been dismissed.
     */
    private var mFragmentManager: FragmentManager? = null

    /**
     * Only one explanation dialog is kept at a time; showAccountExplain closes the previous one
     * before creating another.
     */
    private var mAccountExplainDialogFragment: AccountExplainDialogFragment? = null

    protected val mMemberShipPresenter: MemberShipPresenter by lazy {
        MemberShipPresenter(this)
    }

    val mPriceBox: PayDialogPriceItemView by bindView(com.tencent.calvaza.eink.R.id.pay_dialog_price_box)

    protected abstract fun getLayout(): Int

    protected abstract fun afterBind()

    protected abstract fun shouldShowDeposit(): Boolean

    protected abstract fun availableBalance(): Double

    protected abstract fun updateAccountBalanceUI()

    protected abstract fun onRefreshBuyOrDepositState(deposit: Boolean)

    protected abstract fun onBuy()

    override fun getContainerMaxWidth(): Int {
        return resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.pay_dialog_width)
    }

    /**
     * Inflates from the activity rather than the given inflater and ignores container for
     * attachment.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view: View = LayoutInflater.from(activity).inflate(getLayout(), container, false)
        // Binding must happen before afterBind and the balance refresh, because subclasses and the
        // delegated views like mPriceBox read bound views.
        WRKotlinKnife.bind(this, view)
        if (view is IQMUILayout) {
            (view as IQMUILayout).setBorderColor(ContextCompat.getColor(requireContext(), com.tencent.qbar.R.color.border_color))
            (view as IQMUILayout).setBorderWidth(dimen(com.tencent.qbar.R.dimen.border_width))
            (view as IQMUILayout).setRadius(dimen(com.tencent.calvaza.qr.R.dimen.dialog_content_radius))
        }
        // Subclass setup runs before any balance is written to the UI, so updateAccountBalanceUI
        // can rely on it.
        afterBind()
        initAccountBalance()
        refreshBuyOrDepositState()
        return view
    }

    override fun onUseCouponBuyDone(payOperation: PayOperation?) {

    }

    /**
     * Clears the tip dialog and unbinds views so later callbacks do not touch views of a dismissed
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideLoadingDialog()
        WRKotlinKnife.unBind(this)
    }

    override fun onResume() {
        super.onResume()
        refreshAccountBalance()
    }

    /**
     * Runs on every resume, including when the dialog is reopened after the account explanation
     * closes.
     */
    private fun refreshAccountBalance() {
        val accountBalanceSubscriber: Subscriber<ObservableResult<AccountBalance>> = object : Subscriber<ObservableResult<AccountBalance>>() {
            override fun onCompleted() {}
            override fun onError(throwable: Throwable) {
                WRLog.log(3, TAG, "refreshAccountBalance fail:$throwable")
            }

            // A null result is ignored and leaves the current balance and state as they were.
            override fun onNext(balanceResult: ObservableResult<AccountBalance>?) {
                if (balanceResult != null) {
                    WRLog.log(3, TAG, "refreshAccountBalance succ:" + balanceResult.result)
                    mBalance = balanceResult.result.balance
                    mGiftBalance = balanceResult.result.giftBalance
                    refreshBuyOrDepositState()
                    updateAccountBalanceUI()
                }
            }
        }
        // Request errors are replaced with an empty stream, so a failed fetch just completes and
        // keeps the cached balance on screen. The work runs on the background scheduler, delivers
        // on the main thread and ends with the fragment lifecycle.
        WRKotlinService.of(PayService::class.java).getAccountBalance()
                .onErrorResumeNext(rx.Observable.empty())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(accountBalanceSubscriber)
    }


    private fun initAccountBalance() {
        mBalance = AccountManager.getInstance().getBalance()
        mGiftBalance = AccountManager.getInstance().getGiftBalance()
        updateAccountBalanceUI()
    }

    /**
     * Subclasses may override; by default shouldShowDeposit decides which path runs.
     */
    protected open fun doDepositOrBuy() {
        if (shouldShowDeposit()) {
            doDeposit()
        } else {
            doBuy()
        }
    }

    /**
     * Dismisses first, then emits the balance-not-enough operation for the caller to handle.
     */
    private fun doDeposit() {
        dismiss()
        mOperationSubject.onNext(PayOperation.createBalanceNotEnoughOperation(Integer.MIN_VALUE))
    }

    /**
     * With no network, a toast is shown and onBuy is never called.
     */
    private fun doBuy() {
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.l(com.tencent.qbar.R.string.network_err_tips)
            return
        }
        onBuy()
    }

    private fun refreshBuyOrDepositState() {
        onRefreshBuyOrDepositState(shouldShowDeposit())
    }

    override fun onFreeObtainSuccess() {
        dismiss()
        mOperationSubject.onNext(PayOperation.createMemberShipFreeObtainSuccessOperation())
    }

    /**
     * Updates the UI before the state, the reverse of the order used after a fetched balance.
     */
    protected fun refreshBalanceView() {
        WRLog.log(3, TAG, "accountBalanceSubscriber balance:$mBalance")
        updateAccountBalanceUI()
        refreshBuyOrDepositState()
    }

    override fun onReceiveSuccess() {
        super<MemberShipPresenter.MemberShipViewInf>.onReceiveSuccess()
    }

    /**
     * Raises the full-screen mask before showing and remembers the manager for later reopening.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        Watchers.of(MaskCall::class.java).showFullMask(true)
        mFragmentManager = manager
        super.show(manager, tag)
    }

    /**
     * Clears the old explanation's listener before dismissing it so that dismissal does not reopen
     * the pay dialog. The pay dialog is then dismissed, and the new explanation is shown 200 ms
     * later with the stored manager. Closing the explanation reopens the pay dialog under the tag
     * "PayDialog".
     */
    protected fun showAccountExplain(totalBalance:Double, giftBalance:Double) {
        mAccountExplainDialogFragment?.apply {
            setOnDismissListener(null)
            dismiss()
        }
        mAccountExplainDialogFragment = AccountExplainDialogFragment(totalBalance, giftBalance)
        // Reopen the pay dialog once the account explanation is closed
        mAccountExplainDialogFragment?.setOnDismissListener {
            // The base shows nothing without a manager.
            mFragmentManager?.let { show(it, "PayDialog") }
        }
        dismiss()
        // Posted through a bound view; if no manager was stored, nothing is shown.
        mPriceBox.postDelayed(Runnable {
            if (mAccountExplainDialogFragment != null) {
                mFragmentManager?.let { mAccountExplainDialogFragment?.show(it, "AccountExplain") }
            }
        }, 200L)
    }


    /**
     * Any tip dialog already showing is closed first, so at most one is open from this fragment.
     */
    protected open fun showLoadingDialog(tips: Int, hideNavBar: Boolean = false) {
        hideLoadingDialog()
        val builder = QMUITipDialog.Builder(getActivity()).setIconType(1).setTipWord(getResources().getString(tips))
        mTipDialog = builder.create()
        mTipDialog?.show()
    }

    protected fun hideLoadingDialog() {
        if (mTipDialog != null) {
            mTipDialog?.dismiss()
        }
    }

    /**
     * Lets MemberShipPresenter drive the same loading dialog used by subclasses.
     */
    override fun toggleMemberShipLoading(toShow: Boolean, tipsResId: Int) {
        if (toShow) {
            showLoadingDialog(tipsResId)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Confirming emits the same balance-not-enough operation as doDeposit but leaves this pay
     * dialog open; cancelling only closes the prompt.
     */
    protected fun showGotoDepositDialog() {
        val dialog = QMUIDialog.MessageDialogBuilder(activity)
                .setTitle(com.tencent.calvaza.eink.R.string.remind)
                .setMessage(com.tencent.calvaza.eink.R.string.pay_no_enough_balance_message)
                .addAction(com.tencent.calvaza.qr.R.string.cancel) { clickedDialog, _ -> clickedDialog.dismiss() }
                .addAction(com.tencent.calvaza.qr.R.string.sure) { clickedDialog, _ ->
                    mOperationSubject.onNext(PayOperation.createBalanceNotEnoughOperation(Integer.MIN_VALUE))
                    clickedDialog.dismiss()
                }
                .create()
        dialog.showForEPaper()
    }

    /**
     * Used by MemberShipPresenter: work runs on the background scheduler, is cut off by the
     * fragment lifecycle, and callbacks arrive on the main thread.
     */
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return observable.subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError)

    }

    companion object {
        private const val TAG = "PayDialogFragment"
    }
}
