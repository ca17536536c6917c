/*
 * Passes a fixed message, no listenable version yet, to Toasts.s.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.toastutil.Toasts

internal fun ttsNotSupportToastAndReportTask() {
    Toasts.s("当前书籍暂无可听版本\n我们将在上架时通知你")
}
