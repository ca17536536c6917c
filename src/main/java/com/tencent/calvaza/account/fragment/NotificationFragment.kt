/*
 * Builds the notification settings page from five switch rows, each mirroring one account setting.
 * Each switch starts from the value held in AccountSettingManager. On toggle, it writes the new
 * value back there and sends an AccountSets builder through updateConfig with only that one field
 * assigned. Four of the rows also log the change. The push-accept row raises mPushAcceptEdit, so
 * onPause registers ROM push. The rows are added to mGroupListView in order, and the WeChat row
 * appears only when the WeChat user list is granted.
 */
package com.tencent.calvaza.account.fragment

import android.view.View
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.model.AccountSets
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.push.PushManager
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * 消息设置
 */
class NotificationFragment(originType: Int) : BaseSettingFragment(originType) {

    /**
     * Set by the push-accept switch and read in onPause. Nothing here clears it, so after one
     * toggle every later pause registers ROM push again.
     */
    var mPushAcceptEdit = false

    override fun initTopBar() {
        super.initTopBar()
        val topBar = mBaseView.findViewById<View>(R.id.topbar) as TopBar
        topBar.setTitle(resources.getString(R.string.setting_notification))
        topBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
    }

    override fun onCreateDetail(baseView: View) {
        // 推送通知
        val pushAcceptItem = createItemView(R.string.setting_notification_push_accept)
        pushAcceptItem.setAccessoryType(2)
        // This is the only row that writes no log entry. It stores the value, sends it, and flags
        // the edit for onPause.
        pushAcceptItem.getSwitch().isChecked = AccountSettingManager.instance.notifyPushAccept
        pushAcceptItem.getSwitch().setOnCheckedChangeListener { _, checked ->
            AccountSettingManager.instance.notifyPushAccept = checked
            val builder = AccountSets.create()
            builder.notifyPushAccept = checked
            updateConfig(builder)
            mPushAcceptEdit = true
        }

        // 新关注者
        val newFollowItemTitle = resources.getString(R.string.setting_notification_new_follow)
        val newFollowItemDescription = resources.getString(R.string.setting_notification_new_follow_description)
        val newFollowItem = createItemView(null, newFollowItemTitle, newFollowItemDescription, 0, 2)
        newFollowItem.getSwitch().isChecked = AccountSettingManager.instance.noticeNewFollower
        newFollowItem.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            OsslogCollect.logSystemSetting(if (isChecked) OsslogDefine.Setting.NOTICE_NEW_FOLLOWER_OPEN else OsslogDefine.Setting.NOTICE_NEW_FOLLOWER_CLOSE)
            AccountSettingManager.instance.noticeNewFollower = isChecked
            val builder = AccountSets.create()
            builder.noticeNewFollower = isChecked
            updateConfig(builder)
        }

        // 微信通知
        val newWeChatItemTitle = resources.getString(R.string.setting_notifiction_new_wechat)
        val newWeChatItemDescription = resources.getString(R.string.setting_notifiction_new_wechat_description)
        val newWeChatItem = createItemView(null, newWeChatItemTitle, newWeChatItemDescription, 0, 2)
        // This switch is inverted against its stored flag. Checked means disableWeChatNotify is
        // false, so turning it on stores and sends disableWeChatNotify = false.
        newWeChatItem.getSwitch().isChecked = !AccountSettingManager.instance.disableWeChatNotify
        newWeChatItem.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            OsslogCollect.logSystemSetting(if (isChecked) OsslogDefine.Setting.SETTING_OPEN_WECHATNOTIFY else OsslogDefine.Setting.SETTING_CLOSE_WECHATNOTIFY)
            // The local flag and the builder field both take !isChecked. They must stay inverted
            // together, or the saved and sent values disagree.
            AccountSettingManager.instance.disableWeChatNotify = !isChecked
            val builder = AccountSets.create()
            builder.disableWeChatNotify = !isChecked
            updateConfig(builder)
        }

        // 更新提醒
        val newBookItemTitle = resources.getString(R.string.setting_notification_new_book)
        val newBookItemDescription = resources.getString(R.string.setting_notification_new_book_description)
        val newBookItem = createItemView(null, newBookItemTitle, newBookItemDescription, 0, 2)
        newBookItem.tag = 2
        newBookItem.getSwitch().isChecked = AccountSettingManager.instance.noticeNewBook
        newBookItem.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            OsslogCollect.logSystemSetting(if (isChecked) OsslogDefine.Setting.NOTICE_NEW_BOOK_OPEN else OsslogDefine.Setting.NOTICE_NEW_BOOK_CLOSE)
            AccountSettingManager.instance.noticeNewBook = isChecked
            val builder = AccountSets.create()
            builder.noticeNewBook = isChecked
            updateConfig(builder)
        }

        // 限免书籍
        val limitFreeBookItemTitle = resources.getString(R.string.setting_time_limit_free_remind)
        val limitFreeBookItemDescription = resources.getString(R.string.setting_time_limit_free_remind_description)
        val limitFreeBookItem = createItemView(null, limitFreeBookItemTitle, limitFreeBookItemDescription, 0, 2)
        limitFreeBookItem.tag = 1
        // This row reads and writes through getLimitFreeBookPushRemind and setLimitFreePushRemind
        // rather than a property. It logs to the book store category instead of system settings.
        limitFreeBookItem.getSwitch().isChecked = AccountSettingManager.instance.getLimitFreeBookPushRemind()
        limitFreeBookItem.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                OsslogCollect.logBookstore(OsslogDefine.BookStore.OPEN_LIMIT_FREE_SETTING)
            } else {
                OsslogCollect.logBookstore(OsslogDefine.BookStore.CLOSE_LIMIT_FREE_SETTING)
            }
            AccountSettingManager.instance.setLimitFreePushRemind(isChecked)
            val builder = AccountSets.create()
            builder.limitFreeBookPush = isChecked
            updateConfig(builder)
        }

        val builder = QMUIGroupListView.aa(activity).a(pushAcceptItem, null).a(newFollowItem, null)
        // The WeChat row and its listener are built in every case, but the row is added only when
        // isWeChatUserListGranted returns true, so otherwise it is never shown.
        if (AccountSettingManager.instance.isWeChatUserListGranted()) {
            builder.a(newWeChatItem, null)
        }
        builder.aT(false)
                .a(newBookItem, null)
                .a(limitFreeBookItem, null)
                .a(mGroupListView)
    }

    override fun onPause() {
        super.onPause()
        // Registering here rather than in the switch listener means that several toggles during
        // one visit lead to a single registration, made when the page pauses.
        if (mPushAcceptEdit) PushManager.getInstance().registerROMPush( WRApplicationContext.sharedInstance())
    }

}
