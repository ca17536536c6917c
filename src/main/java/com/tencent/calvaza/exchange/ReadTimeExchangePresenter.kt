/*
 * Runs the read-time exchange flow for its view. initDataSource checks connectivity and then calls
 * getExchangeDatas, whose Subscriber caches each result through setMExchangeResult, which also
 * updates mReadTime. updateExchangeDatas picks the can or cannot state from canExchange.
 * onExchange submits the cached canExchange amount and shows success or re-renders from the new
 * result. Navigation is passed to jumpListener, and nothing happens while it is null.
 */
package com.tencent.calvaza.exchange

import android.content.Context
import android.util.Log
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.exchangeservice.action.ExchangeAction
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Subscriber

class ReadTimeExchangePresenter(exchangeView: ReadTimeExchangeContract.View, context: Context) : ReadTimeExchangeContract.Presenter {

    private var TAG: String = "ReadTimeExchangePresenter"
    private val exchangeView: ReadTimeExchangeContract.View

    private val context: Context

    private var mExchangeResult: ExchangeResult? = null
    private var mGetParamsFailDEBUGSetting = false

    var mReadTime = -1
    var mExChangeWeibi = false

    var jumpListener: JumpListener? = null

    init {
        this.exchangeView = exchangeView
        this.context = context
        // Registering here means the view's callbacks reach this presenter before any data is
        // loaded.
        this.exchangeView.presenter = this
    }

    override fun goBack() {
        jumpListener?.goBack()
    }

    override fun goToProfile(user: User) {
        jumpListener?.goToProfile(user)
    }

    override fun goToBookDetail(book: Book?) {
        jumpListener?.goToBookDetail(book)
    }

    private fun setMExchangeResult(exchangeResult: ExchangeResult?) {
        // A null result resets mReadTime to -1.
        mReadTime = exchangeResult?.readingTime ?: -1
        this.mExchangeResult = exchangeResult
    }

    private fun updateExchangeDatas(exchangeResult: ExchangeResult?) {
        var exchangeResult = exchangeResult
        // The null substitute only decides the branch: the view is given the cached
        // mExchangeResult, which callers set just before this call.
        if (exchangeResult == null) {
            exchangeResult = ExchangeResult()
            WRLog.log(Log.ERROR, TAG, "exchangeResult is null")
        }
        if (exchangeResult.canExchange > 0) {
            exchangeView.showStateCan(mExchangeResult)
        } else {
            exchangeView.showStateCannot(mExchangeResult)
        }
    }

    override fun getExchangeDatas() {
        WRLog.log(Log.VERBOSE, TAG, "Begin get exchange params from network.")
        val lastRT = AccountSettingManager.getInstance().readTimeExchangeUnreadCount
        // The count is cleared before the request is made, so it is sent only once even if the
        // request fails.
        AccountSettingManager.getInstance().readTimeExchangeUnreadCount = 0
        WRLog.log(Log.INFO, TAG, "getExchangeDatas start")
        ExchangeAction.getExchangeDatas(lastRT, object : Subscriber<ExchangeResult>() {
            override fun onCompleted() {
                exchangeView.hideEmptyView()
                WRLog.log(Log.INFO, TAG, "[GetExchangeParams] onCompleted")
            }

            override fun onError(throwable: Throwable) {
                // With nothing cached, the whole screen shows the network error; otherwise the
                // error state keeps the last data visible.
                if (mExchangeResult == null) {
                    exchangeView.showNetworkError()
                } else {
                    exchangeView.showStateError(mExchangeResult)
                }
                WRLog.assertLog(TAG, "onError : ", throwable)
            }

            override fun onNext(exchangeResult: ExchangeResult) {
                exchangeView.hideEmptyView()
                WRLog.log(Log.VERBOSE, TAG, "onNext : $exchangeResult")
                setMExchangeResult(exchangeResult)
                // When set, the result is still cached but the error state is forced instead of
                // the normal rendering.
                if (mGetParamsFailDEBUGSetting) {
                    exchangeView.showStateError(mExchangeResult)
                    return
                }
                updateExchangeDatas(exchangeResult)
            }

        })
        WRLog.log(Log.INFO, TAG, "getExchangeDatas end")
    }

    override fun getExchangeShareType(): Int {
        return if (mExchangeResult == null) 0 else mExchangeResult!!.shareType
    }

    override fun initDataSource() {
        if (!NetworkUtil.isNetworkConnected()) {
            exchangeView.showNetworkError()
        } else {
            getExchangeDatas()
        }
    }

    override fun onExchange() {
        mExChangeWeibi = false
        // Hides the exchange button while the request is in flight.
        exchangeView.renderStateCanExchangeBtn(false, true)
        var exchangeAmount = 0f
        // For example, canExchange 30 gives 30f, while canExchange 0 or no cached result sends 0f.
        if (mExchangeResult != null && mExchangeResult!!.canExchange > 0) {
            exchangeAmount = mExchangeResult!!.canExchange.toFloat()
        }
        // A val copy is kept for the success callback below.
        val finalExchangeAmount = exchangeAmount
        ExchangeAction.getExchange(exchangeAmount, object : Subscriber<ExchangeResult>() {
            override fun onCompleted() {

            }

            override fun onError(throwable: Throwable) {
                WRLog.assertLog(TAG, "onError : ", throwable)
                exchangeView.showStateError(mExchangeResult)
            }

            override fun onNext(item: ExchangeResult?) {
                setMExchangeResult(item)
                // A null result or zero actually amount counts as changed data: a toast is shown
                // and the screen re-renders from the new result.
                if (item == null || item.actually == 0.0) {
                    Toasts.s("数据已变更，请重新兑换")
                    updateExchangeDatas(item)
                } else {
                    // Success reports the requested amount, not item.actually.
                    exchangeView.showStateSuccess(mExchangeResult,
                            finalExchangeAmount)// 兑换成功
                }
            }
        })
    }

    override fun onResume() {
        // Only logs the current view state.
        WRLog.log(Log.DEBUG, TAG, "[onResume] mCurrentState:" + exchangeView.getExchangeState())
    }

    /**
     * Implemented by the host to do the real navigation.
     */
    public interface JumpListener {
        fun goBack()
        fun goToProfile(user: User)
        fun goToBookDetail(book: Book?)
    }
}
