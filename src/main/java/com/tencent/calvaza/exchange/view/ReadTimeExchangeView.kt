/*
 * Hosts the read-time exchange screen as a frame layout holding a top bar, a scroll view with one
 * vertical container for state views, and an empty view used for loading and network errors. The
 * presenter drives it through the contract: the show methods route into toggleState. toggleState
 * creates one view per ExchangeState on first use, caches it by the enum's index and shows only
 * the current one. Clicks from state views come back through actionListener and are forwarded to
 * the presenter, and the exchange click first passes a login check. The presenter must be assigned
 * before any click or retry, since those paths read the lateinit presenter.
 */
package com.tencent.calvaza.exchange.view

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.calvaza.R
import com.tencent.calvaza.exchange.ReadTimeExchangeContract
import com.tencent.calvaza.exchange.fragment.ReadTimeExchangeBaseState
import com.tencent.calvaza.exchange.fragment.ReadTimeStateCan
import com.tencent.calvaza.exchange.fragment.ReadTimeStateCannot
import com.tencent.calvaza.exchange.fragment.ReadTimeStateError
import com.tencent.calvaza.exchange.fragment.ReadTimeStateSuccess
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.LoginCheck
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ReadTimeExchangeView(var activity: Activity, context: Context): _QMUIFrameLayout(context), ReadTimeExchangeContract.View {
    lateinit override var presenter: ReadTimeExchangeContract.Presenter

    /**
     * One slot per real ExchangeState, indexed by its index value; a slot stays null until
     * toggleState first shows that state, then keeps the same view for reuse.
     */
    private val mStateViewCacheArray: MutableList<ReadTimeExchangeBaseState?>
    private val TAG = "ReadTimeExchangeView"
    private lateinit var mExchangeState: ExchangeState
    /**
     * Last flag passed to toggleNotifyView, kept so a state view created later gets the same
     * setting when toggleState shows it.
     */
    private var showNotify = false;

    enum class ExchangeState(var index: Int) {
        STATE_ERROR(0),
        STATE_CAN(1), // 可以兑换
        STATE_CANNOT(2), // 不能兑换
        STATE_SUCCESS(3), // 兑换成功

        /**
         * Not a real state: its index is the number of slots in the view cache, so it must stay
         * one past the highest real index.
         */
        STATE_COUNT(4);
    }

    private lateinit var mTopBar: TopBar

    private lateinit var mStateContainer : LinearLayout
    private lateinit var mEmptyView: EmptyView

    init {
        backgroundResource = R.color.color_light_gray
        clipChildren = false;

        mStateViewCacheArray = initStateArray()
        // Starts as STATE_CANNOT even though no state view exists yet; getExchangeState reports
        // this until the presenter shows or sets another state.
        mExchangeState = ExchangeState.STATE_CANNOT
        with(this) {
            mTopBar = ankoView({ TopBar(it) }, 0) {
            }.lparams(matchParent, dimen(R.dimen.topbar_height)) { }
            ankoView({ QMUIObservableScrollView(it) }, 0) {
                clipChildren = false;
                isFillViewport = true
                // t is the new vertical scroll offset, which the top bar uses to set its divider
                // alpha as content scrolls under it.
                addOnScrollChangedListener { _, _, t, _, _ ->
                    run {
                        mTopBar.computeAndSetDividerAlpha(t)
                    }
                }
                mStateContainer = verticalLayout {
                }.lparams(matchParent, matchParent) {

                }
            }.lparams(matchParent, matchParent) {
                topMargin = dimen(R.dimen.topbar_height)
            }
            // Added after the scroll view, so it is drawn above the state container until hidden;
            // the same top margin keeps the top bar visible.
            mEmptyView = ankoView({ EmptyView(it) }, 0) {
                backgroundResource = R.color.color_light_gray
            }.lparams(matchParent, matchParent) {
                topMargin = dimen(R.dimen.topbar_height)
            }

        }
        // Runs before any state view exists, so the screen opens on the loading indicator until
        // the presenter hides the empty view or shows an error.
        showLoading()
        initTopBar()
    }

    private fun initStateArray(): MutableList<ReadTimeExchangeBaseState?> {
        val stateCacheArray: MutableList<ReadTimeExchangeBaseState?> = ArrayList<ReadTimeExchangeBaseState?>()
        // Fills indexes 0 to 3 with null so that the indexed assignments in toggleState have a
        // slot to replace; an empty list would throw there.
        for (index in 0 until ExchangeState.STATE_COUNT.index) {
            stateCacheArray.add(index, null)
        }
        return stateCacheArray;
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { presenter.goBack() }
        mTopBar.setTitle(R.string.book_item_write_detail).apply {
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_4)
        }
    }

    /**
     * Switches the visible state. It hides every cached view, creates the target view on first use
     * and appends it to the container, and renders the result into it. It then makes that view
     * visible and wires it back to this view. bonusRateIncrement is only used by the success
     * state.
     */
    private fun toggleState(result: ExchangeResult?, state: ExchangeState, bonusRateIncrement: Float = 0F) {
        WRLog.log(Log.INFO, TAG, "[toggleState] $state")
        mExchangeState = state
        for (item in mStateViewCacheArray) {
            item?.visibility = View.GONE
        }
        // Read before creation, so null here means the view has to be built and added to the
        // container.
        val curState = mStateViewCacheArray[state.index]
        val p: ViewGroup.LayoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        when (state) {
            ExchangeState.STATE_CANNOT -> {
                if (mStateViewCacheArray.isEmpty() || curState == null) {
                    WRLog.log(Log.INFO, TAG, "[toggleState] createView")
                    mStateViewCacheArray[state.index] = ReadTimeStateCannot(context)
                    mStateContainer.addView(mStateViewCacheArray[state.index], p)
                }
                WRLog.log(Log.INFO, TAG, "[toggleState] render")
                (mStateViewCacheArray[state.index] as ReadTimeStateCannot).render(result)
            }
            // The exchange button is rendered disabled on every switch to this state; the
            // presenter can enable it later through renderStateCanExchangeBtn.
            ExchangeState.STATE_CAN -> {
                if (mStateViewCacheArray.isEmpty() || curState == null) {
                    WRLog.log(Log.INFO, TAG, "[toggleState] createView")
                    mStateViewCacheArray[state.index] = ReadTimeStateCan(context)
                    mStateContainer.addView(mStateViewCacheArray[state.index], p)
                }
                WRLog.log(Log.INFO, TAG, "[toggleState] render")
                (mStateViewCacheArray[state.index] as ReadTimeStateCan).render(result)
                (mStateViewCacheArray[state.index] as ReadTimeStateCan).renderExchangeBtn(false)
            }
            ExchangeState.STATE_SUCCESS -> {
                if (mStateViewCacheArray.isEmpty() || curState == null) {
                    WRLog.log(Log.INFO, TAG, "[toggleState] createView")
                    mStateViewCacheArray[state.index] = ReadTimeStateSuccess(context)
                    mStateContainer.addView(mStateViewCacheArray[state.index] , p)
                }
                WRLog.log(Log.INFO, TAG, "[toggleState] render")
                (mStateViewCacheArray[state.index] as ReadTimeStateSuccess).renderSuccessResult(result, bonusRateIncrement)
            }
            ExchangeState.STATE_ERROR -> {
                if (mStateViewCacheArray.isEmpty() || curState == null) {
                    WRLog.log(Log.INFO, TAG, "[toggleState] createView")
                    mStateViewCacheArray[state.index] = ReadTimeStateError(context)
                    mStateContainer.addView(mStateViewCacheArray[state.index], p)
                }
                WRLog.log(Log.INFO, TAG, "[toggleState] render")
                (mStateViewCacheArray[state.index] as ReadTimeStateError).render(result)
            }
            else -> {
            }
        }
        // The listener and notify flag are reapplied on every switch, so a newly created view
        // picks up the current showNotify value.
        mStateViewCacheArray[state.index]?.visibility = View.VISIBLE
        mStateViewCacheArray[state.index]?.actionListener = this
        mStateViewCacheArray[state.index]?.toggleNotifyView(showNotify)
    }

    override fun clickBook(book: Book?) {
        presenter.goToBookDetail(book)
    }

    override fun hideEmptyView() {
        mEmptyView.hide()
    }

    override fun getExchangeState(): ExchangeState {
        return this.mExchangeState
    }

    override fun onClickBookItem(book: Book) {
        presenter.goToBookDetail(book)
    }

    override fun onExchangeButtonClick() {
        // The Unit item goes through the LoginCheck transformer first; handleExchangeClick, and so
        // presenter.onExchange, runs on the main thread only for items that reach the subscriber.
        Observable.just(Unit).compose(LoginCheck(LoginService.INVALID_EXCHANGE))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleExchangeClick)
    }

    private fun handleExchangeClick(v: Unit) {
        presenter.onExchange()
    }

    /**
     * Does nothing if the can-exchange view has never been created, because its cache slot is
     * still null.
     */
    override fun renderStateCanExchangeBtn(showBtn: Boolean, enable: Boolean) {
        (mStateViewCacheArray[ExchangeState.STATE_CAN.index] as ReadTimeStateCan?)?.renderExchangeBtn(enable)
    }

    override fun setExchangeState(state: ExchangeState) {
        this.mExchangeState = state
    }

    override fun showLoading() {
        mEmptyView.show(true)
        mEmptyView.setLoadingShowing(true, true)
    }

    override fun showNetworkError() {
        mEmptyView.show(false, resources.getString(R.string.network_offline_) ,"", "重试",
                View.OnClickListener {
                     // Retry switches back to the loading indicator before asking the presenter to
                     // load the data again.
                     showLoading()
                    presenter.initDataSource()
                })
    }

    override fun showStateCan(result: ExchangeResult?) {
        toggleState(result, ExchangeState.STATE_CAN)
    }

    override fun showStateCannot(result: ExchangeResult?) {
        toggleState(result, ExchangeState.STATE_CANNOT)
    }

    override fun showStateSuccess(result: ExchangeResult?, bonusRateIncrement: Float) {
        toggleState(result, ExchangeState.STATE_SUCCESS, bonusRateIncrement)
    }

    override fun showStateError(result: ExchangeResult?) {
        toggleState(result, ExchangeState.STATE_ERROR)
    }

    override fun toggleNotifyView(show: Boolean) {
        // Only the view of the current state is updated now; the others get the stored flag the
        // next time toggleState shows them.
        showNotify = show
        mStateViewCacheArray[mExchangeState.index]?.toggleNotifyView(show)
    }
}
