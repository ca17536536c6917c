/*
 * Shows a web page with an extra bottom bar that opens a share popup. initWRJsApi supplies a JS
 * bridge that makes the bar follow the top bar's more button whenever the page calls
 * showBrowserMoreButton. The bridge also stores the page's scroll-hide-bars flag.
 * initBaseViewDecoration builds the bar, starts it hidden and reserves its height at the bottom of
 * the web view box. onToggleFullScreen starts a bar animation on each full-screen change, first
 * cancelling one still running.
 */
package com.tencent.calvaza.bookshelf.fragment

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.c.e
import com.qmuiteam.qmui.c.n
import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.webview.RichWebViewExplorer
import com.tencent.calvaza.ui.webview.WRJsApi
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ReadingExperienceFragment(url: String, title: String) : RichWebViewExplorer(url, title) {
    /**
     * Lazy, so the bar is built on first use with the fragment's activity at that moment.
     */
    private val mToolbar by lazy {
        TextView(activity)
    }
    /**
     * Last animation started, kept so the next toggle can cancel it.
     */
    private var mToolbarAnimator: Animation? = null

    override fun initWRJsApi(schemeHandler: SchemeHandler): WRJsApi {
        return object : BaseWRJsApi(webView!!, schemeHandler) {
            override fun showBrowserMoreButton(str: String) {
                super.showBrowserMoreButton(str)
                // Read after the super call, so any change it made to the more button is seen; any
                // state other than VISIBLE hides the bar.
                val findViewById = topBar!!.findViewById<View>(R.id.topbar_right_more_button)
                if (findViewById.visibility == View.VISIBLE) {
                    mToolbar.visibility = View.VISIBLE
                } else {
                    mToolbar.visibility = View.GONE
                }
            }

            override fun isNeedToScrollHideBars(str: String) {
                try {
                    // Example: {"isNeedToScrollHideBars":1} gives true; 0 or a missing key gives
                    // false; unparsable input is logged and the previous value kept.
                    mIsNeedToScrollHideBars = JSON.parseObject(str).getInteger("isNeedToScrollHideBars")?.toInt() == 1
                } catch (e: Exception) {
                    WRLog.log(Log.DEBUG, "WRJsApi", "Error on kvlog:$e")
                }

            }
        }
    }

    override fun initBaseViewDecoration(viewGroup: ViewGroup) {
        super.initBaseViewDecoration(viewGroup)
        // A bottom padding equal to the bar height keeps page content from ending up under the
        // bar; the other paddings are unchanged.
        mWebViewBox.setPadding(
                mWebViewBox.paddingLeft,
                mWebViewBox.paddingTop,
                mWebViewBox.paddingRight,
                resources.getDimensionPixelSize(R.dimen.toolbar_height))

        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.toolbar_height))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mToolbar.layoutParams = layoutParams
        mToolbar.setBackground(com.qmuiteam.qmui.util.QMUIResHelper.getAttrDrawable(requireActivity(), R.attr.qmui_s_list_item_bg_with_border_top))
        mToolbar.setText(R.string.share_my_reading_experience)
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is used unscaled.
        mToolbar.setTextSize(0, resources.getDimensionPixelSize(R.dimen.reading_experience_toolbar_text_size).toFloat())
        mToolbar.setTextColor(n.x(requireActivity(), R.attr.qmui_config_color_blue))
        mToolbar.gravity = Gravity.CENTER
        mToolbar.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                showConfiguredSharePopup()
                // With an empty item name the fixed Click_Bottom_Bar report is sent; otherwise
                // logH5Action gets the action name with the item name appended.
                if (mWRJsApi!!.mJsApiItemName.length == 0) {
                    OsslogCollect.logReport(OsslogDefine.H5Action.Click_Bottom_Bar)
                } else {
                    OsslogCollect.logH5Action(OsslogDefine.H5Action.Click_Bottom_Bar.name + mWRJsApi!!.mJsApiItemName)
                }
                return false
            }
        })
        // Stays hidden until the page's showBrowserMoreButton call finds the more button visible.
        mToolbar.visibility = View.GONE
        viewGroup.addView(mToolbar)
    }

    override fun onToggleFullScreen(isFullScreen: Boolean) {
        super.onToggleFullScreen(isFullScreen)
        // Cancelling first keeps two animations from acting on the bar at once.
        if (mToolbarAnimator != null && mToolbarAnimator!!.hasStarted()) {
            mToolbarAnimator!!.cancel()
        }
        mToolbarAnimator = if (isFullScreen) {
            r.b(mToolbar, 250, null, true, e.aFd)
        } else {
            r.a(mToolbar, 250, null, true, e.aFf)
        }
    }

    companion object {
        private val TAG = ReadingExperienceFragment::class.java.simpleName
    }
}
