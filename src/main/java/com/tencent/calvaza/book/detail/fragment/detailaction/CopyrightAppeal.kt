package com.tencent.calvaza.book.detail.fragment.detailaction

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feedback.FeedbackUtils
import com.tencent.calvaza.ui.WRSpecInputDialogBuilder
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.ca
import org.jetbrains.anko.cb
import rx.Observable
import rx.Subscription

interface CopyrightAppeal: ca {

    /**
     * Implementers decide how the observable is subscribed and observed. The submit action passes
     * a success callback and a failure callback, and it does not keep the returned Subscription.
     */
    fun <T> bindObservable(observable: Observable<T>, next: (t: T) -> Unit, error: (t: Throwable) -> Unit): Subscription

    fun showCopyrightAppealDialog(context: Context, bookId: String, bookName: String) {
        // This lambda fills the dialog's content layout. Each field starts with empty text, and
        // the IDs given here are the ones that findViewById looks up further down.
        val builder = WRSpecInputDialogBuilder(context) { ctx, content ->
            val nameLayout = WRSpecInputDialogBuilder.createTextInputLayout(ctx,
                    R.id.dialog_input_name_id,
                    ctx.getString(R.string.book_copyright_appel_name),
                    "")
            content.addView(nameLayout)
            val phoneLayout = WRSpecInputDialogBuilder.createTextInputLayout(context,
                    R.id.dialog_input_phone_id,
                    ctx.getString(R.string.book_copyright_appel_phone),
                    "")
            // Only the phone field is given the phone input type.
            phoneLayout.editText?.inputType = EditorInfo.TYPE_CLASS_PHONE
            val phoneLp = LinearLayout.LayoutParams(cb.Bc(), cb.Bd()).apply {
                topMargin = f.dp2px(context, 24)
            }
            content.addView(phoneLayout, phoneLp)
            val detailLayout = WRSpecInputDialogBuilder.createTextInputLayout(context,
                    R.id.dialog_input_detail_id,
                    ctx.getString(R.string.book_copyright_appel_content),
                    "")
            val detailLp = LinearLayout.LayoutParams(cb.Bc(), cb.Bd()).apply {
                // The detail field copies the phone field's top margin, so the two gaps above them
                // match.
                topMargin = phoneLp.topMargin
            }
            content.addView(detailLayout, detailLp)
        }
        builder.setTitle(R.string.book_copyright_appel_title)
        builder.setSubTitle(bookName)
        builder.addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        val submitAction = QMUIDialogAction(context, R.string.commit_with_space) { dialog, _ ->
            val nameEt = dialog.findViewById(R.id.dialog_input_name_id) as EditText
            val phoneEt = dialog.findViewById(R.id.dialog_input_phone_id) as EditText
            val detailEt = dialog.findViewById(R.id.dialog_input_detail_id) as EditText
            val name = nameEt.text.toString()
            val phone = phoneEt.text.toString()
            val detail = detailEt.text.toString()
            // The tip dialog stays up while the request runs. Both callbacks dismiss it, but only
            // success also closes the input dialog, so after a failure the entered text remains
            // and the user can submit again.
            val tip = QMUITipDialog.Builder(context).dV(1).tD()
            tip.show()
            val observable = FeedbackUtils.sendCopyrightAppeal(name, phone, detail, bookId)
            bindObservable(observable, { _ ->
                tip.dismiss()
                dialog.dismiss()
                Toasts.s(R.string.book_copyright_search_feedback_tips)
            }, { e ->
                WRLog.log(Log.DEBUG, this.loggerTag, "Copyright appeal fail: name:$name, phone:$phone, msg:$detail, mBookId:$bookId:${e.toString()}")
                tip.dismiss()
                Toasts.s(R.string.book_copyright_search_feedback_fail_tips)
            })
        }
        builder.addAction(submitAction)
        val dialog = builder.create()
        // 禁用提交按钮，所有的文本都有内容时再启用
        val nameEt = dialog.findViewById(R.id.dialog_input_name_id) as EditText
        val phoneEt = dialog.findViewById(R.id.dialog_input_phone_id) as EditText
        val detailEt = dialog.findViewById(R.id.dialog_input_detail_id) as EditText
        submitAction.isEnabled = false
        val watcher: TextWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check runs after each edit to any of the three fields, so clearing a field
                // disables submit again.
                submitAction.isEnabled = userAllInput(nameEt, phoneEt, detailEt)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        nameEt.addTextChangedListener(watcher)
        phoneEt.addTextChangedListener(watcher)
        detailEt.addTextChangedListener(watcher)
        dialog.show()
    }

    /**
     * Returns true only when each field holds at least one non-whitespace character. For example,
     * a phone field that contains only spaces counts as blank and keeps submit disabled.
     */
    fun userAllInput(nameET: EditText, phoneET: EditText, detailET: EditText): Boolean {
        return !nameET.text.isNullOrBlank()
                && !phoneET.text.isNullOrBlank()
                && !detailET.text.isNullOrBlank()
    }
}
