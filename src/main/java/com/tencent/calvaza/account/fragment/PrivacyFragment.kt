/*
 * Builds the privacy settings page as two groups. The first holds the add-to-shelf-secret switch.
 * The second holds the follow-visibility switch, the stranger-chat switch and a blacklist entry.
 * Each switch starts from the value held by AccountSettingManager. On a toggle, it writes the new
 * value there first and then sends an AccountSets carrying only that field to updateConfig. The
 * top bar gets the privacy title and a back button that pops this fragment.
 */
package com.tencent.calvaza.account.fragment

import android.view.View

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.account.model.AccountSets
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.user.blacklist.fragment.BlacklistFragment
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class PrivacyFragment(theme: Int): BaseSettingFragment(theme) {
    override fun onCreateDetail(baseView: View) {
        createItemView(R.string.setting_line_add_to_shelf_secret).apply {
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
            // The checked state is set before the listener is attached, so restoring the stored
            // value does not fire a change and resend the config.
            switch.isChecked = AccountSettingManager.getInstance().addToShelfSecret
            switch.setOnCheckedChangeListener { _, isChecked ->
                AccountSettingManager.getInstance().addToShelfSecret = isChecked
                // A fresh AccountSets is built for each toggle, so only this one field is set on
                // the object handed to updateConfig.
                AccountSets.create().run {
                    addToShelfSecret = isChecked
                    updateConfig(this)
                }
            }
        }.let {
            QMUIGroupListView.a(activity).run {
                a(false)
                a(it, null)
                a(mGroupListView)
            }
        }
        val followVisible = this@PrivacyFragment.resources.getString(R.string.setting_line_follow_visible)
        val followVisibleDesc = this@PrivacyFragment.resources.getString(R.string.setting_line_follow_visible_description)
        // Unlike the items built from a single resource id, this one takes its title, its
        // description and its switch accessory in one call.
        createItemView(null, followVisible, followVisibleDesc, 0, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH).apply {
            tag = 3
            switch.isChecked = AccountSettingManager.getInstance().disableShowToStranger
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                AccountSettingManager.getInstance().disableShowToStranger = isChecked
                AccountSets.create().run {
                    disableShowToStranger = isChecked
                    updateConfig(this)
                }
            }
        }.let {item ->
            createItemView(R.string.setting_notification_stranger_chat).apply {
                accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
                switch.isChecked = AccountSettingManager.getInstance().disableStrangerChat
                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    AccountSettingManager.getInstance().disableStrangerChat = isChecked
                    // Turning the switch on and turning it off report different OsslogDefine
                    // events, both before the setting is sent to updateConfig.
                    if (isChecked) {
                        OsslogCollect.logReport(OsslogDefine.ShelfStatis.Private_Reading_Default_On)
                    } else {
                        OsslogCollect.logReport(OsslogDefine.ShelfStatis.Private_Reading_Default_Off)
                    }
                    AccountSets.create().run {
                        disableStrangerChat = isChecked
                        updateConfig(this)
                    }
                }
            }.let { privateChatItem ->
                QMUIGroupListView.a(activity).run {
                    a(item, null)
                    a(privateChatItem, null)
                    // This item has no switch; tapping it pushes a new BlacklistFragment onto the
                    // fragment stack.
                    a(createItemView(R.string.setting_blacklist), View.OnClickListener {
                        startFragment(BlacklistFragment())
                    })
                    a(mGroupListView)
                }
            }
        }
    }

    override fun initTopBar() {
        // The base top-bar setup runs first. The bar is then looked up in mBaseView by id to set
        // the title and the back button.
        super.initTopBar()
        mBaseView.findViewById<TopBar>(R.id.topbar).run {
            setTitle(this@PrivacyFragment.resources.getString(R.string.setting_privacy))
            addLeftBackImageButton().setOnClickListener { popBackStack() }
        }
    }
}
