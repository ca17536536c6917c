package com.tencent.calvaza.renderkit

// 数据渲染的回调接口，所有方法都有默认空实现
interface RenderListener<T> {
    fun showLoading() {}

    fun cancelLoading() {}

    /**
     * Defaults to not loading; implementers that show a loading state should override this too.
     */
    fun isLoading() = false

    fun render(data: T) {}

    fun renderErrorView(e: Throwable) {}

    fun renderEmptyView() {}

    fun hideEmptyView(){}
}
