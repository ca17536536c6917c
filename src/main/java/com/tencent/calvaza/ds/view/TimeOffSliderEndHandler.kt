/*
 * When a drag ends, writes the final value into both progress and its cache before invoking
 * endAction, so the callback sees state that is already in sync.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.runtime.MutableState

/**
 *  定时关闭弹窗的滑动事件处理函数之一，拖拽结束的时候同步最终选择的进度并回调
 * */
class TimeOffSliderEndHandler(private val progress: MutableState<Int>,
                                       private val cacheProgress: MutableState<Int>,
                                       private val endAction: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(value: Int) {
        progress.value = value
        cacheProgress.value = value
        endAction(value)
    }

}
