/*
 * Turns a stream of ObservableResult values into calls on view hooks for loading, data, empty,
 * error and finished states. onNext dispatches on result.type, onCompleted ends loading and
 * chooses between showing and hiding the empty view, and onError shows the error view. Subclasses
 * supply the abstract view work; the open hooks do nothing by default.
 */
package com.tencent.calvaza.article

import moai.rx.ObservableResult
import moai.rx.ObservableResult.ResultType

import rx.Subscriber

abstract class RenderSubscriber<T> : Subscriber<ObservableResult<T>>() {
    abstract fun render(data: T?, type: ResultType)

    abstract fun showLoading()

    abstract fun cancelLoading()

    abstract fun renderEmptyView()

    abstract fun renderErrorView()

    abstract fun isLoading(): Boolean

    abstract fun hideEmptyView()

    abstract fun isNeedShowLoading(): Boolean

    abstract fun isNeedRenderEmpty(): Boolean

    open fun onErrorReceive(e: Throwable) {}

    open fun onNetworkUnavailable() {}

    open fun renderFinished() {}

    /**
     * Lets a subclass skip render for some data. onDataReceive and cancelLoading have already run
     * by the time this is asked.
     */
    open fun isRenderNeed(data: T?): Boolean {
        return true
    }

    open fun onDataReceive(result: ObservableResult<T>) {}

    /**
     * cancelLoading is called only while isLoading reports true, here and in the other two
     * callbacks.
     */
    override fun onCompleted() {
        if (isLoading()) {
            cancelLoading()
        }
        if (isNeedRenderEmpty()) {
            renderEmptyView()
        } else {
            hideEmptyView()
        }
        renderFinished()
    }

    /**
     * onNext also calls this directly for NETWORK_ERROR. That is a plain method call, so later
     * results can still arrive after the error view is shown.
     */
    override fun onError(e: Throwable) {
        onErrorReceive(e)
        if (isLoading()) {
            cancelLoading()
        }
        renderErrorView()
    }

    override fun onNext(result: ObservableResult<T>) {
        // A null type is ignored. LOCAL_SUCCESS and NETWORK_SUCCESS take identical steps, and any
        // other type falls into the empty else branch.
        when (result.type) {
            null -> {
            }
            ResultType.NETWORK_ERROR -> {
                val e = result.exception
                onError(e)
            }
            ResultType.NETWORK_SUCCESS -> {
                val data = result.result
                onDataReceive(result)
                if (isLoading()) {
                    cancelLoading()
                }
                if (isRenderNeed(data)) {
                    val type = result.type
                    render(data, type)
                }
            }
            ResultType.LOCAL_SUCCESS -> {
                val data = result.result
                onDataReceive(result)
                if (isLoading()) {
                    cancelLoading()
                }
                if (isRenderNeed(data)) {
                    val type = result.type
                    render(data, type)
                }
            }
            ResultType.NETWORK_OFFLINE -> onNetworkUnavailable()
            ResultType.NETWORK_LOADING -> {
                if (isNeedShowLoading()) {
                    showLoading()
                }
            }
            else -> {
            }
        }
    }
}
