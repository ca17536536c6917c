/*
 * Turns the shared QR dialog content view into a WeChat scan-to-authorize prompt, with no border
 * and 48dp of bottom padding. Its two methods switch between states. One shows the QR image and
 * hides loading and error. The other hides the image with GONE and shows an error message with a
 * retry button.
 */
package com.tencent.calvaza.mpList.view

import android.content.Context
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.qr.view.QRDialogContentView
import org.jetbrains.anko.bottomPadding

@StabilityInferred(parameters = 0)
class MpListAuthEmptyView(context: Context): QRDialogContentView(context) {

    init {
        borderWidth = 0
        titleView.text = "微信扫码授权"
        subTitleView.text = "授权后，即可阅读微信收藏、浮窗中的文章"
        bottomPadding = dip(48)
    }

    fun showQrCodeImageView() {
        imageView?.visibility = VISIBLE
        hideLoading()
        hideError()
    }

    fun showRetryButton(messageId: Int, buttonId: Int, onClick: View.OnClickListener) {
        hideLoading()
        imageView?.visibility = GONE
        showError(messageId, buttonId, onClick)
    }
}
