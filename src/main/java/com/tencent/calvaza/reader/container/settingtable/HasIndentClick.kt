/*
 * Turns first-line indentation on when the indent option is clicked and is not already selected.
 * It saves the flag to the local reader setting and to AccountSettingManager. It then refreshes
 * the table and the reader style through the action handler, sends the change to the account
 * service in the background, and reports the click with the book id.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.view.View
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass

internal class HasIndentClick(private val settingTable: ReaderIndentFirstLineSettingTable) : (View) -> Unit{
    override fun invoke(it: View) {
        // Clicking the option that is already selected does nothing, and so does any click while
        // the table has no action handler.
        if (!settingTable.hasIndentView.isSelected)
            settingTable.mActionHandler?.let { handler ->
                run {
                    // If the local save fails, the failure is only logged, and the refresh, remote
                    // update and report below still run.
                    try {
                        ReaderSQLiteStorage.sharedInstance()?.setting.let { setting ->
                            setting?.let {
                                setting.isIndentFirstLine = true
                                ReaderSQLiteStorage.sharedInstance()?.saveSetting(setting)
                                AccountSettingManager.getInstance().indentFirstLine = true
                            } ?: WRLog.log(6, settingTable.TAG, "click setting null")
                        }

                    } catch (t: Throwable) {
                        WRLog.log(6, settingTable.TAG, "click setting fail", t)
                    }
                    settingTable.setActionHandler(settingTable.mActionHandler)
                    handler.onStyleChange()
                    val accountSet = ServiceHolder.accountService().createAccountSet()
                    accountSet.indentFirstLine = true
                    // Errors from the remote update are turned into an empty stream, so the
                    // subscription ends quietly.
                    ServiceHolder.accountService().updateConfigs(accountSet).subscribeOn(WRSchedulers.background()).onErrorResumeNext(HasIndentOnError<UpdateConfig, Any>()).subscribe()
                    BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.eink_click_set_indent_first_line, "book_id:${settingTable.mActionHandler?.bookId}" )
                }
            }
    }

}
