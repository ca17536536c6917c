/*
 * Base bottom-sheet dialog for showing a QR code. It builds a QRDialogContentView whose title and
 * subtitle come from overridable hooks, and gives subclasses helpers that switch the view between
 * loading, image and error-with-retry states. On dismissal it emits null and completes the
 * operation subject if nothing completed it first, so subscribers still get an end.
 */
package com.tencent.calvaza.qr.fragment

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.weread.qr.R
import com.tencent.calvaza.qr.view.QRDialogContentView

/**
 * 扫码展示bottom-sheet 的通用基础类
 *
 * @param <T> Bottomsheet所需要提交的类型
 */
open class QRDialogFragment<T>: WRCloseDialogFragment<T>() {
    /**
     * Set in onCreateContentView; calling any show helper before then makes lateinit access throw.
     */
    protected lateinit var baseView: QRDialogContentView

    override fun showCloseButton(): Boolean {
        return true
    }

    override fun getContainerMaxWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.pay_dialog_width)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        baseView = QRDialogContentView(requireContext())
        baseView.titleView.setText(getTitle())
        baseView.subTitleView.setText(getSubTitle())
        return baseView
    }

    /**
     * Empty by default; subclasses override it to supply the title text.
     */
    protected open fun getTitle(): String {
        return ""
    }

    protected open fun getSubTitle(): String {
        return ""
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Skipped when the subject already completed, for example after a real result, so no extra
        // null follows it.
        if (!mOperationSubject.hasCompleted()) {
            mOperationSubject.onNext(null)
            mOperationSubject.onCompleted()
        }
    }

    protected open fun showLoading() {
        baseView.showLoading()
    }

    protected open fun showQrCodeImageView() {
        // imageView may be null; then only the loading and error views change.
        baseView.imageView?.visibility = View.VISIBLE
        baseView.hideLoading()
        baseView.hideError()
    }

    protected open fun showRetryButton(messageId: Int, buttonId: Int, onClick: View.OnClickListener) {
        baseView.hideLoading()
        // GONE rather than INVISIBLE, so the error view can take the image's space.
        baseView.imageView?.visibility = View.GONE
        baseView.showError(messageId, buttonId, onClick)
    }
}
