/*
 * Builds the "me" tab as a scrolling vertical list: a user-info header followed by menu rows for
 * account, articles, reader purchase, settings and version update, each opening a fragment or
 * dialog when tapped. Balance and reading-time text come from UserInfoViewModel LiveData, observed
 * in onActivityCreated and refreshed in onResume and initDataSource. onCreateView must run before
 * onActivityCreated, onStart and onResume, because those touch the lateinit rows and scroller it
 * assigns. The last resume/pause time lives in the companion object, so every instance of this
 * fragment shares it.
 */
package com.tencent.calvaza.me.main.fragment

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.account.fragment.BonusFragment
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookshelf.view.BuyLauncherDialog
import com.tencent.calvaza.clean.AutoCleanTask
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.home.fragment.Test
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateFragment
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateHelper
import com.tencent.calvaza.me.eink.EinkSettingFragment
import com.tencent.calvaza.me.main.view.MeItemView
import com.tencent.calvaza.me.main.view.MeUpdateItemView
import com.tencent.calvaza.me.main.view.UserInfoView
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.officialarticle.fragment.MpFragment
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.scrollView

@Suppress("LocalVariableName", "PrivatePropertyName", "unused")
class MeFragment : CalvaZaFragment(), GetCurrentUserAction, HomeBottomBarListener {

    /**
     * Assigned only in onCreateView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userInfo: UserInfoView
    private lateinit var accountInfo: MeItemView
    private lateinit var mpInfo: MeItemView
    private lateinit var buyLauncherInfo: MeItemView
    private lateinit var settingInfo: MeItemView
    private lateinit var updateInfo: MeUpdateItemView

    /**
     * Default HomeBottomBarListener hooks do nothing, and getBottomBar yields null, until a host
     * assigns real lambdas.
     */
    override var getBottomBar: () -> BottomBar? = { null }
    override var togglePlayerToolBar: (Boolean) -> Unit = {}
    override var resetButtons: () -> Unit = {}

    /**
     * Runs the base appVersionUpdate, then refreshes the update row's "new" marker. It reads
     * updateInfo, so a call made before onCreateView would throw.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {
                super.appVersionUpdate()
                updateInfo.showNewIcon(AppVersionUpdateHelper.isNeedUpdate)
            }
        }
    }

    private lateinit var scroller: View

    /**
     * Reads and writes the companion field, so the value outlives a single fragment instance.
     */
    override var lastOnResumeOrPauseTime: Long
        get() = Companion.lastOnResumeOrPauseTime
        set(value) {
            Companion.lastOnResumeOrPauseTime = value
        }

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created lazily on first access.
     */
    private val userInfoViewModel: UserInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed; each
        // emission rebuilds the account row's info text.
        userInfoViewModel.accountInfoLiveData.observe(viewLifecycleOwner, Observer { accountInfoData ->
            accountInfo.renderInfoText {
                fun getText(): SpannableString {
                    // The balance is formatted to two decimals before being handed over with the
                    // "%s" template, e.g. 3.5 becomes "3.50".
                    val balance = accountInfoData.data1
                    val bonus = accountInfoData.data2
                    val status = accountInfoData.data3
                    // A blank bonus gives the balance-only template; a non-blank bonus with status
                    // > 0 also passes status; a non-blank bonus with status 0 or less omits it.
                    return if (bonus.isNotBlank()) {
                        if (status > 0) {
                            UIUtil.makeBigSizeSpannableString("书币 %s  |  $bonus", sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), "%.2f".format(balance), status)
                        } else {
                            UIUtil.makeBigSizeSpannableString("书币 %s  |  $bonus", sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), "%.2f".format(balance))
                        }
                    } else {
                        UIUtil.makeBigSizeSpannableString("书币 %s", sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), "%.2f".format(balance))
                    }
                }

                // Passes the "|" separators and the black_4 color to UIUtil.highlight.
                UIUtil.highlight(context, com.tencent.qbar.R.color.black_4, getText(), listOf("|"))
            }
        })

        // Forwards the total, e-ink total and current reading times to the header on each
        // emission.
        userInfoViewModel.readTimeLiveData.observe(viewLifecycleOwner, Observer { data ->
            userInfo.renderReadingTime(data.totalReadingTime, data.einkTotalReadingTime, data.currentReadingTime)
        })
    }

    @Suppress("LongMethod", "LongMethod", "LocalVariableName")
    override fun onCreateView(): View {
        // Reported each time the view is built.
        KVLog.EInkLauncher.Summary_Enter_Me.report()
        return _QMUIConstraintLayout(context).apply {
            val contentId: Int = QMUIViewHelper.generateViewId()

            // Kept for scrollTop and for attaching to the home bottom bar in onStart.
            scroller = scrollView {

                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    userInfo = ankoView({ UserInfoView(it) }, 0) {
                        render(currentUser)
                        // The long-press and click handlers are attached only when
                        // BonusHelper.canShowBonus() is true at build time.
                        if (BonusHelper.canShowBonus()) {
                            setOnLongClickListener {
                                startFragment(BonusFragment())
                                true
                            }
                            onClick {
                                Test.testFun(this@MeFragment)
                            }
                        }
                    }.lparams(matchParent, wrapContent)

                    accountInfo = ankoView({ MeItemView(it) }, 0) {
                        render(R.drawable.icon_me_account, "账户", { "" })
                        onClick {
                            // Launched for a result tagged with REQUEST_CODE_ACCOUNT (100).
                            startFragmentForResult(AccountFragment(), REQUEST_CODE_ACCOUNT)
                            KVLog.EInkLauncher.Me_Account_Touch.report()
                        }
                    }.lparams(matchParent, wrapContent)

                    mpInfo = ankoView({ MeItemView(it) }, 0) {
                        render(R.drawable.icon_me_article, "微信文章", { "微信文章收藏  |  微信浮窗文章" }, true)
                        onClick {
                            startFragment(MpFragment())
                        }
                    }.lparams(matchParent, wrapContent)
                    val mpDisplay = "微信文章收藏  |  微信浮窗文章"
                    // Renders the same info text again, this time through highlight so the "|"
                    // separator gets the black_4 color.
                    mpInfo.renderInfoText {
                        UIUtil.highlight(context, com.tencent.qbar.R.color.black_4, mpDisplay, listOf("|"))
                    }

                    buyLauncherInfo = ankoView({ MeItemView(it) }, 0) {
                        // Hidden when running as the e-ink launcher.
                        visibility = if (ModuleContext.isEinkLauncher()) View.GONE else View.VISIBLE

                        render(R.drawable.icon_me_reader, "微信读书阅读器", { "为微信读书量身定制的墨水屏" }, true)
                        onClick {
                            // Shows no dialog if the fragment has no activity.
                            activity?.apply {
                                BuyLauncherDialog(context)
                                        .show(supportFragmentManager, BuyLauncherDialog::class.simpleName)
                            }
                        }
                    }.lparams(matchParent, wrapContent)


                    settingInfo = ankoView({ MeItemView(it) }, 0) {
                        render(R.drawable.icon_me_preference, "设置", {
                            // The hint text differs between the e-ink launcher and other builds.
                            val text = if (ModuleContext.isEinkLauncher()) {
                                "无线局域网  |  点击左侧翻到下一页"
                            } else {
                                "点击左侧翻到下一页  |  关闭个性化推荐 等"
                            }
                            UIUtil.highlight(context, com.tencent.qbar.R.color.black_4, text, listOf("|"))
                        })

                        // Set once here; onResume sets it again so a change made elsewhere shows
                        // when returning.
                        showRedDot(AccountSettingManager.getInstance().userPrivacyUpdate)

                        onClick {
                            startFragment(EinkSettingFragment())
                            // Stores true under "isCloseNovelRecommendShowed" on every tap.
                            KVCommonStorage("isCloseNovelRecommendShowed").apply {
                                booleanValue = true
                                update()
                            }
                            KVLog.EInkLauncher.Me_Preference_Touch.report()
                        }
                    }.lparams(matchParent, wrapContent)

                    updateInfo = ankoView({ MeUpdateItemView(it) }, 0) {
                        render(R.drawable.icon_me_update, "版本更新", { "" })
                        onClick {
                            startFragment(AppVersionUpdateFragment())
                            KVLog.EInkLauncher.Me_System_Update_Touch.report()
                        }
                        // Initial state only; the injected appVersionUpdate refreshes it later.
                        showNewIcon(AppVersionUpdateHelper.isNeedUpdate)
                    }.lparams(matchParent, wrapContent)

                }

            }.lparams(matchParent, wrapContent) {
                // A zero bias and a constrained height keep the scroller pinned to the top and no
                // taller than its constraints allow.
                verticalBias = 0f
                constrainedHeight = true
                topToTop = constraintParentId
                bottomToTop = contentId
            }

        }
    }

    override fun onPause() {
        super.onPause()
        onPauseAction()
    }

    /**
     * Refreshes the red dot, the header and the server data on every return to the screen. It also
     * runs the book cleanup each time before onResumeAction.
     */
    override fun onResume() {
        super.onResume()
        settingInfo.showRedDot(AccountSettingManager.getInstance().userPrivacyUpdate)
        resetButtons()
        userInfo.render(currentUser)
        AutoCleanTask.cleanNoRecentBook(context)

        userInfoViewModel.refreshBalanceAndMemberInfo()
        userInfoViewModel.refreshReadTime()

        onResumeAction()
    }


    override fun onStart() {
        super.onStart()
        // Done on each start rather than once, and left-edge swipe is disabled while the screen is
        // visible.
        attachToHomeBottomBar(scroller)
        SFB.getSystemHelper().setSwipeFromLeftEnable(false)
    }

    /**
     * Issues the same two refreshes as onResume.
     */
    override fun initDataSource() {
        userInfoViewModel.refreshBalanceAndMemberInfo()
        userInfoViewModel.refreshReadTime()
    }

    override fun scrollTop() {
        // Jumps straight to the top without animation.
        scroller.scrollTo(0, 0)
    }

    companion object {

        private const val REQUEST_CODE_ACCOUNT = 100

        /**
         * Set when the class is first loaded, then overwritten through the lastOnResumeOrPauseTime
         * override.
         */
        private var lastOnResumeOrPauseTime = System.currentTimeMillis()
    }

    /**
     * Reports true to the base fragment's translucentFull check.
     */
    override fun translucentFull(): Boolean = true
}
