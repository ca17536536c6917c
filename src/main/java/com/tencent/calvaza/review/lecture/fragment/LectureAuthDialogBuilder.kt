/*
 * Builds a terms dialog on the web-view dialog base, with cancel and confirm actions.
 * onCreateContent inflates the layout, puts the web view into its scroll container and wires a
 * checkbox. The checkbox's checked state enables or disables confirm. onAfter then ticks the box.
 * mCheckBox is set only in onCreateContent, so onAfter's tick has effect only after that has run.
 * Confirm dismisses the dialog and then calls the listener given to setOnConfirmListener, if any.
 */
package com.tencent.calvaza.review.lecture.fragment

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.exchange.fragment.WebViewDialogBuilder
import rx.functions.Action0

class LectureAuthDialogBuilder(context: Context) : WebViewDialogBuilder(context) {
    private val mConfirmAction: QMUIDialogAction
    private var mCheckBox: CheckBox? = null
    /**
     * While null, confirm only dismisses the dialog.
     */
    private var mOnConfirm: Action0? = null

    init {
        setTitle("内容发布条款")
        addAction(R.string.cancel, QMUIDialogAction.a_2 { dialog, _ -> dialog.dismiss() })
        // Kept in a field so the checkbox listener can toggle it; the dialog is dismissed before
        // the listener runs.
        mConfirmAction = QMUIDialogAction(context, R.string.confirm, QMUIDialogAction.a_2 { dialog, _ ->
            dialog.dismiss()
            mOnConfirm?.call()
        })
        addAction(mConfirmAction)
    }

    override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.lecture_auth_dialog_content, parent, true)
        // Index 0 puts the web view before any existing children; -1 and -2 are MATCH_PARENT width
        // and WRAP_CONTENT height.
        val webView = createWebView(context)
        (contentView.findViewById<View>(R.id.webview_container) as ScrollView).addView(webView, 0, ViewGroup.LayoutParams(-1, -2))
        val box: CheckBox = contentView.findViewById(R.id.lecture_auth_checkbox)
        this.mCheckBox = box
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_checked), g.w(context, R.drawable.login_protocol_checkbox_checked))
        // The empty state set matches every state, so it must be added after the checked entry or
        // the checked image would never be chosen.
        drawable.addState(IntArray(0), g.w(context, R.drawable.login_protocol_checkbox_normal))
        box.setButtonDrawable(drawable)
        // the confirm action is only available while the terms are accepted
        box.setOnCheckedChangeListener { _, isChecked ->
            mConfirmAction.setEnabled(isChecked)
        }
        // Makes the whole container toggle the box; each toggle fires the checked listener and so
        // updates confirm. The !! throws if the layout lacks this id.
        contentView.findViewById<View>(R.id.lecture_author_checkbox_container)!!.setOnClickListener {
            box.isChecked = !box.isChecked
        }
    }

    override fun onAfter(dialog: QMUIDialog?, rootLayout: LinearLayout?, context: Context?) {
        super.onAfter(dialog, rootLayout, context)
        // Checking the box here fires the listener, which leaves confirm enabled once the base
        // onAfter has run.
        this.mCheckBox?.isChecked = true
    }

    override fun createURL(): String {
        return "https://reader.example/page/static/publish_terms.html"
    }

    fun setOnConfirmListener(onConfirm: Action0) {
        // Replaces any earlier listener; only the latest one runs on confirm.
        this.mOnConfirm = onConfirm
    }
}
