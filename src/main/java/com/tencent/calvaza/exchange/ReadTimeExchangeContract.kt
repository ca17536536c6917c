/*
 * Declares the view and presenter sides of the read-time exchange screen: the presenter fetches
 * exchange data, submits exchanges and routes navigation, then drives the view through its show
 * and render methods. The view holds its presenter through BaseView, which the presenter sets on
 * itself when it is built.
 */
package com.tencent.calvaza.exchange

import com.tencent.calvaza.exchange.fragment.ReadTimeExchangeBaseState
import com.tencent.calvaza.exchange.view.ReadTimeExchangeView
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User

interface ReadTimeExchangeContract {
    public interface View : BaseView<ReadTimeExchangeContract.Presenter>,
            ReadTimeExchangeBaseState.ActionListener {
        fun setExchangeState(state: ReadTimeExchangeView.ExchangeState)

        fun getExchangeState(): ReadTimeExchangeView.ExchangeState
        fun showNetworkError()

        fun renderStateCanExchangeBtn(isVisible: Boolean, canClick: Boolean)


        fun showLoading()

        fun showStateCannot(result: ExchangeResult?)

        fun showStateCan(result: ExchangeResult?)

        fun showStateError(result: ExchangeResult?)

        /**
         * exchangeAmount defaults to 0f; the presenter passes the amount it sent with the exchange
         * request.
         */
        fun showStateSuccess(result: ExchangeResult?, exchangeAmount: kotlin.Float = 0f)


        fun hideEmptyView()
        fun toggleNotifyView(isShow: Boolean)


    }

    public interface Presenter {
        fun getExchangeDatas()
        fun initDataSource()
        fun onExchange()
        fun onResume()
        /**
         * The presenter answers 0 while no exchange result is cached.
         */
        fun getExchangeShareType(): Int
        fun goBack()

        fun goToProfile(user: User)
        fun goToBookDetail(book: Book?)
    }


}
