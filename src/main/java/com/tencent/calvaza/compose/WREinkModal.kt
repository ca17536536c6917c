/*
 * Adds a View extension that opens a QMUI still modal with ready-made defaults and returns it. The
 * defaults are a mostly opaque white mask, cancelling by the system, dismissing on a mask tap and
 * an id taken from elapsed realtime.
 */
package com.tencent.calvaza.compose

import android.os.SystemClock
import android.view.View

import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable

import com.qmuiteam.compose.modal.MaskTouchBehavior
import com.qmuiteam.compose.modal.ModalHostProvider
import com.qmuiteam.compose.modal.QMUIModal
import com.qmuiteam.compose.modal.getDefaultModalHostProvider
import com.qmuiteam.compose.modal.qmuiStillModal

/**
 * The ARGB alpha 0xDD is about 87% opaque over white.
 */
internal val DefaultMaskColor = Color(0xDDFFFFFF)

fun View.einkModal(
    mask: Color = DefaultMaskColor,
    systemCancellable: Boolean = true,
    maskTouchBehavior: MaskTouchBehavior = MaskTouchBehavior.dismiss,
    uniqueId: Long = SystemClock.elapsedRealtimeNanos(),
    modalHostProvider: ModalHostProvider = getDefaultModalHostProvider(),
    content: @Composable (QMUIModal) -> Unit,
): QMUIModal {
    // The arguments are passed by position, so their order must match the parameters of
    // qmuiStillModal.
    return this.qmuiStillModal(
        mask,
        systemCancellable,
        maskTouchBehavior,
        uniqueId,
        modalHostProvider,
        content,
    )
}
