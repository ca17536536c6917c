/*
 * Base dialog for the code screens: it builds a QRDialogContentView, fills its title and subtitle
 * from overridable getters, and switches it among loading, image and error states. Dismissal
 * pushes null and then completion into mOperationSubject, so subscribers always receive a terminal
 * event.
 */
package com.tencent.calvaza.account.qrlogin.fragment

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.account.qrlogin.view.QRDialogContentView
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R

open class QRDialogFragment<T> : WRCloseDialogFragment<T>() {

    companion object {
        private val TAG = "QRDialogFragment"
    }

    /**
     * Set only in onCreateContentView, so any show method called before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var baseView: QRDialogContentView

    /**
     * Subclasses override these; the base shows empty text.
     */
    protected open fun getTitle(): String = ""

    protected open fun getSubTitle(): String = ""

    override fun getContainerMaxWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.pay_dialog_width)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // The double-bang throws if the fragment is not attached to a context.
        baseView = QRDialogContentView(context!!)
        baseView.closeButton.setOnClickListener { dismiss() }
        baseView.titleView.text = getTitle()
        baseView.subTitleView.text = getSubTitle()
        return baseView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOperationSubject.onNext(null)
        mOperationSubject.onCompleted()
    }

    /**
     * Each of the three state methods hides the other two views, so only one state is visible at a
     * time.
     */
    protected open fun showLoading() {
        baseView.imageView.visibility = View.GONE
        baseView.hideError()
        baseView.showLoading()
    }

    protected open fun showQrCodeImageView() {
        baseView.imageView.visibility = View.VISIBLE
        baseView.hideLoading()
        baseView.hideError()
    }

    protected open fun showRetryButton(errorStrRes: Int, btnStrRes: Int, listener: View.OnClickListener) {
        baseView.hideLoading()
        baseView.imageView.visibility = View.GONE
        baseView.showError(errorStrRes, btnStrRes, listener)
    }
}
