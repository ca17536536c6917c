/*
 * Lets implementers override only the callbacks they need. isLoading reports false unless it is
 * overridden.
 */
package com.tencent.calvaza.renderkit

// 数据渲染的回调接口，所有方法都有默认空实现
interface RenderListener<T> : com.tencent.calvaza.ui.renderkit.RenderListener<T> {
    override fun showLoading() {}

    override fun cancelLoading() {}

    override fun isLoading() = false

    override fun render(data: T) {}

    override fun renderErrorView(e: Throwable) {}

    override fun renderEmptyView() {}

    override fun hideEmptyView(){}
}
