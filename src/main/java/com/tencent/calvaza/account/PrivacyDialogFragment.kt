/*
 * Dialog with no close button that shows the user agreement and privacy text. Its two links open
 * the terms in a web view. OK emits Unit on mOperationSubject and then dismisses, while Cancel
 * only dismisses. Every dismissal completes the subject, so a subscriber sees one value followed
 * by completion when OK is pressed, and completion alone otherwise.
 */
package com.tencent.calvaza.account

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView

class PrivacyDialogFragment : WRCloseDialogFragment<Unit>() {

    private val mUserProtocol: WRTextView by bindView(R.id.user_protocol_click)
    private val mPrivacyText: WRTextView by bindView(R.id.privacy_click)
    private val mOKButton: WRTextView by bindView(R.id.privacy_goon)
    private val mCancelButton: WRTextView by bindView(R.id.privacy_cancel)

    private fun bindAction() {
        mUserProtocol.setOnClickListener {
            openPrivacy("https://app.example/terms/protocol.html")
        }
        mPrivacyText.setOnClickListener {
            openPrivacy("https://app.example/terms/privacy.html")
        }
        mOKButton.setOnClickListener {
            // onNext must come before dismiss, because onDismiss completes the subject and a value
            // sent after that would not reach subscribers.
            mOperationSubject.onNext(Unit)
            dismiss()
        }
        mCancelButton.setOnClickListener { dismiss() }
    }

    private fun openPrivacy(url: String) {
        startActivity(CalvaZaFragmentActivity.createIntentForNoDecodeWebView(
            activity,
            url,
            ""
        ))
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // The container is not used; the layout is inflated with no parent.
        val view = LayoutInflater.from(activity).inflate(R.layout.privacy_dialog_fragment, null, false)
        // Binding happens before bindAction, which sets listeners on the bindView fields.
        WRKotlinKnife.bind(this, view)
        bindAction()
        return view
    }

    override fun showCloseButton(): Boolean {
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOperationSubject.onCompleted()
    }
}
