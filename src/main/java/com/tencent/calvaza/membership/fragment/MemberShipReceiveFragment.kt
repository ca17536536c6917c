/*
 * Shows a membership dialog announcing an automatically received trial, choosing the same body
 * view for each Type given at construction but with different button text. Clicks on the action
 * button are forwarded as operations through mOperationSubject. The Type companion decides from
 * MemberShipPresenter flags whether a book should trigger the dialog. Creating the
 * AutoReceiveSuccess view clears that flag, so later book checks return null until the flag is set
 * again. infiniteResult must be assigned before the content view is created.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.payservice.domain.InfiniteResult
import com.tencent.calvaza.util.UIUtil

class MemberShipReceiveFragment(private val type: Type): WRCloseDialogFragment<MemberShipDialogOperation>() {
    /**
     * When this is still null as the view is created, the view is built but render is skipped,
     * leaving the title and button empty.
     */
    var infiniteResult : InfiniteResult? = null

    enum class Type {
        LoginAutoReceiveSuccess,
        AutoReceiveSuccess,
        ;

        companion object {
            /**
             * Always returns null, so a list of reviews never selects a dialog type.
             */
            fun getShowDialogType(reviews: List<Review>): Type? {
                return null
            }

            /**
             * Each branch returns AutoReceiveSuccess only when isNeedAutoReceiveSuccessDialog is
             * true and null otherwise. The book checks change which branch is taken, not the
             * outcome.
             */
            fun getShowDialogType(book: Book): Type? {
                val needAutoReceiveSuccessDialog = MemberShipPresenter.isNeedAutoReceiveSuccessDialog
                return if (needAutoReceiveSuccessDialog) {
                    Type.AutoReceiveSuccess
                } else if (MemberShipPresenter.canBookFreeObtain(book)) {
                    if (MemberShipPresenter.isNeedAutoReceiveSuccessDialog) {
                        Type.AutoReceiveSuccess
                    } else {
                        null
                    }
                } else if (MemberShipPresenter.canBookFreeReading(book)) {
                    if (MemberShipPresenter.isNeedAutoReceiveSuccessDialog) {
                        Type.AutoReceiveSuccess
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = when(type) {
            Type.AutoReceiveSuccess -> {
                MemberShipDialogAutoReceiveSuccessAndShareView(container.context, type).apply {
                     infiniteResult?.let {
                         val actionText = "免费阅读本书"
                         render(it, actionText)
                     }
                     // Emits Op_Receive_Success_Confirm without attaching infiniteResult to the
                     // operation.
                     onShareClick = {
                         mOperationSubject.onNext(MemberShipDialogOperation(MemberShipDialogOperation.Op_Receive_Success_Confirm))
                     }
                }
            }
            // Uses the same view and emits the same event as AutoReceiveSuccess; only the button
            // text differs.
            Type.LoginAutoReceiveSuccess -> {
                MemberShipDialogAutoReceiveSuccessAndShareView(container.context, type).apply {
                    infiniteResult?.let {
                        val actionText = "开始阅读"
                        render(it, actionText)
                    }
                    onShareClick = {
                        mOperationSubject.onNext(MemberShipDialogOperation(MemberShipDialogOperation.Op_Receive_Success_Confirm))
                    }
                }
            }
        }
        when(type) {
            Type.AutoReceiveSuccess -> {
                // Clearing the flag makes getShowDialogType(book) return null on later calls. The
                // auto-receive dialog therefore shows once each time the flag is set.
                // LoginAutoReceiveSuccess leaves the flag untouched.
                MemberShipPresenter.isNeedAutoReceiveSuccessDialog = false
            }
            else -> {

            }
        }

        return view
    }

    /**
     * Returns no container background; the content view paints its own white, bordered background.
     */
    override fun getContainerBackgroundDrawable(): Drawable? = null

    companion object {
        /**
         * Fills the format placeholder in the membershipEntrance_originalCost string with the
         * monthly price from the recharge hints, shortened by UIUtil.regularizePriceShort.
         */
        fun createOriginalPriceText(context: Context): CharSequence {
            return String.format(
                    context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_originalCost),
                    UIUtil.regularizePriceShort(AccountManager.getInstance().hintsForRecharge.pricePerMonth)
            )
        }
    }
}
