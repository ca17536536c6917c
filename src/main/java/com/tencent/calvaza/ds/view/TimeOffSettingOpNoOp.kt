/*
 * Supplies a shared do-nothing callback for the timer-off selection dialog.
 */
package com.tencent.calvaza.ds.view

/**
 *  定时关闭选择弹窗的默认操作，不做任何处理
 * */
object TimeOffSettingOpNoOp : () -> Unit {
    override fun invoke() {

    }

}
