/*
 * Shows a dialog with a grid of deposit amounts from PayService. Tapping an amount checks the
 * network, the wx version and the login, then starts a Midas charge for that item's price, with
 * this fragment as the callback. The adapter shows the cached amounts, with pay labels scaled by a
 * wx discount from account settings; loadDepositList refreshes the list on every resume and offers
 * a retry view only when the grid is empty. MidasPayCallBack logs and reports each result. On
 * success it dismisses the dialog and syncs the balance with the tapped amount and gift,
 * forwarding each resulting operation through mOperationSubject; on failure it shows a dialog and
 * pushes an error operation. userDepositAmount carries the tapped item from the click to the
 * callback, and isSuccessHandled stops every callback after the first success.
 */
package com.tencent.calvaza.pay.fragment

import android.app.ActivityManager
import android.app.Instrumentation
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.midas.api.APMidasResponse
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.DepositAmount
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.MidasManager
import com.tencent.calvaza.pay.model.DepositOperation
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.DepositService
import com.tencent.calvaza.util.log.logreport.LogReportData
import com.tencent.calvaza.util.log.logreport.LogReportType
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.rxutilies.LoginCheck
import com.tencent.calvaza.wxapi.WXEntryActivity
import java.text.DecimalFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import moai.core.utilities.Maths
import org.jetbrains.anko.cd
import rx.Observable

/**
 * Serves both as the dialog and as the Midas pay callback, which is why charge passes `this` to
 * MidasManager; callers learn outcomes as DepositOperation values on the inherited
 * mOperationSubject.
 */
class DepositFragment : WRCloseDialogFragment<DepositOperation>, IAPMidasPayCallBack {
    /**
     * Set once in the private constructor; it selects which prepay log key is used on click and on
     * success.
     */
    private val depositSource: DepositSource
    /**
     * Built lazily on first use in onCreateContentView, when the activity is attached; its init
     * already calls refresh, so cached amounts appear before the network load finishes.
     */
    private val depositAdapter by lazy { DepositAmountsAdapter(activity!!) }
    private val mEmptyView: EmptyView by bindView(R.id.deposit_empty_view)
    private val mPayAmountsGridView: GridView by bindView(R.id.pay_amounts)

    /**
     * Set only by a callback with resultCode 0 and never reset, so any later callback on this
     * instance just closes the loading dialog and returns.
     */
    private var isSuccessHandled = false
    private var mLoadingDialog: QMUITipDialog? = null
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Assigned on each tap that passes the network and version checks. If a callback arrives while
     * it is null, the report leaves out the item fields and logSuccess logs 0.
     */
    private var userDepositAmount: DepositAmount? = null

    /**
     * Where the deposit was opened from; only some values have their own log keys, and the rest
     * fall into the "Others" keys.
     */
    enum class DepositSource {
        DepositType_MyAccount,
        DepositType_Buy_Present,
        DepositType_Reader_Buy_Book,
        DepositType_Book_Detail_Buy_Book,
        DepositType_Buy_Chapter,
        DepositType_Buy_Chapters,
        DepositType_JSApi,
        DepositType_Buy_Review,
        DepositType_Reward,
        DepositType_MemberShip,
        DepositType_TTS,
        DepositType_CollageCard
    }

    /**
     * Private, so instances come only from createDepositDialogFragment.
     */
    private constructor(type: DepositSource) : super() {
        depositSource = type
    }

    /**
     * The layout is inflated without the container, and WRKotlinKnife.bind must run before
     * mPayAmountsGridView is read, since that field is resolved through bindView.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.pay_choose_amount_fragment, null, false)
        WRKotlinKnife.bind(this, root)
        mPayAmountsGridView.adapter = depositAdapter
        return root

    }

    /**
     * Reloads the amounts every time the fragment resumes, including on return from the payment
     * screen.
     */
    override fun onResume() {
        super.onResume()
        loadDepositList()
        OsslogCollect.logClickStream("1013");
    }

    override fun onStart() {
        super.onStart()
        // 1 秒后若 Midas 支付代理页仍在栈顶，则模拟返回键将其关闭
        Observable.just(Unit)
                .delaySubscription(1, TimeUnit.SECONDS)
                .observeOn(WRSchedulers.background())
                .subscribe({
                    try {
                        val am = WRApplicationContext.sharedInstance()
                                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        // Requests at most two tasks but inspects only the first, and matches the
                        // top activity by a substring of its class name; any exception, including
                        // one from an empty task list, is caught below and only printed.
                        val tasks = am.getRunningTasks(2)
                        if (null != tasks && null != tasks[0] && null != tasks[0].topActivity) {
                            val topActivity = tasks[0].topActivity
                            val className = topActivity.className
                            if (className.contains("APMidasPayProxyActivity")) {
                                // sendKeyDownUpSync blocks and cannot run on the main thread,
                                // which is why the subscription observes on the background
                                // scheduler.
                                Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                })
    }

    /**
     * Keeps the listener locally instead of handing it to the base class; onDismiss calls it after
     * the base handling.
     */
    override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = onDismissListener
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        mOnDismissListener?.onDismiss(di)
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    /**
     * Rounds through Maths.round2 first. With longPart true, "#.##" keeps at most two decimals and
     * drops trailing zeros, e.g. 5.50 gives "5.5" and 6.0 gives "6"; otherwise formatting is left
     * to WRUIUtil.regularizePrice.
     */
    private fun formatMoney(rmbFloat: Double, longPart: Boolean): String {
        val rmb = Maths.round2(rmbFloat);
        return if (longPart) {
            DecimalFormat("#.##").format(rmb);
        } else WRUIUtil.regularizePrice(rmb)
    }

    /**
     * Holds a row's three views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class DepositAmountsViewHolder {
        internal var amount: TextView? = null
        internal var amountPay: TextView? = null
        internal var amountAdd: TextView? = null
    }

    inner class DepositAmountsAdapter(context: Context) : BaseAdapter() {
        /**
         * One field shared by all rows, overwritten on each getView; it is only meaningful for the
         * row currently being bound.
         */
        private var holder: DepositAmountsViewHolder? = null
        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        private var mAmounts: List<DepositAmount>
        /**
         * Multiplier applied to each amount's money for the pay label; 1.0 means no discount.
         */
        private var mWxDiscount: Double = 0.toDouble()

        init {
            mAmounts = ArrayList()
            refresh()
        }

        override fun getCount(): Int {
            return mAmounts.size
        }

        override fun getItem(position: Int): DepositAmount {
            return mAmounts[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * depositWxDiscount is read as a percentage: 85 gives 0.85, 0 gives 1.0, and a negative
         * value gives a factor of 0 or less, which is then reset to 1.0. The list is then replaced
         * with PayService's current depositAmounts, and the grid is notified.
         */
        fun refresh() {
            mWxDiscount = if (AccountSettingManager.getInstance()!!.depositWxDiscount == 0) {
                1.0
            } else {
                AccountSettingManager.getInstance()!!.depositWxDiscount / 100.0
            }
            WRLog.timeLine(Log.DEBUG, TAG, "deposit wxDiscount:(q)" + mWxDiscount)
            if (mWxDiscount <= 0) {
                mWxDiscount = 1.0
            }

            WRLog.timeLine(Log.DEBUG, TAG, "deposit wxDiscount:(h)$mWxDiscount")
            // Reads the list PayService holds now; loadDepositList calls refresh after a load that
            // reports an update.
            mAmounts = WRKotlinService.of(PayService::class.java).depositAmounts
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val new_convertView: View
            // A recycled row already carries its holder in its tag.
            if (convertView != null) {
                holder = convertView.tag as DepositAmountsViewHolder
                new_convertView = convertView
            } else {
                new_convertView = mInflater.inflate(R.layout.pay_choose_amount_item, null)
                holder = DepositAmountsViewHolder()
                // The row is inflated with a null parent, which drops the root layout params from
                // XML, so the height is set here from a dimension resource.
                val heightPixel = resources.getDimensionPixelSize(R.dimen.pay_choose_amount_item_height)
                new_convertView.layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, heightPixel)
                holder?.amount= new_convertView.findViewById(R.id.amount) as TextView
                holder?.amountPay= new_convertView.findViewById(R.id.amountPay) as TextView
                // Kept non-clickable so taps fall through to the row listener set in
                // initViewOnClick.
                holder?.amountPay?.setClickable(false)
                holder?.amountAdd= new_convertView.findViewById(R.id.amount_add) as TextView
                holder?.amountAdd?.setRotation(45f)
                new_convertView.tag = holder
            }

            val depositAmount = mAmounts[position]
            val unit = getString(R.string.rmb_mark)
            // The amount view's tag holds the raw money value of the bound item.
            holder?.amount?.setTag(depositAmount.money)
            holder?.amount?.setText(formatMoney(depositAmount.money.toDouble(), false))
            holder?.amount?.setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium))
            holder?.amountPay?.setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Regular))

            // The pay label is money times the discount, e.g. money 6 with a discount of 0.85
            // gives 5.1, shown as "5.1" followed by the unit.
            var w_amount = formatMoney(depositAmount.money.toDouble() * mWxDiscount, true)
            val payAmount = SpannableStringBuilder(w_amount)
            // pos marks where the appended unit starts, so the span covers only that suffix, [pos,
            // end).
            val pos = payAmount.length
            payAmount.append("元")
            payAmount.setSpan(com.qmuiteam.qmui.b.f(cd.F(context!!, 10),
                    -cd.F(context!!, 1)), pos, payAmount.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            holder?.amountPay?.setText(payAmount)

            // The gift badge shows only for a positive gift: the send_Short text, the rmb mark and
            // the gift rounded to a whole number, e.g. 2.6 shows as 3.
            if (depositAmount.gift > 0) {
                holder?.amountAdd?.setText(getString(R.string.send_Short) + unit + Math.round(depositAmount.gift))
                holder?.amountAdd?.setVisibility(View.VISIBLE)
            } else {
                holder?.amountAdd?.setVisibility(View.GONE)
            }

            // The listener is set again on every bind because a recycled row may now show a
            // different amount; it captures this row's depositAmount.
            initViewOnClick(new_convertView, depositAmount)
            return new_convertView

        }
    }

    /**
     * Checks run in this order: the network (a dialog on failure), then a wx version code of 351
     * or lower (an upgrade toast). Only then is the choice recorded and logged, login and a wx
     * access token ensured in the background, and the loading dialog shown and the charge started
     * on the fragment's scheduler. Every path returns false.
     */
    private fun initViewOnClick(convertView: View, depositAmount: DepositAmount) {
        convertView.setOnClickListener(object : AntiTrembleClickListener(1000) {
            override fun onAntiTrembleClick(v: View): Boolean {
                OsslogCollect.logClickStream("10001")
                if (!Networks.isNetworkConnected(activity)) {
                    tipsNetWork()
                    return false
                }
                val wxVersion = WXEntryActivity.getWxVersionCode()
                WRLog.timeLine(Log.DEBUG, TAG, "deposit wxversion:" + wxVersion)
                if (wxVersion <= 351) {
                    Toasts.s(R.string.upgrade_wx)
                    return false
                }
                userDepositAmount = depositAmount
                // money is what gets logged and shown, while price is what gets charged.
                val moneyFloat = depositAmount.money.toDouble()
                val priceFloat = depositAmount.price.toDouble()
                // The three reading sources share one key, and JSApi, Reward, MemberShip, TTS and
                // CollageCard all fall into "Others"; logSuccess mirrors this mapping.
                when (depositSource) {
                    DepositSource.DepositType_MyAccount -> {
                        OsslogCollect.logPrepay("Recharge_Account_Click_Amount", moneyFloat)
                    }
                    DepositSource.DepositType_Book_Detail_Buy_Book -> {
                        OsslogCollect.logPrepay("Recharge_Book_Detail_Click_Amount", moneyFloat)
                    }
                    DepositSource.DepositType_Reader_Buy_Book, DepositSource.DepositType_Buy_Chapter, DepositSource.DepositType_Buy_Chapters -> {
                        OsslogCollect.logPrepay("Recharge_Reading_Click_Amount", moneyFloat)
                    }
                    DepositSource.DepositType_Buy_Present -> {
                        OsslogCollect.logPrepay("Recharge_Give_Book_Click_Amount", moneyFloat)
                    }
                    DepositSource.DepositType_Buy_Review -> {
                        OsslogCollect.logPrepay("Recharge_Give_Lecture_Click_Amount", moneyFloat)
                    }
                    else -> {
                        OsslogCollect.logPrepay("Recharge_Others_Click_Amount", moneyFloat)
                    }
                }
                WRLog.timeLine(Log.WARN, TAG, "choose amount:" + priceFloat + ", " + moneyFloat)
                Observable.just(Unit).compose(LoginCheck<Unit>(0))
                        .flatMap { LoginService.getWxAccessToken() }.subscribeOn(WRSchedulers.background())
                        .observeOn(WRSchedulers.context(this@DepositFragment)).subscribe({
                            toggleLoadingDialog(true)
                            charge(priceFloat)
                        }, { throwable ->
                            WRLog.log(Log.WARN, TAG, "refreshToken onError:$throwable")
                            // The failure dialog appears only when the current account reports
                            // refreshTokenExpired as exactly false; a true value or a missing
                            // account shows nothing.
                            if (AccountManager.getInstance()!!.currentLoginAccount?.refreshTokenExpired == false) {
                                tipsDepositFail()
                            }
                        })
                return false
            }
        })
    }

    /**
     * Any existing dialog is dismissed and dropped first, so at most one loading dialog is held;
     * passing false only clears it.
     */
    private fun toggleLoadingDialog(isLoading: Boolean) {
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
        if (isLoading) {
            mLoadingDialog = QMUITipDialog.Builder(activity)
                    .dX(1)
                    .tH()
            // Cancelable, so the user can close it with back while the charge is in progress.
            mLoadingDialog?.setCancelable(true)
            mLoadingDialog?.show()
        }
    }

    private fun tipsNetWork() {
        QMUIDialog.f(activity)
                .setTitle(R.string.remind)
                .dW(R.string.network_err_tips)
                .addAction(R.string.sure) { dialog, index -> dialog.dismiss() }
                .show();
    }

    /**
     * Hides the grid so the empty view takes its place.
     */
    private fun showEmptyView(text: String, buttonText: String, listener: View.OnClickListener) {
        mEmptyView.show(false, text, null, buttonText, listener)
        mPayAmountsGridView.setVisibility(View.GONE)
    }

    /**
     * On success, update false means the cached list is unchanged, so no refresh happens. On
     * error, the retry view appears only when the adapter has no items, so a stale cached list
     * stays visible; the retry button calls this method again.
     */
    private fun loadDepositList() {
        WRKotlinService.of(PayService::class.java).loadDepositAmounts()
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ update ->
                    // success
                    mEmptyView.hide()
                    if (update) {
                        depositAdapter.refresh();
                    }
                }, { throwable ->
                    WRLog.timeLine(Log.DEBUG, TAG, "depositAmountsSubscriber onError:" + throwable)
                    if (depositAdapter.getCount() == 0) {
                        val text = getString(R.string.load_error)
                        val buttonText = getString(R.string.tryagain)
                        showEmptyView(text, buttonText, View.OnClickListener { loadDepositList() })
                    }
                })
    }


    /**
     * The result comes back later through MidasPayCallBack, or through MidasPayNeedLogin.
     */
    private fun charge(price: Double) {
        val midasManager = MidasManager.getInstance()
        midasManager.charge(activity!!, price, this)
    }

    override fun getContainerMarginHorizontal(): Int {
        return f.t(activity, 57)
    }

    /**
     * Closes the loading dialog on every call, including repeated ones.
     */
    override fun MidasPayCallBack(responseInfo: APMidasResponse) {
        WRLog.timeLine(Log.WARN, TAG, "MidasPayCallBack. "
                + "resultCode:" + responseInfo.resultCode
                + ",resultMsg:" + responseInfo.resultMsg
                + ",realSaveNum:" + responseInfo.realSaveNum
                + ",payChannel:" + responseInfo.payChannel
                + ",payState:" + responseInfo.payState
                + ",provideState:" + responseInfo.provideState)
        toggleLoadingDialog(false)
        // Drops every callback after the first successful one.
        if (isSuccessHandled) {
            WRLog.log(Log.DEBUG, TAG, "multi callback return")
            return
        }
        if (responseInfo.resultCode == 0) {
            isSuccessHandled = true
        }
        // The report line is productid, money, price and gift (present only when an item was
        // tapped), then the current balance, then the time in Unix seconds.
        val reportInfo = StringBuilder()
        if (userDepositAmount != null) {
            reportInfo.append(userDepositAmount?.productid).append(",").append(userDepositAmount?.money).append(",").append(userDepositAmount?.price).append(",").append(userDepositAmount?.gift).append(",")
        }
        reportInfo.append(AccountManager.getInstance()!!.balance).append(",").append(Date().time / 1000)

        val result = LogReportData.genLogReportData(
                LogReportType.LogReportTypeDetailEvent,
                "DetailEvent_Deposit",
                responseInfo.resultCode,
                reportInfo.toString())
        WRLog.rechargeLog(result)
        // Every result goes to rechargeLog, but only a successful one is passed to DepositService.
        if (responseInfo.resultCode == 0) {
            DepositService.reportDeposit(result)
        }

        // A non-zero resultCode becomes a DepositException, so success and failure both pass
        // through the RemitMoney TransformerKeyFunc before splitting into the value and error
        // handlers.
        Observable.just(responseInfo)
                .flatMap { response ->
                    if (response.resultCode != 0) {
                        return@flatMap Observable.error<APMidasResponse>(DepositException("midas error"))
                    } else {
                        return@flatMap Observable.just(response)
                    }
                }
                .compose(TransformerKeyFunc<APMidasResponse>(OsslogDefine.KeyFunc.RemitMoney))
                .subscribe(
                        { value ->
                            logSuccess()
                            // Allows state loss, so the dismiss can run even if the callback
                            // arrives after the activity has saved its state.
                            dismissAllowingStateLoss()
                            userDepositAmount?.let { amount ->
                                WRLog.log(Log.DEBUG, TAG, "deposit success: money:" + amount.money
                                        + " gift:" + amount.gift)
                                // Receives the balance before the sync plus the deposited money
                                // and gift. Sync errors are replaced by an empty stream, and each
                                // emitted operation is forwarded to mOperationSubject as it passes
                                // through map.
                                BalanceSyncer.syncAfterDeposit(AccountManager.getInstance()!!.balance, amount.money, amount.gift)
                                        .onErrorResumeNext(Observable.empty())
                                        .map { operation ->
                                            mOperationSubject?.onNext(operation)
                                            return@map operation
                                        }
                                        .subscribeOn(WRSchedulers.background())
                                        .observeOn(WRSchedulers.context(this))
                                        .subscribe(
                                                {
                                                    // do nothing...
                                                },
                                                {
                                                    throwable -> WRLog.log(Log.ERROR, TAG, "Error syncAfterDeposit1: " + throwable)
                                                }
                                        )
                            }
                        }
                        , { throwable ->
                    tipsDepositFail()
                    WRLog.log(Log.DEBUG, TAG, "deposit fail:" + throwable + " source " + depositSource.toString())
                    // Lets the caller learn about the failure through the same subject that
                    // carries success operations.
                    mOperationSubject?.onNext(DepositOperation.createErrorOperation())
                },
                        {
                            // The outer stream's completion handler; it clears BalanceSyncer's
                            // suspend flag.
                            BalanceSyncer.setSuspendSync(false)
                        }
                    )
    }

    /**
     * Uses the same source-to-key mapping as the click log, with "Succ" keys; a present purchase
     * also logs a book-present event. Money falls back to 0 when no item is set.
     */
    private fun logSuccess() {
        val money: Double = userDepositAmount?.money?.toDouble() ?: 0.toDouble()
        when (depositSource) {
            DepositSource.DepositType_MyAccount -> OsslogCollect.logPrepay("Recharge_Account_Succ_Amount", money)
            DepositSource.DepositType_Book_Detail_Buy_Book -> OsslogCollect.logPrepay("Recharge_Book_Detail_Succ_Amount", money)
            DepositSource.DepositType_Reader_Buy_Book, DepositSource.DepositType_Buy_Chapter, DepositSource.DepositType_Buy_Chapters -> OsslogCollect.logPrepay("Recharge_Reading_Succ_Amount", money)
            DepositSource.DepositType_Buy_Present -> {
                OsslogCollect.logPrepay("Recharge_Give_Book_Succ_Amount", money)
                OsslogCollect.logBookPresent("Succ_BookGiven_Recharge")
            }
            DepositSource.DepositType_Buy_Review -> OsslogCollect.logPrepay("Recharge_Give_Lecture_Succ_Amount", money)
            else -> OsslogCollect.logPrepay("Recharge_Others_Succ_Amount", money)
        }
    }

    /**
     * Does nothing unless the fragment is added and its activity is neither destroyed nor
     * finishing, so no dialog is shown on an activity that is going away; otherwise it also closes
     * the loading dialog first.
     */
    private fun tipsDepositFail() {
        if (!isAdded) return
        if (activity!!.isDestroyed) {
            return
        }
        if (activity!!.isFinishing) {
            return
        }
        toggleLoadingDialog(false)
        QMUIDialog.f(activity)
                .setTitle(R.string.remind)
                .dW(R.string.pay_deposit_fail_tips)
                .addAction(R.string.sure) { dialog, index -> dialog.dismiss() }
                .show();
        WRLog.timeLine(Log.DEBUG, TAG, "toastDepositFail")
    }

    /**
     * Midas reports that login is needed: the token is refreshed with an empty argument. Success
     * is only logged and does not restart the charge, while failure shows the deposit failure
     * dialog.
     */
    override fun MidasPayNeedLogin() {
        WRLog.timeLine(Log.DEBUG, TAG, "MidasPayCallBack NeedLogin")
        LoginService.refreshToken("")
                .subscribe(
                        { account ->
                            WRLog.timeLine(Log.DEBUG, TAG, "MidasPayNeedLogin success:" + account?.vid)
                        },
                        { t -> tipsDepositFail() }
                )
    }

    /**
     * Used only to turn a non-zero Midas resultCode into the error path above.
     */
    private class DepositException internal constructor(msg: String) : Exception(msg)

    companion object {
        val TAG = DepositFragment::class.java!!.getSimpleName()

        /**
         * 充值
         * @param type 充值类型
         */
        fun createDepositDialogFragment(type: DepositSource): DepositFragment {
            // The only way to create the fragment, since its constructor is private.
            return DepositFragment(type)
        }
    }

}
