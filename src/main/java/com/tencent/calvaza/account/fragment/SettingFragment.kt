/*
 * Builds the reader's settings screen as a grouped list of reading switches, privacy and cache
 * entries, about links and, for non-guest accounts, a logout button. Each reading switch writes
 * its new value to AccountSettingManager and also sends a one-field AccountSets through
 * updateConfig, so the local and the synced setting change together. onCreateDetail builds the
 * sections once, while render refreshes the page-turn summary, the update red dot and the debug
 * section every time it runs. The debug section is added by BonusOn and removed by BonusOff, and
 * the companion flag isBonusRendered is shared by both so that each acts only once per state
 * change.
 */
package com.tencent.calvaza.account.fragment

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.j
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.account.model.AccountSets
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.Bonus
import com.tencent.calvaza.feature.FeatureVerticalPaging
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.push.rompush.RomPushHelper
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.upgrader.AppVersionUpdateHelper
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.watcher.ConfigChangeWatcher
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.android.schedulers.AndroidSchedulers

/**
 * Settings page that is also a ConfigChangeWatcher, so a config sync elsewhere re-runs the
 * debug-section rendering. The constructor argument is a view tag to scroll to; the default 0
 * means no scroll target.
 */
class SettingFragment(private val _shouldScrollToViewTag: Int = 0): BaseSettingFragment(_shouldScrollToViewTag), ConfigChangeWatcher, LevelDBTestAction {
    /**
     * Stays null unless FeatureVerticalPaging is on, and updateTurnType then does nothing, so
     * render is harmless without the feature.
     */
    private var mTurnTypeItemView: QMUICommonListItemView? = null

    /**
     * Lazy so that the same item instance is placed in the about section and is later updated by
     * renderAppVersionUpdateTips.
     */
    private val mAboutAppItem: QMUICommonListItemView by lazy {
        createItemView(R.string.setting_about_app)
    }

    /**
     * Resets the shared companion flag so a new fragment instance renders the debug section into
     * its own list again; the scroll flags are set only for a nonzero tag.
     */
    init {
        isBonusRendered = false
        if (mShouldScrollToViewTag != 0) {
            mShouldScrollToSetting = true
            mShouldScrollToViewTag = mShouldScrollToViewTag
        }
    }


    /**
     * Called from render, so the red dot follows the current AppVersionUpdateHelper answer each
     * time the page is rendered, not only when it is created.
     */
    private fun renderAppVersionUpdateTips() {
        mAboutAppItem.showNewTip(AppVersionUpdateHelper.canShowUpdateRedDot())
    }

    /**
     * About section: app info, a fixed web page shown in WebViewExplorer, and help and feedback.
     * The item title is reused as the opened page's title.
     */
    private fun sectionAbout() {
        val section = QMUIGroupListView.a(activity)
        section.a(mAboutAppItem, View.OnClickListener {
            val aboutFragment = AboutFragment()
            startFragment(aboutFragment)
        })
        section.a(createItemView(R.string.setting_about_follow_wechat), View.OnClickListener {
            val webViewExplorer = WebViewExplorer("https://reader.example/app/follow_wechat_mp.html", resources.getString(R.string.setting_about_follow_wechat))
            startFragment(webViewExplorer)
        })
        section.a(createItemView(R.string.setting_about_helper_and_feedback), View.OnClickListener {
            val title = getString(R.string.setting_about_helper_and_feedback)
            startFragment(HelperAndFeedbackFragment("https://reader.example/wrpage/app/help/list", title))
        })
        section.a(mGroupListView)
    }

    private fun sectionFriendReview() {
        val item = createItemView(R.string.setting_friends_new_review)
        item.setAccessoryType(2)
        val checkBox = item.switch
        checkBox.isChecked = AccountSettingManager.getInstance().noticeFriendNewReview
        item.switch.setOnCheckedChangeListener { _, boolean ->
            AccountSettingManager.getInstance().friendsNewReviewRemind = boolean
            val newConfig = AccountSets.create()
            newConfig.noticeFriendNewReview = boolean
            updateConfig(newConfig)
            if (boolean) {
                OsslogCollect.logSystemSetting(OsslogDefine.Setting.NOTICE_FRIEND_NEW_REVIEW_OPEN)
            } else {
                OsslogCollect.logSystemSetting(OsslogDefine.Setting.NOTICE_FRIEND_NEW_REVIEW_CLOSE)
            }
        }
        val section = QMUIGroupListView.a(activity)
        section.a(resources.getString(R.string.setting_friends_new_review_description))
        section.a(item, null)
        section.a(mGroupListView)

    }

    /**
     * Reading-options section. Every switch is first set from the stored value, and only then is
     * its listener attached, so the initial check does not write back or send a config update.
     */
    private fun sectionFunction() {
        val section = QMUIGroupListView.a(activity)
        val lockScreenItem = createItemView(R.string.setting_reading_noscreenlock)
        lockScreenItem.setAccessoryType(2)
        val checkBox = lockScreenItem.switch
        // The switch means "keep the screen on", the stored flag means "auto-lock", so both the
        // read and the write are negated. For example, turning the switch on stores
        // autolockWhenReading = false in both the manager and the sent config.
        checkBox.isChecked = !AccountSettingManager.getInstance().autolockWhenReading
        lockScreenItem.switch.setOnCheckedChangeListener { _, isChecked ->
            AccountSettingManager.getInstance().autolockWhenReading = !isChecked
            val newConfig = AccountSets.create()
            newConfig.autolockWhenReading = !isChecked
            updateConfig(newConfig)
        }
        section.a(false)
        section.a(lockScreenItem, null)

        val landHolderItem = createItemView(R.string.setting_reading_landscape)
        landHolderItem.setAccessoryType(2)
        val landHolderCheckBox = landHolderItem.switch
        landHolderCheckBox.isChecked = AccountSettingManager.getInstance().usePageLandscape
        landHolderItem.switch.setOnCheckedChangeListener { _, isChecked ->
            AccountSettingManager.getInstance().usePageLandscape = isChecked
            val newConfig = AccountSets.create()
            newConfig.usePageLandscape = isChecked
            updateConfig(newConfig)
        }
        section.a(landHolderItem, null)

        val hideOtherReviewsItem = createItemView(R.string.settting_hide_other_user_reviews)
        hideOtherReviewsItem.setAccessoryType(2)
        val hideOtherReviewsCheckBox = hideOtherReviewsItem.switch
        hideOtherReviewsCheckBox.isChecked = AccountSettingManager.getInstance().hideOtherReviewsWhenReading
        // The on or off event is logged before the value is stored and synced.
        hideOtherReviewsItem.switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                OsslogCollect.logSystemSetting(OsslogDefine.Setting.HIDE_OTHER_REVIEWS_OPEN)
            } else {
                OsslogCollect.logSystemSetting(OsslogDefine.Setting.HIDE_OTHER_REVIEWS_CLOSE)
            }
            AccountSettingManager.getInstance().hideOtherReviewsWhenReading = isChecked
            val newConfig = AccountSets.create()
            newConfig.hideOtherReviewsWhenReading = isChecked
            updateConfig(newConfig)
        }
        section.a(hideOtherReviewsItem, null)

        val volumePageTurnItem = createItemView(R.string.setting_reading_volume_pageturn)
        volumePageTurnItem.setAccessoryType(2)
        val volumePageTurnCheckBox = volumePageTurnItem.switch
        volumePageTurnCheckBox.isChecked = AccountSettingManager.getInstance().useVolumeButtonToFlipPage
        volumePageTurnItem.switch.setOnCheckedChangeListener { _, isChecked ->
            AccountSettingManager.getInstance().useVolumeButtonToFlipPage = isChecked
            val newConfig = AccountSets.create()
            newConfig.useVolumeButtonToFlipPage = isChecked
            updateConfig(newConfig)
        }
        section.a(volumePageTurnItem, null)

        // First-line indent is saved to two stores: the reader's own setting in
        // ReaderSQLiteStorage, which is read, changed and saved back, and the account setting that
        // is synced through updateConfig. The !! assumes the storage singleton already exists when
        // this page is built.
        val indentItem = mGroupListView.a(getString(R.string.setting_text_indent))
        indentItem.setAccessoryType(2)
        val checkBox3 = indentItem.switch
        checkBox3.isChecked = ReaderSQLiteStorage.sharedInstance()!!.setting.isIndentFirstLine
        indentItem.switch.setOnCheckedChangeListener { _, isChecked ->
            val readSetting = ReaderSQLiteStorage.sharedInstance()!!.setting
            readSetting.setIndentFirstLine(isChecked)
            ReaderSQLiteStorage.sharedInstance()!!.saveSetting(readSetting)

            AccountSettingManager.getInstance().indentFirstLine = isChecked
            val newConfig = AccountSets.create()
            newConfig.indentFirstLine = isChecked
            updateConfig(newConfig)
        }
        section.a(indentItem, null)

        // The page-turn entry exists only behind this feature flag; its summary text comes from
        // updateTurnType rather than from a switch.
        if (Features.get(FeatureVerticalPaging::class.java)) {
            mTurnTypeItemView = createItemView(R.string.setting_reading_pageturn_type)
            mTurnTypeItemView?.setAccessoryType(1)
            updateTurnType()
            section.a(mTurnTypeItemView!!, View.OnClickListener {
                // The "new" flag is cleared before opening TurnTypeFragment, so when render next
                // calls updateTurnType the red dot is gone.
                AccountSettingManager.getInstance().personalTurnPageTypeHasNew = false
                startFragment(TurnTypeFragment())
            })
        }

        section.a(mGroupListView)
    }

    /**
     * The logout control is a plain TextView styled from theme attributes to look like a list
     * item. It is added straight to mGroupListView after the sections, with the list-item height
     * and a top gap, and onCreateDetail calls this only for non-guest accounts.
     */
    private fun sectionLogout() {
        val nomalBtn = TextView(context)
        nomalBtn.setText(R.string.logout)
        nomalBtn.gravity = Gravity.CENTER
        nomalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, j.b(context, com.tencent.calvaza.account.R.attr.qmui_common_list_item_title_v_text_size).toFloat())
        nomalBtn.setTextColor(androidx.core.content.a.a(requireActivity(), com.tencent.calvaza.account.R.color.text_red))
        p.c(nomalBtn, com.tencent.calvaza.account.R.drawable.qmui_s_list_item_bg_2)
        nomalBtn.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                val builder = QMUIDialog.e_2(activity)
                builder.setTitle(R.string.logout_dialog_title)
                builder.a(R.string.logout_dialog_content)
                builder.addAction(com.tencent.calvaza.account.R.string.cancel, QMUIDialogAction.b_2 { dialog, _ -> dialog.dismiss() })
                // On confirm: close the dialog, show a tip dialog, start the logout and restart
                // the app on its emission, then cancel all notifications at once without waiting
                // for the logout to finish.
                builder.addAction(R.string.sure, QMUIDialogAction.b_2 { dialog, _ ->
                    dialog.dismiss()
                    WRLog.log(Log.DEBUG, TAG, "logout account in setting")

                    val builder = QMUITipDialog.Builder(activity)
                    builder.a(1)
                    builder.a("正在退出帐号")
                    builder.a().show()
                    LoginService.logout(false)
                            .doOnNext {
                                LoginService.startApp()
                            }
                            .subscribe()
                    (activity?.getSystemService(Context.NOTIFICATION_SERVICE)
                            as? NotificationManager)?.cancelAll()
                })
                builder.create().show()
                return false
            }
        })
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                j.b(context, com.tencent.calvaza.account.R.attr.qmui_list_item_height))
        // context!! assumes the fragment is attached while the view is built.
        params.topMargin = context!!.resources.getDimensionPixelSize(R.dimen.listview_gap)
        mGroupListView.addView(nomalBtn, params)
    }

    /**
     * Privacy and cache section. The privacy item carries tag 3, the value scrollToTheSettingView
     * looks up, and PrivacyFragment receives this page's constructor tag so it can act on it too.
     */
    private fun sectionPrivacy() {
        val section = QMUIGroupListView.a(activity)
        val privacyItem = createItemView(R.string.setting_privacy)
        privacyItem.tag = 3
        section.a(privacyItem, View.OnClickListener {
            startFragment(PrivacyFragment(_shouldScrollToViewTag))
        })
        section.a(createItemView(R.string.setting_clear_cache), View.OnClickListener {
            startFragment(CacheFragment())
            OsslogCollect.logClearCache(OsslogDefine.Cache.SETTING_CLICK_CACHE)
        })
        section.a(mGroupListView)
    }

    /**
     * Shows the vertical or horizontal label from isLayoutPageVertically and the red dot from
     * personalTurnPageTypeHasNew. Both values are read fresh on every call.
     */
    private fun updateTurnType() {
        mTurnTypeItemView?.let {
            if (AccountSettingManager.getInstance().isLayoutPageVertically()) {
                it.detailText = (getString(R.string.setting_reading_pageturn_animation_vertical))
            } else {
                it.detailText = (getString(R.string.setting_reading_pageturn_animation_horizontal))
            }
            it.showRedDot(AccountSettingManager.getInstance().personalTurnPageTypeHasNew)
        }
    }

    /**
     * Debug behaviour used while the Bonus feature is on: handleBonus switches the feature off,
     * and renderBonus appends the debug section.
     */
    class BonusOn : Bonus {
        override fun handleBonus(context: BaseFragment) {
            Toasts.s("关闭调试")
            Features.set(Bonus::class.java, false)
        }

        /**
         * Adds a section of account and device identifiers, with a copy-to-clipboard click on each
         * row and a link to BonusFragment. Every row is shown or hidden together according to
         * BonusHelper.canShowBonus. The early return on the shared flag stops repeated render or
         * config-change calls from appending duplicate sections.
         */
        override fun renderBonus(originalFragment: BaseFragment, mGroupListView: QMUIGroupListView) {
            if (isBonusRendered) return
            val item = mGroupListView.a(mGroupListView.resources.getString(R.string.setting_about_vid))
            val item2 = mGroupListView.a(mGroupListView.resources.getString(R.string.setting_about_openid))
            val item2_2 = mGroupListView.a("Push:")
            mGroupListView.a("xgPush:")
            val item3 = mGroupListView.a(mGroupListView.resources.getString(R.string.setting_about_deviceId))
            val item4 = mGroupListView.a(mGroupListView.resources.getString(R.string.setting_about_more_bonus))
            item4.setAccessoryType(1)
            val item5 = mGroupListView.a("RefreshToken:")

            item.text = ("VID:" + AccountManager.getInstance().currentLoginAccountVid)
            // currentLoginAccount!! assumes a logged-in account whenever the debug section is
            // rendered.
            item2.text = ("OPENID:" + AccountManager.getInstance().currentLoginAccount!!.openid)
            item3.text = ("DEVICEID:" + DeviceId.get(WRApplicationContext.sharedInstance()))
            item5.text = ("RefreshToken:" + AccountManager.getInstance().currentLoginAccount!!.refreshToken)

            // The ROM push row is shown only when the debug info is not null or empty; its text
            // then carries a "RomPush:" prefix.
            val romPushDebugInfo = RomPushHelper.getRomPushDebugInfo()
            if (!romPushDebugInfo.isNullOrEmpty()) {
                item2_2.text = ("RomPush:" + romPushDebugInfo)
                item2_2.visibility = View.VISIBLE
            } else {
                item2_2.visibility = View.GONE
            }
            val isShowBonus = BonusHelper.canShowBonus()
            if (isShowBonus) {
                item4.visibility = View.VISIBLE
                item.visibility = View.VISIBLE
                item2.visibility = View.VISIBLE
                item3.visibility = View.VISIBLE
                item5.visibility = View.VISIBLE
                item2_2.visibility = View.VISIBLE
            } else {
                item4.visibility = View.GONE
                item.visibility = View.GONE
                item2.visibility = View.GONE
                item3.visibility = View.GONE
                item5.visibility = View.GONE
                item2_2.visibility = View.GONE
            }
            val context = mGroupListView.context
            // The flag is set before the section is added, and BonusOff checks it to know there is
            // a section to remove.
            isBonusRendered = true
            // Each listener re-reads the current account values when clicked, except for the ROM
            // push info, which is the value captured when the section was rendered.
            val localSection = QMUIGroupListView.a(originalFragment.activity).let {
                it.a(item, View.OnClickListener {
                    BonusFragment.setClipBoardText(context, AccountManager.getInstance().currentLoginAccountVid)
                    Toasts.s("VID 已复制到剪贴板")
                }).a(item2, View.OnClickListener {
                    val openID = AccountManager.getInstance().currentLoginAccount!!.openid
                    BonusFragment.setClipBoardText(context, openID)
                    Toasts.s("OPENID 已复制到剪贴板")
                }).a(item3, View.OnClickListener {
                    BonusFragment.setClipBoardText(context, DeviceId.get(WRApplicationContext.sharedInstance()))
                    Toasts.s("DEVICEID 已复制到剪贴板")
                }).a(item5, View.OnClickListener {
                    val refreshToken = AccountManager.getInstance().currentLoginAccount!!.refreshToken
                    BonusFragment.setClipBoardText(context, refreshToken)
                    Toasts.s("RefreshToken 已复制到剪贴板")
                }).a(item4, View.OnClickListener {
                    originalFragment.startFragment(BonusFragment())
                }).a(item2_2, View.OnClickListener {
                    BonusFragment.setClipBoardText(context, romPushDebugInfo)
                    Toasts.s("厂商PushToken 已复制到剪贴板")
                })
            }
            localSection.a(mGroupListView)
        }

    }

    /**
     * Behaviour used while the Bonus feature is off: handleBonus turns it on and syncs config, and
     * renderBonus removes a debug section previously added by BonusOn.
     */
    class BonusOff : Bonus {
        override fun handleBonus(context: BaseFragment) {
            Features.set(Bonus::class.java, true)
            // The config sync runs on a background scheduler, and its result is observed on the
            // main thread because the toast and the watcher callbacks touch views. On success
            // every ConfigChangeWatcher is notified, which for this fragment re-runs renderBonus;
            // a failure is only logged.
            WRKotlinService.of(AccountService::class.java)
                    .syncConfig()
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Toasts.s("开启调试")
                        Watchers.of(ConfigChangeWatcher::class.java).onConfigChange()
                    }) {
                        WRLog.log(Log.DEBUG, "AboutFragment", "sync config fail:" + it) }
        }

        /**
         * Acts only if BonusOn rendered a section. The flag is cleared before the removal, so a
         * second call returns early instead of removing another child.
         */
        override fun renderBonus(fragment: BaseFragment, mGroupListView: QMUIGroupListView) {
            if (!isBonusRendered) return
            isBonusRendered = false

            // the debug section is the last one appended by BonusOn
            val view = mGroupListView.a(mGroupListView.a() - 1)
            view.b(mGroupListView)
        }

    }

    companion object {
        const val NOTIFICATION_TAG = 12
        private val TAG = SettingFragment::class.java.simpleName
        /**
         * Shared by every SettingFragment instance and by both Bonus classes: true means a debug
         * section is currently in a list.
         */
        private var isBonusRendered = false
    }

    /**
     * Sets the page title and makes the back button pop this fragment.
     */
    override fun initTopBar() {
        super.initTopBar()
        (mBaseView.findViewById<View>(R.id.topbar) as TopBar).run {
            setTitle(this@SettingFragment.resources.getString(R.string.user_setting))
            addLeftBackImageButton().setOnClickListener { popBackStack() }
        }

    }

    /**
     * Called through Watchers after a config sync; it delegates to whichever Bonus implementation
     * Features currently returns.
     */
    override fun onConfigChange() {
        Features.of(Bonus::class.java).renderBonus(this, mGroupListView)
    }

    /**
     * The call order fixes the on-screen order: reading options, privacy and cache, about, then
     * logout. The extra bottom padding keeps the last item clear of the list's edge.
     */
    override fun onCreateDetail(baseView: View) {
        mGroupListView.setPadding(
                mGroupListView.paddingLeft,
                mGroupListView.paddingTop,
                mGroupListView.paddingRight,
                resources.getDimensionPixelSize(R.dimen.personal_grouplistview_padding_vertical))

        sectionFunction()
        sectionPrivacy()
        sectionAbout()
        // currentLoginAccount!! assumes an account, guest or not, exists when the page is created.
        val isGuest = AccountManager.getInstance().currentLoginAccount!!.guestLogin
        if (!isGuest) {
            sectionLogout()
        }
    }

    /**
     * The page's own items are refreshed before super.render.
     */
    override fun render(mode: Int) {
        updateTurnType()
        renderAppVersionUpdateTips()
        Features.of(Bonus::class.java).renderBonus(this, mGroupListView)
        super.render(mode)
    }

    /**
     * Looks up the view whose tag equals the constructor tag; if none matches, nothing happens.
     * Otherwise it scrolls smoothly to that view's top, and 400 ms later, if the tag is 3 (the
     * privacy item), it opens PrivacyFragment with the same tag so that page can continue to its
     * own target.
     */
    override fun scrollToTheSettingView() {
        val settingView: View? = mGroupListView.findViewWithTag(mShouldScrollToViewTag)
        if (settingView != null) {
            mScrollView.smoothScrollTo(0, settingView.top)
            mScrollView.postDelayed({
                if (mShouldScrollToViewTag == 3) {
                    startFragment(PrivacyFragment(_shouldScrollToViewTag))
                }
            }, 400)
        }
    }
}
