/*
 * Toggles the tap-left-to-next-page setting held in a Compose MutableState. It flips the value and
 * stores it in the account setting manager, then reports an on or off event. Finally it uploads
 * the new value in a fresh account set on the background scheduler. Upload errors go to
 * ReaderTapLeftErrorHandler with no callback, so the stream just completes empty.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder

class ReaderTapLeftSwitchAction(private val isChecked: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        isChecked.value = !isChecked.value
        ServiceHolder.accountSettingManager.readerTapLeft = isChecked.value
        if (isChecked.value) {
            KVLog.EInkLauncher.Me_Preference_Touch_Left_To_Next_Switch_On.report()
        } else {
            KVLog.EInkLauncher.Me_Preference_Touch_Left_To_Next_Switch_Off.report()
        }
        val accountSettings = ServiceHolder.accountService().createAccountSet().apply {
            readerTapLeft = isChecked.value
        }
        ServiceHolder.accountService().updateConfigs(accountSettings).subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(ReaderTapLeftErrorHandler<Nothing, Any?>(null)).subscribe()
    }
}
