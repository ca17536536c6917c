/*
 * Shared behaviour for fragments that delegate their lifecycle callbacks here, and a listener for
 * app-wide watcher events such as push, kick-out, SSL errors, audio state, version updates and top
 * status bar clicks. Each lifecycle override gets a lambda for the host's own implementation and
 * calls it before or after its extra work. All fragment access goes through the injected
 * getFragment, and overridable decisions go through getImp, so both must be assigned before any
 * callback runs. The companion gotoHome flag is shared by every instance and carries a home
 * request from clickHome into a later onResume. The launcher registered in onCreate opens the
 * Wi-Fi dialog, and its callback clears the mask that clickWifiItem shows.
 */
package com.tencent.calvaza

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.view.AudioPlayGlobalButton
import com.tencent.calvaza.audio.view.PlayerToolbar
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.commonwatcher.AppLauncherHideWatcher
import com.tencent.calvaza.commonwatcher.AppVersionWatcher
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.commonwatcher.HomePageChangeWatcher
import com.tencent.calvaza.commonwatcher.NotifySchemeWatcher
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.ds.tts.TTSOfflineResourceWatcher
import com.tencent.calvaza.feature.FeatureSyncFinishWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.loginservice.watcher.KickOutWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateFragment
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.network.watcher.SSLErrorWatcher
import com.tencent.calvaza.performance.LaunchPerformance
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.push.PushWatcher
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.systemsetting.bluetoothsetting.BlueToothSettingFragment
import com.tencent.calvaza.systemsetting.system.time.TimeSettingFragment
import com.tencent.calvaza.systemsetting.wifisetting.WifiSettingFragment
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.dialog.showWithImmersiveCheckForEPaper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.WRUIUtil
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Scheduler
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

open class CalvazaFragmentInjectImpl:
        CalvazaFragmentInjectInterface,
        TopStatusClickWatcher,
        PushWatcher, KickOutWatcher, SSLErrorWatcher, BookUnSupportWatcher,
        AudioStateWatcher, AppVersionWatcher, NotifySchemeWatcher,
        TTSOfflineResourceWatcher, FeatureSyncFinishWatcher {
    override var pushGuideData: HashMap<String, Any>? = null
    override var showPushGuide: Boolean = false
    override var frequencyStartCheckLimit: Long = 100

    // for injection
    override lateinit var getImp: () -> CalvazaFragmentInjectInterface
    /**
     * The host fragment every method reads from. Like getImp, it must be set before the first
     * lifecycle or watcher call.
     */
    override lateinit var getFragment: () -> BaseFragment

    override var frequencyStartCheck: Boolean = false

    /**
     * Runs the action only when the host fragment is a CalvaZaFragment; for any other host it does
     * nothing.
     */
    private fun getCalvazaFragment(action: (CalvaZaFragment) -> Unit) {
        val fragment = getFragment()
        if (fragment is CalvaZaFragment) {
            action(fragment)
        }
    }

    /**
     * Returns to the bottom of the back stack. If this activity is not the task root, it only
     * finishes the activity and leaves the shared flag set, so the fragment resumed next sees the
     * flag and repeats the attempt. Example: clickHome in a standalone activity sets gotoHome to
     * true, the activity finishes, and the underlying fragment's onResume calls this again as the
     * task root.
     */
    private fun gotoHome() {
        val activity = getFragment().baseFragmentActivity
        // 有些页面是单独的 Activity，没有下返的可能，此类要直接 finish() 掉
        if (activity != null && !activity.isTaskRoot) {
            activity.finish()
            return
        }
        // The flag is cleared only on the task-root path, so each home request is acted on once
        // there.
        gotoHome = false
        // popBackStack(name, 0) pops every entry above the first one and keeps that first entry.
        // With an empty stack there is nothing to pop.
        if (getFragment().parentFragmentManager.backStackEntryCount != 0) {
            getFragment().baseFragmentActivity.supportFragmentManager
                    .popBackStack(getFragment().parentFragmentManager.getBackStackEntryAt(0).name, 0)
        }
    }

    /**
     * Landscape is allowed exactly when isForcePortrait is false, which here means on large
     * devices.
     */
    private fun shouldSupportLandscape(): Boolean {
        if (isForcePortrait()) {
            return false
        }
        return true
    }

    /**
     * UNSPECIFIED leaves the choice of orientation to the system. PORTRAIT locks the activity.
     */
    override fun initFragmentOrientation() {
        if (shouldSupportLandscape()) {
            getFragment().requireActivity().requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            getFragment().requireActivity().requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun isForcePortrait(): Boolean {
        val resources = getFragment().getResources()
        return !resources.isLargeDevice()
    }

    override fun onInitStatusBarMode() {
        QMUIStatusBarHelper.setStatusBarLightMode(getFragment().activity)
    }

    /**
     * These getters read the fragment on every access, so they may return null once the fragment
     * is detached.
     */
    protected val activity get() = getFragment().getActivity()

    protected val context get() = getFragment().getContext()

    protected val resources get() = getFragment().getResources()

    /**
     * Does nothing without a logged-in account. Otherwise every branch hides the player toolbar.
     */
    fun handlePlayToolbar() {
        if (!AccountManager.hasLoginAccount()) {
            return
        }
        if (!AudioPlayService.isGlobalPlaying() || AudioPlayService.isGlobalPaused()){
            if (!AudioPlayService.isGlobalButtonShow()){
                PlayerToolbar.hide(activity)
            } else {
                PlayerToolbar.hide(activity)
            }
        } else {
            PlayerToolbar.hide(activity)
        }

    }
    /**
     * The button is a candidate when audio is playing and not paused, or when the service marks
     * the button as shown. Even then it appears only if getImp allows it, at the position getImp
     * supplies; in all other cases it is hidden.
     */
    override fun handleGlobalAudioButton() {
        if (!AccountManager.hasLoginAccount()) {
            return
        }
        handlePlayToolbar()
        if (AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused() || AudioPlayService.isGlobalButtonShow()) {
            if (getImp().needShowGlobalAudioButton()) {
                AudioPlayGlobalButton.show(activity, getImp().getGlobalButtonPosition().first, getImp().getGlobalButtonPosition().second)
            } else {
                AudioPlayGlobalButton.hide(activity)
            }
        } else {
            AudioPlayGlobalButton.hide(activity)
        }
    }

    // 有一些 fragment 不需要显示全局播放按钮。
    override fun needShowGlobalAudioButton(): Boolean {
        return false
    }

    override fun getGlobalButtonPosition(): Pair<Int, Int> {
        return super.getGlobalButtonPosition()
    }

    /**
     * Acts only for attached CalvaZaFragment hosts. On the GP channel the GP dialog is shown
     * without checking canShowUpdateDialog; other channels need that check to pass.
     */
    override fun appVersionUpdate() {
        getCalvazaFragment { calvaZaFragment ->
            if (calvaZaFragment.isAttachedToActivity()) {
                if (ChannelConfig.isEinkGPChannel()) {
                    // EInk GP 版本更新弹窗逻辑
                    AppVersionUpdateHelper.showGPAlertDialog(calvaZaFragment)
                } else if (AppVersionUpdateHelper.canShowUpdateDialog()) {
                    AppVersionUpdateHelper.showAlertDialog(calvaZaFragment)
                }
            }
        }
    }

    /**
     * Once the features are synced, the update prompt is offered if one may be shown.
     */
    override fun syncFeatureFinished() {
        // Broadcasts to every registered AppVersionWatcher rather than calling this instance's
        // appVersionUpdate directly.
        if (AppVersionUpdateHelper.canShowUpdateDialog()) {
            Watchers.of(AppVersionWatcher::class.java).appVersionUpdate()
        }
    }

    override fun pushScheme(scheme: String?) {
        LaunchExternalSchema.ExternalSchemaHandler(getFragment().activity).handleScheme(scheme)
        // After the scheme is handed off, the launcher is told to hide.
        Watchers.of(AppLauncherHideWatcher::class.java).launcherHide()
    }

    override fun pushAppUpgrade() {
        val intent = CalvaZaFragmentActivity.createIntentForHomeFragment(getFragment().activity)
        // NEW_TASK together with CLEAR_TASK removes the existing task, so the home activity starts
        // as the only one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        getFragment().startActivity(intent)
    }

    /**
     * Only the listed state codes re-evaluate the button; any other state leaves it unchanged.
     * Unlike handleGlobalAudioButton, this check does not look at the paused flag.
     */
    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        when (state) {
            1,
            3,
            4,
            5,
            -> {
                if (AudioPlayService.isGlobalPlaying() || AudioPlayService.isGlobalButtonShow()) {
                    if (getImp().needShowGlobalAudioButton()) {
                        AudioPlayGlobalButton.show(activity, getImp().getGlobalButtonPosition().first, getImp().getGlobalButtonPosition().second)
                    } else {
                        AudioPlayGlobalButton.hide(activity)
                    }
                } else {
                    AudioPlayGlobalButton.hide(activity)
                }
            }
        }
    }

    override fun kickOut() {
        Toasts.l(R.string.wx_auth_expire)
    }

    override fun onCreate(savedInstanceState: Bundle?, superOnCreate: () -> Unit) {
        // registerForActivityResult has to run before the fragment reaches CREATED, so it comes
        // before superOnCreate. The callback clears the full mask that clickWifiItem shows,
        // whatever the result.
        launcher = getFragment().registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Watchers.of(MaskCall::class.java).showFullMask(false)
        }
        superOnCreate()
        getImp().initFragmentOrientation()
        // Paired with popPage in onDestroy, so the page manager holds each fragment only between
        // create and destroy.
        WRPageManager.pushPage(getFragment())
        WRLog.log(Log.INFO, tag, "Fragment onCreate:${getFragment().javaClass.getSimpleName()}")

        // 重新应用当前的屏幕刷新模式
        SFB.getScreenHelper().setScreenMode(SFB.getScreenHelper().screenMode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, superOnCreateView: () -> View?): View? {
        return super<CalvazaFragmentInjectInterface>.onCreateView(inflater, container, savedInstanceState, superOnCreateView)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?, superOnViewCreated: () -> Unit) {
        superOnViewCreated()
        // Deferred to just before the first draw, so the launcher hides only once this view is
        // ready to appear.
        WRUIUtil.doOnPreDraw(view, false) {
            Watchers.of(AppLauncherHideWatcher::class.java).launcherHide()
        }
        getImp().onInitStatusBarMode()
    }

    override fun onStart(superOnStart: () -> Unit) {
        superOnStart()
        // Registered here and unregistered in onStop, so font size changes reach the fragment only
        // while it is started.
        FontSizeManager.register(getFragment())
        SFB.getSystemHelper().setSwipeFromLeftEnable(true)
    }


    override fun onResume(superOnResume: () -> Unit) {
        // The host's own onResume runs first; the work below relies on the resumed state.
        superOnResume()
        getImp().handleGlobalAudioButton()
        if (AccountManager.hasLoginAccount()) {
            // The browsing page is recorded only for logged-in users. The default
            // getCurrentBrowsingPage returns 0.
            AccountSettingManager.getInstance().browsingActicity = getImp().getCurrentBrowsingPage()
        }
        Watchers.of(AppLauncherHideWatcher::class.java).launcherHide()
        // Picks up a home request left pending by clickHome in another activity.
        if (gotoHome) {
            gotoHome()
        }
        appVersionUpdate()
        if (ProcessManager.isMainProcess()) {
            // Launch timing is recorded only in the main process.
            LaunchPerformance.fragmentResumeFinish(getFragment().javaClass.simpleName)
        }
    }

    override fun onFragmentOrientationChanged(newConfig: Configuration, superFragmentOrientationChanged: () -> Unit) {
        super.onFragmentOrientationChanged(newConfig, superFragmentOrientationChanged)
    }

    override fun onPause(superOnPause: () -> Unit) {
        superOnPause()
    }

    /**
     * Work subscribes on a background scheduler and is observed on the Android main thread.
     */
    override fun getSubScheduler(): Scheduler {
        return WRSchedulers.background()
    }

    override fun getObsScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun onStop(superOnStop: () -> Unit) {
        superOnStop()
        FontSizeManager.unRegister(getFragment())
    }

    override fun onDestroyView(superOnDestroyView: () -> Unit) {
        superOnDestroyView()
    }

    override fun onDestroy(superOnDestroy: () -> Unit) {
        superOnDestroy()
        WRPageManager.popPage(getFragment())
        WRLog.log(Log.INFO, tag, "Fragment onDestroy:${getFragment().javaClass.getSimpleName()}")
    }

    /**
     * The dialog emits the string resource id of the button pressed, which is mapped to true only
     * for the download button. Example: pressing cancel emits compatible_cancel, giving false and
     * doing nothing. Download also needs isNeedUpdate; the E-ink launcher then opens the update
     * fragment, and other builds call update directly.
     */
    override fun bookUnSupport() {
        DialogHelper.showMessageDialog(context, getFragment().getString(R.string.compatible_message),
                intArrayOf(R.string.compatible_cancel, R.string.compatible_download))
                .map{ integer ->
                    integer == R.string.compatible_download
                }.subscribe { flag ->
                    if (flag) {
                        if (AppVersionUpdateHelper.isNeedUpdate) {
                            if (ModuleContext.isEinkLauncher) {
                                getFragment().startFragment(AppVersionUpdateFragment())
                            } else {
                                AppVersionUpdateHelper.update(getFragment())
                            }
                        }
                    }
                }
    }

    override fun ttsBookVersionUpdate(bookId: String) {
        // The dialog result is mapped to true only for the update button.
        DialogHelper.showMessageDialog(context, getFragment().getString(R.string.tts_version_update), intArrayOf(R.string.tts_cancel, R.string.tts_update))
                .map{ integer ->
                    integer == R.string.tts_update
                }.subscribe { flag ->
                    if (flag) {
                        ReaderFragmentActivity.createIntentForReadBook(getFragment().getContext(), bookId, BookHelper.BOOK_TYPE_NORMAL)
                    }
                }
    }

    override fun ttsOfflineToast(content: String, show: Boolean) {
        // The toast appears only when show is true and the content is non-empty.
        if (show && content.length > EMPTY_LENGTH) {
            Toasts.s(content)
        }
    }

    /**
     * The subscriber always ends up with either an error or a value followed by completion.
     * Cancel, or a fragment that is not attached, passes the original cause to onError. Continue
     * enables the SSL socket factory feature and then emits Unit and completes.
     */
    override fun handleSSLError(subscriber: Subscriber<in Unit>, cause: Throwable) {
        if (getFragment().isAttachedToActivity()) {
            WRLog.log(Log.INFO, tag, "handle SSL Dialog")
            val builder = QMUIDialog.MessageDialogBuilder(getFragment().getContext())
            builder.setTitle(getFragment().getString(R.string.dialog_ssl_error_title))
            builder.setMessage(getFragment().getString(R.string.dialog_ssl_error_message))
            builder.addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ ->
                WRLog.log(Log.INFO, tag, "ssl error cancel")
                subscriber.onError(cause)
                dialog.dismiss()
            }
            builder.addAction(R.string.goon) { dialog, _ ->
                WRLog.log(Log.INFO, tag, "ssl error next")
                // The feature is switched on before onNext, so anything reacting to the value
                // already sees it enabled.
                Features.set(FeatureSSLSocketFactory::class.java, true)
                subscriber.onNext(Unit)
                subscriber.onCompleted()
                dialog.dismiss()
            }
            builder.create().showWithImmersiveCheckForEPaper(getFragment().getBaseFragmentActivity(), true);
        } else {
            subscriber.onError(cause)
        }
    }

    override fun onAnimationStart(superOnAnimationStart: () -> Unit) {
        superOnAnimationStart()
    }

    override fun onAnimationEnd(animation: Animation?, superOnAnimationEnd: () -> Unit) {
        superOnAnimationEnd()
    }

    /**
     * Drag-back is always disabled; superCanDragBack is ignored.
     */
    override fun canDragBack(superCanDragBack: () -> Boolean): Boolean {
        return false
    }

    /**
     * When the last fragment of a root task finishes and an account is logged in, it returns an
     * intent for the home fragment instead of the host's result.
     */
    override fun onLastFragmentFinish(superOnLastFragmentFinish: () -> Any?): Any? {
        val activity = getFragment().activity
        return if (activity != null && activity!!.isTaskRoot && AccountManager.hasLoginAccount()) {
            CalvaZaFragmentActivity.createIntentForHomeFragment(activity)
        } else {
            superOnLastFragmentFinish()
        }
    }

    override fun wxShareFinish(isSuccess: Boolean, code: String?, errMsg: String?) {
        super.wxShareFinish(isSuccess, code, errMsg)
    }

    override fun listenWxCallBack():Boolean {
        return super.listenWxCallBack()
    }

    override fun onFetchTransitionConfig(exitAnimation: Int): QMUIFragment.TransitionConfig? {
        // Transitions are always unanimated, whatever exitAnimation is.
        return BaseFragment.NO_ANIMATE_TRANSITION_CONFIG
    }

    override fun onHandleSpecLastFragmentFinish(activity: FragmentActivity, transitionConfig: QMUIFragment.TransitionConfig, callback: Any, superOnHandleSpecLastFragmentFinish: () -> Unit) {
        super.onHandleSpecLastFragmentFinish(activity, transitionConfig, callback, superOnHandleSpecLastFragmentFinish)
    }

    /**
     * The scheme is URL-decoded and its hashCode is compared with the stored one, so a given
     * scheme prompts only once. The hash is stored before the dialog is shown, so cancelling also
     * prevents a repeat. Only the ok button dispatches the decoded scheme. If decoding throws,
     * nothing is stored or shown.
     */
    override fun notifyScheme(scheme: String, title: String, msg: String, ok: String, cancel: String) {
        try {
            val unescapeNotifyScheme = URLDecoder.decode(scheme, "utf-8")
            if (ConditionDeviceStorage.notifySchemeHash.get(Int::class.java) != unescapeNotifyScheme.hashCode()) {
                ConditionDeviceStorage.notifySchemeHash.set(unescapeNotifyScheme.hashCode())
                DialogHelper.showTitleMessageDialog(getFragment().requireContext(), title, msg, ok, cancel)
                        .map{ s ->
                            s == ok
                        }.subscribe { flag ->
                            if (flag) {
                                SchemeHandler.DefaultHandler(getFragment().baseFragmentActivity).handleScheme(unescapeNotifyScheme, SchemeHandler.From.MobileSync)
                            }
                        }
            }
        } catch (e :UnsupportedEncodingException) {

        }
    }

    companion object {
        /**
         * Static, so a home request set on one instance is seen by whichever instance resumes
         * next.
         */
        private var gotoHome = false

        private const val tag = "CalvazaFragmentInject"

        private const val EMPTY_LENGTH = 0
    }

    override fun clickHome() {
        // Switches the home page to index 0 before returning to the bottom of the back stack.
        Watchers.of(HomePageChangeWatcher::class.java).changePage(0)
        gotoHome = true
        gotoHome()
    }

    override fun clickTime() {
        // A fragment of the target type does not open another copy of itself.
        if (getFragment() !is TimeSettingFragment) {
            getFragment().startFragment(TimeSettingFragment())
        }
    }
    override fun clickWifiItem(device: WifiDevice) {
        // A network that is not connected but has a saved configuration is connected directly.
        // Anything else opens the system Wi-Fi dialog through the launcher, with a full mask shown
        // until the result callback from onCreate clears it. A null intent does nothing.
        if (!device.isConnected && device.wifiConfiguration != null) {     //未连接但已保存配置的热点直接连接
            SFB.getWifiHelper().connectWifi(device)
        } else {
            val intent = SFB.getWifiHelper().buildShowWifiDialogIntent(device)
            if (intent != null) {
                launcher.launch(intent)
                Watchers.of(MaskCall::class.java).showFullMask(true)
            }
        }

    }

    override fun clickGotoWifi() {
        if (getFragment() !is WifiSettingFragment) {
            getFragment().startFragment(WifiSettingFragment())
        }
    }

    override fun clickGotoBlueTooth() {
        if (getFragment() !is BlueToothSettingFragment) {
            getFragment().startFragment(BlueToothSettingFragment())
        }
    }

    /**
     * Never returns null. If the fragment is not attached, it reports the situation and falls back
     * to the application context.
     */
    override fun getContext(superGetContext: () -> Context?): Context {
        val superResult = superGetContext()
        return superResult ?: run {
            WRCrashReport.reportToRDM(
                    "CalvazaFragmentInject: Fragment 还没 attach 或者已经 detached 了",
                    RuntimeException()
            )
            val flipBoard = ModuleContext.getApp()
            val context = flipBoard.context
            context
        }
    }

    /**
     * The default browsing page is 0; fragments may override it.
     */
    override fun getCurrentBrowsingPage(): Int {
        return 0
    }

    /**
     * Assigned in onCreate. clickWifiItem needs onCreate to have run first.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
}
