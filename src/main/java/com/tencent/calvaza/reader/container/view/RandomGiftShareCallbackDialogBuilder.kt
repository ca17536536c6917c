/*
 * Builds a dialog that shows a callback amount and a single button that closes it. The amount is
 * formatted once by `WRUIUtil.regularizePrice` when the builder is constructed. The view fields
 * are bound lazily and can be read only after `WRKotlinKnife.bind` runs in `onCreateContent`,
 * which is why binding happens before any field is touched.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil

class RandomGiftShareCallbackDialogBuilder(context: Context, callbackNum: Float) : QMUIDialogBuilder<RandomGiftShareCallbackDialogBuilder>(context) {
    private val mCallbackNumText: String = WRUIUtil.regularizePrice(callbackNum)
    /**
     * Resolves against the inflated content view, so reading it before `onCreateContent` binds is
     * not valid.
     */
    private val mCallbackNumTv by bindView<WRQQFaceView>(R.id.callback_number)

    private val mSureBtn by bindView<TextView>(R.id.sure_btn)

    override fun onCreateContent(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        val contentView = LayoutInflater.from(context).inflate(R.layout.random_gift_share_callback, parent, false)

        // Must run before the two field accesses below, which resolve their views through this
        // binding.
        WRKotlinKnife.bind(this, contentView)

        mCallbackNumTv.text = mCallbackNumText

        // The confirm button only dismisses the dialog and does nothing else.
        mSureBtn.setOnClickListener { dialog.dismiss() }
        return contentView
    }

}
