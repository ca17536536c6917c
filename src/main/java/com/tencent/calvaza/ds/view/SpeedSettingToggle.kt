/*
 * Flips a shared Boolean compose state on each call, then calls the context's vibrate helper after
 * the flip.
 */
package com.tencent.calvaza.ds.view

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tencent.calvaza.ds.utils.vibrate

/**
 *  倍速选择弹窗的toggle事件处理函数
 * */
class SpeedSettingToggle(private val selectStatus: MutableState<Boolean>, private val context: Context) : () -> Unit {
    override fun invoke() {
        selectStatus.value = !selectStatus.value
        context.vibrate()
    }

}
