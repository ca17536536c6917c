package com.tencent.calvaza.home.view.reviewitem.view

/**
 * Review Item View Area 相关监听
 */
interface ReviewItemAreaListener {
    /**
     * Defaults are empty so implementers override only the callbacks they need.
     */
    fun onReviewItemClick() {}
    fun notifyPressStateChange(pressed: Boolean, owner: IReviewItemViewArea) {}
}
