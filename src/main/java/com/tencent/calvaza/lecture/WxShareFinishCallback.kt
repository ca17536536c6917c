/*
 * Ignores its Int argument and always shows a success toast.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.util.Toasts

internal object WxShareFinishCallback : (Int) -> Unit {
    override fun invoke(i: Int) {
        Toasts.s("领取无限卡成功")
    }

}
