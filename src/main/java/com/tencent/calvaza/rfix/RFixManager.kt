/*
 * Sets up the RFix patch SDK for logged-in users or WeTest builds, and decides when to kill the
 * process so that a freshly installed patch can load. The listener raises hasNewPatch after a
 * successful install. Later, gotoBackGround or lockOffScreen calls killProcess, which compares the
 * FeaturePatchRule value with the WeChat flag, the screen state and the background state.
 * gotoForeground clears the WeChat flag and requests config on RFix's thread pool. Calls wrapped
 * in ensureInited do nothing until RFix is initialized.
 */
package com.tencent.calvaza.rfix

import android.content.Intent
import android.os.Process
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.rfix.lib.RFix
import com.tencent.rfix.lib.RFixInitializer
import com.tencent.rfix.lib.RFixListener
import com.tencent.rfix.lib.RFixParams
import com.tencent.rfix.lib.config.PatchConfig
import com.tencent.rfix.lib.entity.RFixPatchResult
import com.tencent.rfix.loader.log.RFixLog
import com.tencent.rfix.loader.thread.RFixThreadPool
import com.tencent.rfix.loader.utils.RFixConstants
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicBoolean
import moai.core.utilities.appstate.AppStatuses
import moai.feature.Features

@StabilityInferred(parameters = 0)
object RFixManager {

    private const val TAG = "RFixManager"

    /**
     * The three rule codes are matched against the FeaturePatchRule value in killProcess. They are
     * var, so reassigning one changes which feature value selects that branch.
     */
    var BACKGROUND_RULE = 0

    var SCREEN_OFF_RULE = 1

    var WECHAT_RULE = 2

    /**
     * Makes initRFix initialize the SDK at most once per process. reInitRFixForTest neither reads
     * nor changes this flag.
     */
    var initRFix = AtomicBoolean(false)

    /**
     * Set by jumpToWeChat and cleared by gotoForeground. While it is set, isAllowPatch returns
     * false.
     */
    private var isJumpToWeChat = false

    private var isScreenOn = true

    /**
     * Set only by the listener, and this object never clears it. Once it is true it stays true
     * until the process ends.
     */
    private val hasNewPatch = AtomicBoolean(false)

    val listener: RFixListener = object : RFixListener {
        override fun onInstall(
            isSuccess: Boolean,
            code: Int,
            patchResult: RFixPatchResult?
        ) {
            // A failed or null result leaves the flag unchanged, so killProcess keeps returning
            // early.
            if (patchResult?.result == RFixConstants.PatchResult.PATCH_RESULT_OK) {
                WRLog.log(Log.INFO, TAG, "trigger restart inputmethod for patch")
                hasNewPatch.set(true)
            }
        }

        override fun onConfig(isSuccess: Boolean, code: Int, config: PatchConfig?) {
        }

        override fun onDownload(
            isSuccess: Boolean,
            code: Int,
            config: PatchConfig?,
            path: String?
        ) {
        }
    }

    /**
     * If RFix is not initialized, the block is dropped without any message; for example,
     * gotoBackGround before login does nothing.
     */
    private fun ensureInited(run: () -> Unit) {
        if (RFix.isInitialized()) {
            run()
        }
    }


    private fun generateRFixParams(appVersion: String? = null): RFixParams {
        // E-ink launcher builds check Onyx, then RK, then Onyx third generation, and the first
        // match sets the generation label. If none matches, and in every other build, the real
        // model is reported.
        val (appId, appKey, deviceModel) =
            if (ModuleContext.isEinkLauncher()) {
                if (SFB.isOnyx()) {
                    Triple("YOUR_EINK_RFIX_APP_ID", "YOUR_EINK_RFIX_APP_KEY", "FirstGeneration")
                } else if (SFB.isRK()) {
                    Triple("YOUR_EINK_RFIX_APP_ID", "YOUR_EINK_RFIX_APP_KEY", "SecondGeneration")
                } else if (SFB.isOnyxThirdGeneration()){
                    Triple("YOUR_EINK_RFIX_APP_ID", "YOUR_EINK_RFIX_APP_KEY", "ThirdGeneration")
                } else {
                    Triple("YOUR_EINK_RFIX_APP_ID", "YOUR_EINK_RFIX_APP_KEY", SecretInfo.getModel(true))
                }

            } else {
                Triple("YOUR_RFIX_APP_ID", "YOUR_RFIX_APP_KEY", SecretInfo.getModel(true))
            }

        return RFixParams(appId, appKey)
            .setDeviceManufacturer(SecretInfo.getManufacturer(true))
            .setDeviceModel(deviceModel)
            .setAppVersion(appVersion ?: "${AppConfig.getAppVersion()}.${AppConfig.getAppManifestVersionCode()}")
            .setUserId(AccountManager.getInstance().getCurrentLoginAccountVid())
            .setCustomProperty("channelId", ChannelConfig.getChannelId().toString())
            .setCustomProperty("appver", "${AppConfig.getAppVersion()}.${AppConfig.getAppVersionCode()}")
    }

    fun gotoBackGround() {
        ensureInited { killProcess() }
    }

    fun gotoForeground() {
        isJumpToWeChat = false
        ensureInited {
            // requestConfig runs on RFix's pool rather than on the caller's thread, so the log
            // line below follows the submit and not the request's completion.
            RFixThreadPool.getInstance().execute {
                RFix.getInstance().requestConfig()
            }
            WRLog.log(Log.INFO, TAG, "gotoForeground: requestConfigAsync")
        }
    }

    fun gotoRFixManager() {
        val activity = WRApplicationContext.sharedInstance().currentActivity
        // The activity class is looked up by name at run time and started from whichever activity
        // is current.
        val intent = Intent(activity, Class.forName("com.tencent.calvaza.rfix.RFixDevActivity"))
        activity.startActivity(intent)
    }

    fun initRFix() {
        // When neither condition holds, nothing happens and the guard flag stays false, so a later
        // call after login can still initialize.
        if (AccountManager.hasLoginAccount() || AppConfig.isWeTest) {
            // getAndSet is atomic, so when calls race, only the first one runs the setup.
            if (!initRFix.getAndSet(true)) {
                RFixLog.setLogImpl(WRRFixLog())
                RFixInitializer.initialize(WRApplicationContext.sharedInstance(), generateRFixParams())
                RFix.getInstance().addListener(listener)
            }
        }
    }

    fun isAllowPatch(): Boolean {
        // Patching is allowed only when all three hold: no WeChat jump pending, a logged-in
        // account, and the app in the background.
        if (!isJumpToWeChat && AccountManager.hasLoginAccount() && AppStatuses.isAppOnBackGround()) {
            return true
        }

        return false
    }

    fun jumpToWeChat() {
        isJumpToWeChat = true
    }

    fun killProcess() {

        if (!hasNewPatch.get()) {
            WRLog.log(Log.INFO, TAG, "killProcess: no new patch")
            return
        }

        // 0 means kill in the background, 1 means kill with the screen off, and 2 means kill
        // unconditionally. Any other value never kills the process.
        val rule: Int = Features.get(FeaturePatchRule::class.java)

        WRLog.log(Log.INFO, TAG, "killProcess: isJumpToWeChat:$isJumpToWeChat isScreenOn:$isScreenOn allowPatch:${
            isAllowPatch()} rule:$rule")

        if(rule == BACKGROUND_RULE) {
            if (isAllowPatch()) {
                Process.killProcess(Process.myPid())
            }
        } else if (rule == SCREEN_OFF_RULE) {
            if (!isScreenOn && isAllowPatch()) {
                Process.killProcess(Process.myPid())
            }
        } else if (rule == WECHAT_RULE) {
            // The WeChat rule kills the process as soon as a new patch exists, without checking
            // isAllowPatch.
            Process.killProcess(Process.myPid())
        }
    }

    fun lockOffScreen() {
        // The flag is cleared before gotoBackGround runs, so the screen-off rule sees the screen
        // as off in the same call.
        isScreenOn = false
        gotoBackGround()
    }

    fun lockOnScreen() {
        isScreenOn = true
    }

    fun reInitRFixForTest(appVersion: String) {
        // Any failure while destroying or re-initializing is swallowed by runCatching. destroy is
        // invoked through reflection with a null receiver, which treats it as a static method,
        // before initializing again with the given version and re-attaching the listener.
        runCatching {
            RFix::class.java.getDeclaredMethod("destroy").apply {
                isAccessible = true
            }.invoke(null)

            RFixInitializer.initialize(WRApplicationContext.sharedInstance(), generateRFixParams(appVersion))
            RFix.getInstance().addListener(listener)
        }
    }
}
