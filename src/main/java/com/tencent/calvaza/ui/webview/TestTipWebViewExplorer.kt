/*
 * A web view explorer for a test tip page. It adds a QMUIWebView callback to the usual setup. When
 * that callback reports that the CSS environment cannot be changed, it opens a dialog with a
 * warning text and a single confirm action that only dismisses the dialog.
 */
package com.tencent.calvaza.ui.webview

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.tencent.calvaza.eink.R

class TestTipWebViewExplorer(url: String) : WebViewExplorer(url, "") {
    override fun initWebView(webView: WRWebView) {
        super.initWebView(webView)
        webView?.apply {
            setCallback(object : QMUIWebView.a {
                override fun onSureNotSupportChangeCssEnv() {
                    val builder = QMUIDialog.e_2(this@TestTipWebViewExplorer.context)
                    builder.a("hack 失败，如果 Topbar 或者状态栏会遮挡住内容区域， 那么就尴尬了。。 报告给 devteam 吧")
                    builder.addAction(QMUIDialogAction(this@TestTipWebViewExplorer.context, R.string.sure, QMUIDialogAction.b_2 { dialog, _ ->
                        dialog.dismiss()
                    })).show()
                }
            })
        }
    }
}
