/*
 * Shows a help web page with a feedback bar added at the bottom. Tapping the bar writes logcat to
 * a file using the line count from LogcatLineFeature, opens a chat with a fixed id and records a
 * feedback report. The web view's bottom margin is set to the bar's height so the bar does not
 * cover the page.
 */
package com.tencent.calvaza.account.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.LogcatLineFeature
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.CmdUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.feature.Features

class HelperAndFeedbackFragment(url: String, title: String) : WebViewExplorer(url, title) {
    override fun initBaseViewDecoration(baseView: ViewGroup) {
        super.initBaseViewDecoration(baseView)
        val layoutInflater = LayoutInflater.from(this.activity)
        val feedbackButton = layoutInflater.inflate(R.layout.helper_and_feedback_bottom_bar, baseView, false)
        baseView.addView(feedbackButton)
        feedbackButton.setOnClickListener {
            // 写日志
            CmdUtil.writeLogcatToFile(Features.get(LogcatLineFeature::class.java))
            startFragment(ChatFragment("v_10000", false))
            OsslogCollect.logReport(OsslogDefine.FeedBack.START_FEEDBACK_OLD)
        }
        val webView: WebView? = webView
        // If the web view or its layout params are null, no margin is set. Params of a different
        // non-null type would make this cast throw.
        val mgl = webView?.layoutParams as ViewGroup.MarginLayoutParams?
        if (mgl != null) {
            mgl.bottomMargin = feedbackButton.layoutParams.height
        }
    }
}
