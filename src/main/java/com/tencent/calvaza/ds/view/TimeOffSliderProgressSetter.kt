/*
 * Writes each slider value into progress while dragging, leaving the cached progress untouched.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.runtime.MutableState

/**
 *  定时关闭选择弹窗的滑动事件处理函数之一，用于更新拖拽进度
 * */
class TimeOffSliderProgressSetter(private val progress: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(value: Int) {
        progress.value = value
    }

}
