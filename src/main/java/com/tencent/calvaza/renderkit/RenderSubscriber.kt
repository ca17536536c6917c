package com.tencent.calvaza.renderkit

import android.util.Log
import com.tencent.calvaza.util.Toasts
import moai.rx.ObservableResult
import rx.Subscriber

/**
 * Sends loading, data, empty and error states of an ObservableResult stream to an optional
 * RenderListener (the Kotlin kit's counterpart of ui.renderkit.RenderSubscriber).
 */
abstract class RenderSubscriber<T> : Subscriber<ObservableResult<T>>() {
    private var mRenderListener: RenderListener<in T>? = null

    /**
     * The last data delivered; null means nothing has arrived, which counts as empty.
     */
    private var mData: T? = null

    fun setRenderListener(listener: RenderListener<in T>?) {
        mRenderListener = listener
    }

    open fun isNeedLoading(): Boolean = true

    open fun isRenderNeed(data: T): Boolean = true

    open fun isNeedRenderEmpty(): Boolean = mData == null

    /**
     * By default the error view shows only if no data has arrived.
     */
    open fun isNeedRenderError(): Boolean = isNeedRenderEmpty()

    override fun onCompleted() {
        val listener = mRenderListener ?: return
        if (listener.isLoading()) {
            listener.cancelLoading()
        }
        // Shows the empty view when no data has been stored, even after a normal completion.
        if (isNeedRenderEmpty()) {
            listener.renderEmptyView()
        } else {
            listener.hideEmptyView()
        }
    }

    override fun onError(throwable: Throwable) {
        Log.e(TAG, "render onError", throwable)
        val listener = mRenderListener
        if (listener != null) {
            if (listener.isLoading()) {
                listener.cancelLoading()
            }
            if (isNeedRenderError()) {
                listener.renderErrorView(throwable)
            }
        }
        onErrorReceive(throwable)
    }

    override fun onNext(result: ObservableResult<T>?) {
        // Without a listener the result is dropped and mData is left unchanged.
        val listener = mRenderListener
        if (listener == null || result == null) {
            return
        }
        when (result.type) {
            ObservableResult.ResultType.LOCAL_SUCCESS, ObservableResult.ResultType.NETWORK_SUCCESS -> {
                val data = result.result
                if (isRenderNeed(data)) {
                    listener.render(data)
                }
                if (listener.isLoading()) {
                    listener.cancelLoading()
                }
                // Stored even when isRenderNeed declined to render it, so later empty checks see it.
                mData = data
                onDataReceive(result)
            }
            ObservableResult.ResultType.NETWORK_LOADING -> if (isNeedLoading()) {
                listener.showLoading()
            }
            ObservableResult.ResultType.NETWORK_OFFLINE -> Toasts.s("网络异常")
            // A direct call, not an Rx termination, so later onNext results are still handled.
            ObservableResult.ResultType.NETWORK_ERROR -> onError(result.throwable ?: RuntimeException("network error"))
            else -> {
            }
        }
    }

    /**
     * 数据返回
     */
    open fun onDataReceive(result: ObservableResult<T>) {}

    /**
     * 错误信息返回
     */
    open fun onErrorReceive(throwable: Throwable) {}

    companion object {
        private const val TAG = "RenderSubscriber"
    }
}
