/*
 * Base for review-writing screens, which binds the toolbar title button, the title field and the
 * secret checkbox through butterknife annotations. Before leaving, showExitDialog asks the
 * subclass through isInputLegal and isHasTitle whether anything was entered, and asks for
 * confirmation if so. Bindings made through WRKotlinKnife are released in onDestroy.
 */
package com.tencent.calvaza.review.write.fragment

import androidx.compose.runtime.internal.StabilityInferred
import butterknife.BindView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.book.fragment.EditableFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.view.SecretCheckbox
import com.tencent.calvaza.ui.base.WREditText
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.topbar.WRImageButton

@StabilityInferred(parameters = 0)
public abstract class BaseWriteReviewFragment(requestId: String?) : EditableFragment(false) {
    @field:BindView(R.id.write_review_toolbar_title)
    lateinit var mTitleButton: WRImageButton

    @field:BindView(R.id.book_review_title)
    lateinit var mReviewTitle: WREditText

    @field:BindView(R.id.write_review_secret)
    protected lateinit var mSecretTextView: SecretCheckbox

    protected val requestId: String

    override fun showExitDialog(confirmTask: Runnable) {
        // The confirm task runs at once only when there is neither body input nor a title. If
        // either one is present, the user must pick exit in the dialog before the task runs.
        if (!isInputLegal() && !isHasTitle()){
            confirmTask.run()
            return
        }

        QMUIDialog.MessageDialogBuilder(activity)
                .setTitle(R.string.sure_back_dialog_title)
                .setMessage(R.string.review_sure_back_content)
                .addAction(R.string.sure_back_dialog_exit) { dialog, index ->
                    dialog.dismiss()
                    confirmTask.run()
                }
                .addAction(R.string.sure_back_dialog_continue) { dialog, index -> dialog.dismiss() }
                .create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding after the fragment is destroyed stops the lateinit view fields from holding
        // views that are gone.
        WRKotlinKnife.unBind(this@BaseWriteReviewFragment)
    }

    internal abstract fun isHasTitle(): Boolean

    internal abstract fun isInputLegal(): Boolean

    init {
        // A null request id becomes an empty string, so subclasses can read requestId without a
        // null check.
        this.requestId = requestId ?: ""
    }
}
