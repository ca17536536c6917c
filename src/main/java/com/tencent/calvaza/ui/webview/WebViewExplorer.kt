/*
 * Hosts a web page inside a fragment, between a top bar and a bottom bar that has back and paging
 * buttons, with an empty/loading view over the page until it finishes. The no-argument
 * onCreateView builds the layout and configures the web view, and initWebView ends by calling
 * reLoadUrl, so loading starts during view construction. reLoadUrl first normalises the URL in
 * handleUrl, which may decode it and appends channelId and blockOverrideUrl query parameters, then
 * sends extra headers. After the base onCreateView returns, initSchemeHandler installs the JS
 * bridge and the web-view client once. The client updates the title and loading state and decides
 * which link navigations go ahead.
 */
package com.tencent.calvaza.ui.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ZoomButtonsController
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.downloader.DefaultNotificationDownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WebViewUrlParamsParser
import org.jetbrains.anko.custom.ankoView
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Constructor flags: isDecodeUrl URL-decodes the start URL before use, fromScheme allows account
 * headers for the internal host, and blockOverrideUrl limits in-page link navigation (see
 * shouldOverrideUrlLoading).
 */
@SuppressLint("RtlHardcoded")
open class WebViewExplorer @JvmOverloads constructor(
        private var mUrl: String = "", private var mTitle: String? = "",
        private val isDecodeUrl: Boolean = true,
        private val fromScheme: Boolean = false,
        private val blockOverrideUrl : Boolean = false
) : CalvaZaFragment(), EmptyPresenter {
    override fun subscribe(subscription: CompositeSubscription) {}
    /**
     * Set by handleUrl from the normalised URL's host, and read only in reLoadUrl to decide
     * whether account headers are sent; false when the URL cannot be parsed.
     */
    private var mIsInternalHost = false
    /**
     * Created once by initSchemeHandler; a non-null value is what stops the bridge and client from
     * being installed twice.
     */
    protected var mWRJsApi: WRJsApi? = null
    protected var webView: WRWebView? = null

    /**
     * Always returns the fragment's own resources; assigned values are ignored.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}
    private var mWebViewContainer: QMUIWebViewContainer? = null
    /**
     * Refilled on every handleUrl call; its status-bar and top-bar-background flags are read
     * during view setup, so they reflect the URL parsed when loading started.
     */
    internal val webViewUrlParamsParser = WebViewUrlParamsParser()
    private lateinit var topbar: TopBarLayout

    /** Whether the page has finished loading (set by the web view client's onPageFinished). */
    protected var mIsPageFinished = false

    /** The layout that describes this explorer's page; subclasses with another page name theirs. */
    open fun getLayoutId(): Int = com.tencent.calvaza.eink.R.layout.webview_explorer

    /** The page's top bar; null until the view is created. */
    val topBar: TopBarLayout?
        get() = if (::topbar.isInitialized) topbar else null

    /**
     * The page's share sheet: its link, under the page title, to a WeChat chat or to Moments.
     * Nothing shows before the page has a link.
     */
    fun showConfiguredSharePopup() {
        val context = activity ?: return
        // Prefers the web view's current URL, so the share points at the page the user navigated
        // to; the normalised start URL is the fallback.
        val url = webView?.url ?: mUrl
        if (url.isEmpty()) {
            return
        }
        // Falls back to the explorer's title, then to an empty string.
        val title = webView?.title ?: mTitle ?: ""
        com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder(context)
                .addItem("发送给朋友", "session")
                .addItem("分享到朋友圈", "timeline")
                .setOnSheetItemClickListener { dialog, _, _, tag ->
                    dialog.dismiss()
                    // The item tag "session" selects a chat; any other tag selects Moments.
                    com.tencent.calvaza.wxapi.WXEntryActivity.shareWebPageToWX(context, tag == "session", title, null, url, "")
                }
                .build()
                .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after the base view is built because it dereferences webView with !!, so the web
        // view must already exist.
        initSchemeHandler()
        return view
    }

    private inner class BaseWebViewClient (handler: SchemeHandler, api: WRJsApi, needDispatchSafeAreaInset : Boolean)
        : WRWebViewClient(handler, api, needDispatchSafeAreaInset) {

        private var mLoadingFinished = false
        /**
         * Only resources whose URL starts with the app's resource host are intercepted; a null or
         * empty URL never is.
         */
        override fun needToInterceptResource(url: String): Boolean =
                !url.isNullOrEmpty() && url.startsWith("https://res.calvaza.qq.com")
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            WRLog.log(Log.INFO, TAG, "onPageStarted $url")
            // The page title is used only when the explorer was given no title; an explicit title
            // is never replaced.
            if (mTitle.isNullOrEmpty()) {
                updateTitle(view.title)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            WRLog.log(Log.INFO, TAG, "onPageFinished $url")
            mLoadingFinished = true
            mIsPageFinished = true
            if (mTitle.isNullOrEmpty()) {
                updateTitle(view.title)
            }
            // Each finished page reveals the container and hides the empty view that had been laid
            // over it.
            mWebViewContainer?.visibility = View.VISIBLE
            hideEmptyView()
            mWebViewContainer?.requestLayout()
        }

        /**
         * With blockOverrideUrl set and a non-blank start URL, a navigation reaches the base
         * client only if its URL contains "blockOverrideUrl=true"; returning true cancels it.
         * Because handleUrl appends that flag, "p?a=1" becomes
         * "p?a=1&channelId=<id>&blockOverrideUrl=true": that URL passes, while a plain link "q" is
         * swallowed.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (blockOverrideUrl && url != null && mUrl.isNotBlank()) {
                return if (url.contains("blockOverrideUrl=${blockOverrideUrl}"))
                    super.shouldOverrideUrlLoading(view, url)
                else true
            } else {
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    private class BaseSchemeHandler(context: Context) : SchemeHandler.DefaultHandler(context) {
        /**
         * Pops mBaseFragment's back stack when the URL came from a FakeScreen source, and always
         * returns false, so the URL is reported as not handled.
         */
        override fun handleFreeUrl(url: String, flag: Int, from: SchemeHandler.From): Boolean {
            if (from == SchemeHandler.From.FakeScreen) {
                mBaseFragment.popBackStack()
            }
            return false
        }
    }

    open inner class BaseWRJsApi(webView: WebView, handler: SchemeHandler) : WRJsApi(webView, handler) {
        /**
         * A page's JS request to close the browser pops this fragment.
         */
        override fun closeBrowser(params: String) {
            popBackStack()
        }
    }

    open fun initWRJsApi(handler: SchemeHandler): WRJsApi {
        // Subclasses override this to supply their own API; webView must already be built.
        return BaseWRJsApi(webView!!, handler)
    }

    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun onInitStatusBarMode() {
                // Status-bar text colour follows the flag parsed from the page URL.
                if (webViewUrlParamsParser.isStatusBarDarkMode)
                    QMUIStatusBarHelper.setStatusBarDarkMode(activity)
                else
                    QMUIStatusBarHelper.setStatusBarLightMode(activity)
            }

        }
    }

    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    protected open fun initWebView(webView: WRWebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        // Used as the charset for pages that do not declare one.
        settings.defaultTextEncodingName = "GBK"
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        settings.domStorageEnabled = true

        // 文字缩放比例固定为 100%
        settings.textZoom = 100
        // 移除系统注入的 searchBoxJavaBridge_ 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_")

        webView.setDownloadListener(object : DownloadListener {
            private fun doDownload(url: String) {
                val task = DownloadTaskManager.Builder()
                        .setUrl(url)
                        .setDownloadListener(DefaultNotificationDownloadListener(WRApplicationContext.sharedContext()))
                        .setCallBackScheduler(AndroidSchedulers.mainThread()).build()
                // build() may return null, and then no download starts.
                task?.start()
            }

            override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
                // Links outside the app's own host, over http or https, need confirmation; both
                // buttons close this page, and confirming starts the download first. Links on the
                // app's host download at once and the page stays open.
                if (!url.startsWith("http://calvaza.qq.com") && !url.startsWith("https://calvaza.qq.com")) {
                    QMUIDialog.MessageDialogBuilder(activity)
                            .setTitle(com.tencent.calvaza.eink.R.string.remind)
                            .setMessage("确认下载此文件？")
                            .addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ ->
                                popBackStack()
                                dialog.dismiss()
                            }
                            .addAction(com.tencent.calvaza.ui.R.string.sure) { dialog, _ ->
                                doDownload(url)
                                popBackStack()
                                dialog.dismiss()
                            }
                            .show()
                } else {
                    doDownload(url)
                }
            }
        })

        webView.webChromeClient = webViewChromeClient
        webView.requestFocus(View.FOCUS_DOWN)
        // builtInZoomControls keeps pinch zoom, while this hides the on-screen zoom buttons.
        setZoomControlGone(webView)
        // Loading begins here, inside view construction, with the URL normalised by handleUrl.
        reLoadUrl(webView, mUrl)
    }

    private fun initSchemeHandler() {
        if (mWRJsApi != null) {
            return
        }

        // The handler is shared by the JS API and the web-view client.
        val handler: SchemeHandler = BaseSchemeHandler(requireActivity())

        mWRJsApi = initWRJsApi(handler)
        mWRJsApi!!.setImpWXShareWatcher(true)
        JSApiHandler.installJsApi(webView, mWRJsApi!!.javaClass)

        // The safe-area flag is computed now, from the container and the already parsed URL flags.
        webView!!.setWebViewClient(BaseWebViewClient(handler, mWRJsApi!!, isNeedDispatchSafeAreaInset))
    }

    private val isNeedDispatchSafeAreaInset: Boolean
            get() = (mWebViewContainer != null
                    && webViewUrlParamsParser.needScrollChangeTopBarBg)


    fun jump(fragment: CalvaZaFragment) {
        // The scheme handler sees mUrl as last stored: the constructor value if no view has been
        // built, otherwise the normalised URL. If it handles the URL, this fragment is not opened.
        if (!BaseSchemeHandler(fragment.requireActivity()).handleScheme(mUrl)) {
            fragment.startFragment(this)
        }
    }

    override fun onBackPressed() {
        // Web history is used only while the empty view is hidden; otherwise back goes to the
        // default fragment handling.
        val canGoBack = webView?.canGoBack() == true
        if (canGoBack && !mEmptyView.isShowing) {
            if (!mEmptyView.isShowing || isLoading()) {
                webView?.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun handleUrl(srcUrl: String) {
        var url = if (isDecodeUrl) try {
            // If UTF-8 is reported unsupported, the raw URL is kept.
            URLDecoder.decode(srcUrl, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            srcUrl
        } else srcUrl

        webViewUrlParamsParser.parse(url)
        // Checked against the parsed query parameters, so a parameter already present is never
        // appended a second time.
        if (!webViewUrlParamsParser.urlQueryParams.containsKey("channelId")) {
            val queryStringBuild = StringBuilder()
            if (!url.contains('?')) {
                queryStringBuild.append("?")
            } else if (!url.endsWith('&')) {
                queryStringBuild.append("&")
            }
            queryStringBuild.append("channelId=" + ChannelConfig.getChannelId())
            url += queryStringBuild.toString()
        }
        if (!webViewUrlParamsParser.urlQueryParams.containsKey("blockOverrideUrl")) {
            val queryStringBuild = StringBuilder()
            if (!url.contains('?')) {
                queryStringBuild.append("?")
            } else if (!url.endsWith('&')) {
                queryStringBuild.append("&")
            }
            queryStringBuild.append("blockOverrideUrl=${blockOverrideUrl}")
            url += queryStringBuild.toString()
        }

        // The normalised URL replaces mUrl, so reload() and sharing use it, and a later handleUrl
        // finds both parameters already present.
        mUrl = url
        try {
            // Only an exact host match counts; subdomains do not.
            mIsInternalHost = URL(mUrl).host == "calvaza.qq.com"
        } catch (e: Exception) {
            mIsInternalHost = false
            WRLog.log(Log.ERROR, TAG, "handleJSRequest error:  url=$mUrl", e)
        }
    }

    private fun updateTitle(newTitle: String?) {
        // A null or empty title is ignored and the previous one stays; topbar must already be
        // initialised.
        if (!newTitle.isNullOrEmpty()) {
            mTitle = newTitle
            topbar.setTitle(mTitle)
        }
    }

    /**
     * The top bar is pinned to the top and the bottom bar to the bottom. The web container and the
     * empty view share the slot between them, with height 0, constrainedHeight and vertical bias 0
     * so they fill the gap from the top.
     */
    override fun onCreateView(): View {
        val baseView = _QMUIConstraintLayout(context).apply {
            // The id is generated before the bottom bar exists so the views above it can be
            // constrained to it.
            val topMenuId = QMUIViewHelper.generateViewId()
            topbar = ankoView({ TopBarLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
            }.lparams(width = matchParent, height = wrapContent) {
                topToTop = constraintParentId
            }
            // Configured, and so already loading, before it is put into the container.
            webView = WRWebView(context).apply {
                initWebView(this)
                if (ModuleContext.isEinkLauncher) {
                    // Consuming long clicks keeps the web view from acting on them on this
                    // launcher.
                    setOnLongClickListener { true }
                }
            }
            val webViewContainer = QMUIWebViewContainer(context).lparams(width = matchParent, height = 0) {
                verticalBias = 0.0f
                topToBottom = topbar.id
                bottomToTop = topMenuId
                constrainedHeight = true
            }
            mWebViewContainer = webViewContainer
            webViewContainer.addWebView(webView!!, false)
            mWebViewContainer?.setPadding(dip(20), 0, dip(20), 0)
            addView(mWebViewContainer)
            mEmptyView.lparams(width = matchParent, height = 0) {
                verticalBias = 0.0f
                topToBottom = topbar.id
                bottomToTop = topMenuId
                constrainedHeight = true
            }
            // Added after the container, so it is drawn over the same area until onPageFinished
            // hides it.
            addView(mEmptyView)
            ankoView({ BottomBar(it) }, 0) {
                id = topMenuId
                addButton(BottomBarButton.generateBackButton(context) {
                    popBackStack()
                }, BottomBar.BottomBarButtonPosition.Left)
                // Paging buttons scroll this web view.
                addPagingButtonToScrollView(webView!!)
            }.lparams(width = matchParent, height = wrapContent) {
                bottomToBottom = constraintParentId
            }
        }
        // Subclass hook, run before title, safe-area and loading setup.
        initBaseViewDecoration(baseView)
        updateTitle(mTitle)
        urlParamsLogic()
        // The loading view stays until onPageFinished hides it.
        showLoading()
        if (webView != null) {
            // Ties the top bar's shadow to the web view's scrolling.
            TopBarShadowHelper.init(topbar, webView!!)
        }
        return baseView
    }

    /**
     * Subclasses add their own views (bars, wrappers) to the base view here, once the top bar, web
     * view and bottom bar are in it and before the page starts loading.
     */
    open fun initBaseViewDecoration(baseView: ViewGroup) {
    }

    private fun urlParamsLogic() {
        // When the URL asks for a scroll-driven top bar background, the container drops its top
        // margin and system-window fitting and dispatches safe-area insets itself.
        if (isNeedDispatchSafeAreaInset) {
            mWebViewContainer?.run {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
                fitsSystemWindows = false
                requestLayout()
                needDispatchSafeAreaInset = true
            }
        }
    }

    /**
     * Created on first use, including by the emptyView property and onBackPressed.
     */
    private val mEmptyView: EmptyView by lazy {
        EmptyView(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // Detached from its parent before being destroyed.
            if (webView!!.parent != null) {
                (webView!!.parent as ViewGroup).removeView(webView)
            }
            webView!!.destroy()
        }
        // Cleared so showConfiguredSharePopup and onBackPressed no longer reach the destroyed
        // view.
        webView = null
    }

    fun reLoadUrl(webView: WRWebView, url: String) {
        handleUrl(url)
        val additionalHttpHeaders = HashMap<String, String>()
        // The channel id is sent on every load, both as a header and as a query parameter.
        additionalHttpHeaders["channelId"] = ChannelConfig.getChannelId().toString()
        // Account headers are sent only for scheme-launched pages on the internal host.
        if (fromScheme && mIsInternalHost) {
            val user = AccountManager.getInstance().currentLoginAccount
            var name: String
            try {
                // The display name is URL-encoded for the header; the unencoded name is the
                // fallback.
                name = URLEncoder.encode(ServiceHolder.userHelper.getUserNameShowForMySelf(user), "utf-8")
            } catch (e: UnsupportedEncodingException) {
                name = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
            }
            // With no logged-in account, vid and skey are sent as empty strings.
            additionalHttpHeaders["vid"] = user?.vid ?: ""
            additionalHttpHeaders["skey"] = user?.accessToken ?: ""
            additionalHttpHeaders["name"] = name

        }
        webView.loadUrl(mUrl, additionalHttpHeaders)
    }

    override fun reload() {
        // Reloads go through handleUrl and the headers again, not just WebView.reload.
        reLoadUrl(webView!!, mUrl)
    }

    private val webViewChromeClient: WebChromeClient by lazy {
        BaseWebViewChromeClient()
    }

    protected inner class BaseWebViewChromeClient : WRWebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
        }

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            // Reports the custom view as hidden right away, so full-screen custom views are never
            // shown.
            callback.onCustomViewHidden()
        }
    }

    companion object {

        private const val TAG = "WebViewExplorer"

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @JvmStatic
        fun setZoomControlGone(webView: WebView) {
            // Returns early when the device brand contains the checked string, leaving the zoom
            // settings as they are.
            if (Build.BRAND.contains("vivo"))
                return
            webView.settings.displayZoomControls = false
            try {
                // Puts in place of WebView's private zoom controller one whose controls are GONE.
                // If the field is missing or access fails, only a stack trace is printed.
                val field = WebView::class.java.getDeclaredField("mZoomButtonsController")
                field.isAccessible = true
                val zoomButtonsController = ZoomButtonsController(webView)
                zoomButtonsController.zoomControls.visibility = View.GONE
                try {
                    field.set(webView, zoomButtonsController)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()

            }
        }
    }
}
