/*
 * Toggles paragraph spacing on each click, but only while the table has an action handler. It
 * reads the current state from the switch tag and flips the switch. It then stores the opposite
 * value locally and in AccountSettingManager, sends it to the account service in the background,
 * restyles the reader and reports the click.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.view.View
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass

internal class ParagraphSpaceClick(private val settingTable: ReaderIndentFirstLineSettingTable) : (View) -> Unit{
    override fun invoke(it: View) {
        settingTable.mActionHandler?.let { handler ->
            run {
                // Only a Boolean true tag counts as enabled, so a null or any other tag is read as
                // off and the first click turns spacing on.
                val paragraphEnabled =  settingTable.paragraphSpaceSwitch.tag == true
                // For example, a tag of true turns the switch off, and every value below is then
                // stored as false.
                if (paragraphEnabled) settingTable.updateLineSpaceSwitch(false) else settingTable.updateLineSpaceSwitch(true)
                // If the local save fails, the failure is only logged and the remote update still
                // goes out.
                try {
                    ReaderSQLiteStorage.sharedInstance()?.setting.let { setting ->
                        setting?.let {
                            setting.paragraphSpaceEnabled = !paragraphEnabled
                            ReaderSQLiteStorage.sharedInstance()?.saveSetting(setting)
                            AccountSettingManager.getInstance().paragraphSpaceEnabled =
                                    !paragraphEnabled
                        } ?: WRLog.log(6, settingTable.TAG, "click setting null")
                    }
                } catch (t: Throwable) {
                    WRLog.log(6, settingTable.TAG, "click paragraphSpaceEnabled fail", t)
                }

                val accountSet = ServiceHolder.accountService().createAccountSet()
                accountSet.paragraphSpaceEnabled = !paragraphEnabled
                WRKotlinService.of(AccountService::class.java).updateConfigs(accountSet).subscribeOn(
                        WRSchedulers.background()).onErrorResumeNext(ParagraphSpaceOnError<UpdateConfig, Any>()).subscribe()
                handler.onStyleChange()
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.eink_click_paragraph_space, "book_id:${settingTable.mActionHandler?.bookId}" )
            }
        }
    }
}
