/*
 * Gives every RenderSubscriber hook an empty body or a false answer, so subclasses override only
 * what they need. With these defaults, showLoading and cancelLoading are never reached, and
 * completion hides the empty view.
 */
package com.tencent.calvaza.article

import moai.rx.ObservableResult

open class SimpleRenderSubscriber<T> : RenderSubscriber<T>() {
    override fun render(data: T?, type: ObservableResult.ResultType) {
    }

    override fun showLoading() {
    }

    override fun cancelLoading() {
    }

    override fun renderEmptyView() {
    }

    override fun renderErrorView() {
    }

    override fun isLoading(): Boolean {
        return false
    }

    override fun hideEmptyView() {
    }

    override fun isNeedShowLoading(): Boolean {
        return false
    }

    override fun isNeedRenderEmpty(): Boolean {
        return false
    }
}
