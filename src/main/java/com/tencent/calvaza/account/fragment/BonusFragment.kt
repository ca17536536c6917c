/*
 * Builds a debug screen as a scrollable grouped list, where each section either shows build,
 * device and account info or runs an action that changes runtime state: feature switches, tokens,
 * settings, screen timeout, crash and ANR tests, web pages and schemes. onCreateView inflates the
 * layout, binds the views, then calls the init methods in turn; each one adds one titled section
 * to the shared group list. Click handlers call singletons directly and update the screen through
 * toasts, dialogs, fragments or their own row's detail text. The ADB and service endpoint rows are
 * kept as fields because their handlers rewrite their own detail text after a change.
 */
package com.tencent.calvaza.account.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.FlavorTest
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.AppSettingManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.feature.network.ServiceEndPoint
import com.tencent.calvaza.feedback.model.FeedbackUtils
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.rfix.RFixManager
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.WRSpecInputDialogBuilder
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.upgrader.app.AppVersionUpgrader
import com.tencent.calvaza.util.DevRuntimeException
import java.util.concurrent.TimeUnit
import moai.feature.Features
import moai.feature.Groups
import rx.Observable

/**
 * Also implements GetCurrentUserAction, which supplies the currentUserVid shown in the info
 * section.
 */
class BonusFragment : CalvaZaFragment(), GetCurrentUserAction {
    /**
     * Inflated once with no parent on first access; onCreateView returns this same view group.
     */
    private val mBaseView: ViewGroup by lazy {
        LayoutInflater.from(activity).inflate(R.layout.bonus_fragment, null) as ViewGroup
    }

    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)
    private val mGroupListView: QMUIGroupListView by bindView(R.id.bonus_function_listview)
    /*
     * item view
     */
    private val mServiceEndPointItemView: QMUICommonListItemView by lazy {
        initServiceEndPointItemView(mGroupListView)
    }
    /**
     * The detail text reads the ADB flag once, when the row is created; the toggle in initFeature
     * refreshes it later.
     */
    private val mADBItemView: QMUICommonListItemView by lazy {
        mGroupListView.createItemView("ADB").apply {
            detailText = if (SFB.getSystemHelper().isADBEnable) {
                "ADB已开启"
            } else {
                "ADB已关闭"
            }
        }
    }
    private val mAllFeatureItemView: QMUICommonListItemView by lazy {
        mGroupListView.createItemView("全部 Feature（可搜索）")
    }

    protected override fun onCreateView(): View {
        // Binding runs first, before any init method below reads mTopBar, mBottomBar or
        // mGroupListView; unBind in onDestroy pairs with it.
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        val scroller = mBaseView.findViewById<QMUIObservableScrollView>(R.id.scroller)
        TopBarShadowHelper.init(mTopBar, scroller)
        // Each init method adds its section in turn, so this call order sets the order of the
        // sections on screen.
        initInfo(mGroupListView)
        initFeature(mGroupListView)
        initDebugButton(mGroupListView)
        initPatchTest(mGroupListView)
        initTokenBonus(mGroupListView)
        initRDM(mGroupListView)
        initH5Test(mGroupListView)
        initFileUpload(mGroupListView)
        initUIConfig(mGroupListView)
        initTest(mGroupListView)

        mBottomBar.setButtons(
                listOf(BottomBarButton.generateBackButton(context) {
                    popBackStack()
                }),
                BottomBar.BottomBarButtonPosition.Left)
        // The paging buttons scroll the same scroller the top bar shadow follows, so the bottom
        // bar can page through the whole list.
        mBottomBar.addPagingButtonToScrollView(scroller)
        return mBaseView
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    private fun initTopBar() {
        mTopBar.setTitle(resources.getString(R.string.setting_about_more_bonus))
    }

    private fun initInfo(listView: QMUIGroupListView) {
        val section = QMUIGroupListView.newSection(requireActivity()).setTitle("基础信息")

        // These rows use mGroupListView rather than the listView parameter; in this class both are
        // the same view, because onCreateView passes mGroupListView.
        val systemVersionItemView = mGroupListView.createItemView("系统版本")
        systemVersionItemView.setDetailText("Android ${android.os.Build.VERSION.RELEASE} / ${SFB.getSystemHelper().getCurrentSystemVersion()}")
        // Empty click handler: the row only displays its detail text.
        section.addItemView(systemVersionItemView) {

        }

        val appNameItemView = mGroupListView.createItemView("读书版本")
        // The detail text joins the version name, the version code and the channel id as
        // "name.code:channel".
        appNameItemView.setDetailText("${AppConfig.getAppVersion()}.${AppConfig.appVersionCode}:${ChannelConfig.getChannelId()}")
        section.addItemView(appNameItemView) {

        }

        val firmwareVersionItemView = mGroupListView.createItemView("固件版本")
        firmwareVersionItemView.setDetailText("${SFB.getSystemHelper().getCurrentSystemVersion()}")
        section.addItemView(firmwareVersionItemView) {

        }
        val userVidItem = mGroupListView.createItemView("vid")
        userVidItem.setDetailText(currentUserVid)
        section.addItemView(userVidItem) {

        }
        val flavorItem = mGroupListView.createItemView("APP渠道")
        // The detail text is the fixed literal "eink-none", and tapping the row toasts what
        // FlavorTest.echo returns.
        flavorItem.setDetailText("eink-none")
        section.addItemView(flavorItem) {
            Toasts.s(FlavorTest.echo())
        }

        val systemFeedbackItem = mGroupListView.createItemView("原生系统反馈")
        section.addItemView(systemFeedbackItem) {
            // The builder's callback gives the input field a fixed id, so the commit action and
            // the text watcher below can both find it by that id.
            val dialogBuilder = WRSpecInputDialogBuilder(context) { input ->
                input.id = com.tencent.calvaza.qr.R.id.scheme_test_id
            }
            dialogBuilder.setTitle("原生系统反馈")
            dialogBuilder.addAction(com.tencent.calvaza.account.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }

            // Reads the text from the dialog by id when tapped and passes it to sendFeedback
            // untrimmed.
            val commitAction = QMUIDialogAction(context, com.tencent.calvaza.account.R.string.sure) { dialog1, _ ->
                dialog1.dismiss()
                val name = dialog1.findViewById<EditText>(com.tencent.calvaza.qr.R.id.scheme_test_id)
                SFB.getSystemHelper().sendFeedback(name.text.toString())
            }
            dialogBuilder.addAction(commitAction)

            // The dialog must be created before findViewById, because the input field exists only
            // after create().
            val dialog = dialogBuilder.create()
            val name = dialog.findViewById<EditText>(com.tencent.calvaza.qr.R.id.scheme_test_id)
            // Commit starts disabled and the watcher enables it only for non-blank text. For
            // example, "   " trims to empty and keeps it disabled, while " a " enables it.
            commitAction.isEnabled = false
            name.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    commitAction.isEnabled = s != null && s.toString().trim().isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            });
            dialog.showForEPaper()
        }
        section.addTo(listView)
    }

    private fun initServiceEndPointItemView(listView: QMUIGroupListView): QMUICommonListItemView {
        // The row title is the feature's alias, and the detail text is the current ServiceEndPoint
        // value.
        return listView.createItemView(Features.wrapper(ServiceEndPoint::class.java).alias()).apply {
            detailText = Features.of(ServiceEndPoint::class.java).toString()
        }
    }

    private fun initDebugButton(listView: QMUIGroupListView) {
        QMUIGroupListView.newSection(activity)
                .setTitle("调试工具")
                .addItemView(listView.createItemView("保持常亮")) {
                    // Int.MAX_VALUE (2147483647) is widened to Long and passed as the timeout.
                    SFB.getSystemHelper().setScreenOffTimeout(Int.MAX_VALUE.toLong())
                }
                .addItemView(listView.createItemView("5分钟息屏")) {
                    // 5*60*1000L evaluates to 300000.
                    SFB.getSystemHelper().setScreenOffTimeout(5*60*1000L)
                }
                .addItemView(listView.createItemView("清除APP数据")) {
                    // Any exception from clearing data and exiting is swallowed, so a failure
                    // leaves the page as it was, with no message.
                    try {
                        AppVersionUpgrader.clearAllDataAndExitApp()
                    } catch (e: Exception) {
                        //ignore
                    }
                }
                .addItemView(listView.createItemView("设置隐私更新")) {
                    AccountSettingManager.getInstance().userPrivacyUpdate = true
                }
                .addItemView(listView.createItemView("清除Setting数据")) {
                    AppSettingManager.getInstance().clearAllSetting()
                }
                .addItemView(listView.createItemView("跳转系统设置")) {
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                .addItemView(listView.createItemView("刷新公众号样式文件")) {
                    // Passing true re-runs Resource initialisation; the endpoint switch in
                    // initFeature makes the same call after storing a new endpoint.
                    Resource.getInstance().init(true)
                    Toasts.s("刷新成功")
                }.addTo(listView)


    }

    private fun initFeature(listView: QMUIGroupListView) {
        // One row is added per Groups value, after the three fixed rows, in the order values()
        // returns them.
        val groups = Groups.values()

        val section = QMUIGroupListView.newSection(requireActivity()).setTitle("Feature")

        section.addItemView(mServiceEndPointItemView) {
            val wrapper = Features.wrapper(ServiceEndPoint::class.java)
            // Takes the value after the current one from the wrapper and stores it, so each tap
            // cycles to the next endpoint. Resource is re-initialised against it, and the row's
            // detail text then shows the new value.
            val next = wrapper.next()
            wrapper.storeInstance(next)
            Resource.getInstance().init(true)
            mServiceEndPointItemView.detailText = next.toString()
        }
        section.addItemView(mADBItemView) { _ ->
            SFB.getSystemHelper().isADBEnable = !SFB.getSystemHelper().isADBEnable
            mADBItemView.postDelayed(Runnable {
                mADBItemView.detailText = if (SFB.getSystemHelper().isADBEnable) {
                    "ADB已开启"
                } else {
                    "ADB已关闭"
                }
            }, 500L)

        }
        section.addItemView(mAllFeatureItemView) { _ ->
            startFragment(BonusAllFeatureFragment())
        }
        groups.forEach {
            val itemView = listView.createItemView(it.description()).apply {
                // The detail text is the group's feature count followed by "个", for example "3个"
                // for a group of three features.
                detailText = "${Features.groupFeatures(it).size}个"
            }
            section.addItemView(itemView) { _ ->
                startFragment(BonusFeatureFragment(it))
            }
        }
        section.addTo(listView)
    }

    private fun initTokenBonus(listView: QMUIGroupListView) {
        val expireAccessTokenItem = listView.createItemView("过期AccessToken")
        val expireRefreshTokenAndAccessTokenItem = listView.createItemView("过期AccessToken和RefreshToken")
        QMUIGroupListView.newSection(activity)
                .setTitle("登录")
                .addItemView(expireAccessTokenItem) {
                    // The timer fires 10000 ms later, while the toast below shows at once. The
                    // subscription is not kept, so leaving the page does not cancel it.
                    Observable.timer(10000L, TimeUnit.MILLISECONDS).subscribe({
                        AccountManager.getInstance().invalidAccessToken()
                    })
                    Toasts.s("AccessToken 10s后过期")
                }
                .addItemView(expireRefreshTokenAndAccessTokenItem) {
                    // Same as the row above, but it invalidates both the refresh token and the
                    // access token when the timer fires.
                    Observable.timer(10000L, TimeUnit.MILLISECONDS).subscribe({
                        AccountManager.getInstance().invalidRefreshTokenAndAccessToken()
                    })
                    Toasts.s("AccessToken和RefreshToken 10s后过期")
                }.addTo(listView)
    }

    private fun initH5Test(listView: QMUIGroupListView) {
        val freeGoItem = listView.createItemView("Free Go")
        val jsapiScheme = listView.createItemView("JsApi/scheme测试页面(需要FreeGo切DEV)")
        val scheme = listView.createItemView("scheme 测试")
        QMUIGroupListView.newSection(activity)
                .setTitle("Free Go")
                .addItemView(freeGoItem) {
                    // Opens the page in a new CalvaZaFragmentActivity as a web view titled "测试",
                    // with the flag argument set to true.
                    startActivity(CalvaZaFragmentActivity.createIntentForWebView(activity,
                            "https://reader.example/freego",
                            "测试",
                            true))

                }
                .addItemView(jsapiScheme) {
                    // Opens the JsApi/scheme test page inside this activity as a WebViewExplorer
                    // fragment.
                    startFragment(WebViewExplorer(
                            "https://reader.example/wrpage/static/api_test.html",
                            "JsApi/scheme测试页面"
                    ))
                }
                .addItemView(scheme) {
                    showSchemeTestDialog()
                }
                .addTo(listView)
    }

    private fun initFileUpload(listView: QMUIGroupListView) {
        val uploadCalvaZaDBFileItem = listView.createItemView("上报WeRead DB文件")
        val uploadMonitorLogsFileItem = listView.createItemView("上报卡顿监控文件")
        QMUIGroupListView.newSection(activity)
                .setTitle("文件上报")
                .addItemView(uploadCalvaZaDBFileItem) {
                    // Uploads only when an account is logged in; with no current account the tap
                    // does nothing and shows no message.
                    AccountManager.getInstance().currentLoginAccount?.let {
                        // The last argument to uploadLocalDB is the fixed value 1.
                        FeedbackUtils.uploadLocalDB(it.accessToken, it.vid, 1)
                    }
                }.addItemView(uploadMonitorLogsFileItem) {
                    AccountManager.getInstance().currentLoginAccount?.let {
                        FeedbackUtils.uploadMonitorLog(it.accessToken, it.vid)
                    }
                }.addTo(listView)
    }

    private fun initUIConfig(listView: QMUIGroupListView) {
        val componentsItem = listView.createItemView("组件列表")
        val openUrlItem = listView.createItemView("打开网址")
        QMUIGroupListView.newSection(activity)
            .setTitle("UI测试")
            .addItemView(componentsItem) {
                startFragment(WRUIListFragment())
            }
            .addItemView(openUrlItem) {

                // The typed text is passed to WebViewExplorer unchanged. Unlike the scheme and
                // feedback dialogs, the confirm action is never disabled, so empty text is passed
                // too.
                val builder = QMUIDialog.EditTextDialogBuilder(context)
                builder.setPlaceholder("请输入网址")
                    .addAction(com.tencent.calvaza.qr.R.string.confirm) { dialog, _ ->
                        dialog.dismiss()
                        val text = builder.editText.text.toString()
                        startFragment(WebViewExplorer(text, null))
                    }
                    .show()

            }.addTo(listView)
    }

    private fun initPatchTest(listView: QMUIGroupListView) {
        val patchItem = listView.createItemView("RFix测试")
        QMUIGroupListView.newSection(activity)
                .setTitle("RFix测试")
                .setShowSeparator(false)
                .addItemView(patchItem) {
                    patch()
                }.addTo(listView)
    }

    private fun patch() {
        RFixManager.gotoRFixManager()
    }

    private fun initRDM(listView: QMUIGroupListView) {
        val crashItem = listView.createItemView("RDM Crash测试")
        val crashItem1 = listView.createItemView("RDM Crash测试 延后10s")
        val anrItem1 = listView.createItemView("RDM ANR上报测试")
        QMUIGroupListView.newSection(activity)
                .setTitle("RDM")
                .addItemView(crashItem) {
                    // Throws straight out of the click handler, so the exception ends the app from
                    // the thread that handles the tap.
                    throw DevRuntimeException("rdm_crash_upload_test")
                }
                .addItemView(crashItem1) {
                    // The exception is thrown inside the timer's subscriber 10 seconds after the
                    // tap, off the click handler.
                    Observable.timer(10, TimeUnit.SECONDS).subscribe({
                        throw DevRuntimeException("rdm_crash_upload_test")
                    })
                }
                .addItemView(anrItem1) {
                    // Loops forever on the thread that handles the tap, so the app stops
                    // responding until it is killed.
                    while (true) {
                        //do nothing
                    }
                }.addTo(listView)
    }

    private fun initTest(listView: QMUIGroupListView) {
        QMUIGroupListView.newSection(activity)
            .setTitle("临时测试")
            .addItemView(listView.createItemView("打开微信朋友圈公告及红点(查看一次后会消失)")) {
                // Sets the flag and confirms with a toast; what the announcement shows is decided
                // where the flag is read.
                AccountSettingManager.getInstance().needShowWeChatFollowAnnouncement = true
                Toasts.s("已开启公告，可查看一次")
            }
            .addItemView(listView.createItemView("背光调节测试")) {
                startFragment(BackLightDebugFragment())
            }
            .addTo(listView)
    }

    private fun showSchemeTestDialog() {
        // Same dialog setup as the feedback dialog in initInfo: the fixed input id, a cancel
        // action, and a commit action that stays disabled while the trimmed input is empty.
        val dialogBuilder = WRSpecInputDialogBuilder(context) { input ->
            input.id = com.tencent.calvaza.qr.R.id.scheme_test_id
        }
        dialogBuilder.setTitle("scheme 测试")
        dialogBuilder.addAction(com.tencent.calvaza.account.R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }

        val commitAction = QMUIDialogAction(context, com.tencent.calvaza.account.R.string.sure) { dialog1, _ ->
            dialog1.dismiss()
            val name = dialog1.findViewById<EditText>(com.tencent.calvaza.qr.R.id.scheme_test_id)
            SchemeHandler.DefaultHandler(context).handleScheme("calvaza://${name.text}")
        }
        dialogBuilder.addAction(commitAction)

        // create() must run before findViewById, because the input field exists only after the
        // dialog is built.
        val dialog = dialogBuilder.create()
        val name = dialog.findViewById<EditText>(com.tencent.calvaza.qr.R.id.scheme_test_id)
        commitAction.isEnabled = false
        name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                commitAction.isEnabled = s != null && s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        dialog.showForEPaper()
    }

    companion object {
        /**
         * Used as the label of every clip that setClipBoardText creates.
         */
        private val TAG = "BonusFragment"

        /**
         * Puts the text on the system clipboard as plain text (the debug ids this page and the
         * settings page show). A null text copies an empty one.
         */
        fun setClipBoardText(context: Context, text: String?) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Replaces the current primary clip. With a null text the clip holds "".
            clipboard.setPrimaryClip(ClipData.newPlainText(TAG, text ?: ""))
        }
    }

}
