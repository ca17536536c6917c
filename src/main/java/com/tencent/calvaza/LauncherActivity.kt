/*
 * Picks and opens the first screen when the app launches. onCreate calls launch, which chains the
 * inherited init observable into launchTask. launchTask emits either a login intent or the result
 * of getNormalLaunchTaskIntent, but only when this activity is the task root, and it always
 * preloads speech resources before completing. launch starts the emitted intent through a one-shot
 * PendingIntent and then loads English hyphenation in the background; an empty result or any error
 * finishes the activity instead.
 */
package com.tencent.calvaza

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window

import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.arch.QMUILatestVisit
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.reader.hyphenation.WRTextHyphenator
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.util.NoSuchElementException

import moai.core.utilities.string.StringExtention

import rx.Observable

class LauncherActivity: WelcomeActivity(), FullScreenAction {

    /**
     * Order of choice: the e-ink launcher always goes home; otherwise a recorded latest visit
     * wins; otherwise the reader reopens only when the last browsing screen was the reader, a book
     * id is stored and the last run did not stop by crash. Every other case goes home.
     */
    private fun getNormalLaunchTaskIntent(): Intent {
        if (ModuleContext.isEinkLauncher()) {
            return CalvaZaFragmentActivity.createIntentForHomeFragment(this)
        }
        val browsingActivity = AccountSettingManager.getInstance().browsingActicity
        val lastVisitIntent = QMUILatestVisit.intentOfLatestVisit(this)
        return if (lastVisitIntent != null) {
            lastVisitIntent
        } else if (browsingActivity == BROWSING_READER_FRAGMENT) {
            val bookId = AccountSettingManager.getInstance().readingBookId
            // Stored crash flag, falling back to its default when nothing is stored
            val appStopByCrash = ConditionDeviceStorage.appStopByCrash
            val isCrash = (JSON.parseObject(
                KVDeviceRelatedStorage(appStopByCrash.prefix + appStopByCrash.prefKey).value,
                Boolean::class.javaObjectType
            ) ?: appStopByCrash.defaultValue) as Boolean
            WRLog.log(Log.INFO, TAG, "bookId:$bookId isCrash:$isCrash")
            // The crash flag both turns vertical page layout off and, in the check below, keeps
            // the book from reopening, so a run that crashed lands on home with horizontal layout.
            if (isCrash) {
                AccountSettingManager.getInstance().isLayoutPageVertically = false
            }
            // For example, a stored id of "" or "0" counts as no book, so home opens even without
            // a crash.
            if (!bookId.isNullOrEmpty() && !StringExtention.equals(bookId, "0") && !isCrash) {
                val readBookType = AccountSettingManager.getInstance().readingBookType
                val intent = ReaderFragmentActivity.createIntentForReadBook(this, bookId)
                // The stored reading book type travels as an extra next to bookId.
                intent.putExtra("ARG_BOOK_TYPE", readBookType)
                intent
            } else {
                CalvaZaFragmentActivity.createIntentForHomeFragment(this)
            }
        } else {
            CalvaZaFragmentActivity.createIntentForHomeFragment(this)
        }
    }

    private fun launch(){
        // singleOrDefault(null) turns an empty stream into null, which the success branch handles
        // by finishing. The stream is empty when launchTask emits nothing because this activity
        // was not the task root.
        this.init().flatMap { launchTask() }.singleOrDefault(null).subscribe({
            if (it != null) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // FLAG_ONE_SHOT lets the pending intent be sent once; if sending throws, the same
                // intent is started directly instead.
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, it,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                try {
                    pendingIntent.send()
                } catch (e: Exception){
                     WRLog.log(Log.ERROR, TAG, "start Activity failed", e)
                    startActivity(it)
                }
                // Zero resources suppress the transition animation.
                overridePendingTransition(0,0)
                initReaderTool(this)
            } else {
                finish()
            }
        }) {
            WRLog.assertLog(TAG, it)
            finish()
            // NoSuchElementException finishes the activity like other errors but is left out of
            // the crash report.
            if (it !is NoSuchElementException) {
                WRCrashReport.reportToRDM("init fail " + it.message)
            }
        }
    }

    private fun launchTask(): Observable<Intent> {

        // Emits at most one intent. Whichever branch runs, the alert voice and offline TTS
        // resources are preloaded and onCompleted is called, so the stream always ends.
        return Observable.unsafeCreate unsafeCreate@ { subscriber ->
            val goToLogin = intent.getBooleanExtra(GO_TO_LOGIN, false)
            WRLog.log(Log.INFO, TAG, "goToLogin:" + goToLogin + " isTaskRoot:" +isTaskRoot())
            val account = AccountManager.getInstance().currentLoginAccount
            // A missing login account and a GO_TO_LOGIN extra both lead to the login screen; only
            // a logged-in launch without that extra uses the normal routing.
            if (account == null) {
                WRLog.log(Log.INFO, TAG, " account is null")
                if (isTaskRoot) {
                    subscriber.onNext(CalvaZaFragmentActivity.createIntentForLogin(this))
                }
            } else if (goToLogin) {
                if (isTaskRoot) {
                    subscriber.onNext(CalvaZaFragmentActivity.createIntentForLogin(this))
                }
            } else {
                WRLog.log(Log.INFO, TAG, " account" + account)
                if (isTaskRoot) {
                    subscriber.onNext(getNormalLaunchTaskIntent())
                }
            }
            TTSAlertVoiceLoader.preload()
            TTSOfflineResourceLoader.preload()
            subscriber.onCompleted()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launch()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so full screen is applied again each time the e-ink launcher
        // returns here.
        if (ModuleContext.isEinkLauncher()) {
            changeToFullScreen(window)
        }
    }

    companion object {
        private const val TAG = "LauncherActivity"
        const val GO_TO_LOGIN = "go_to_login"
        const val BROWSING_DEFAULT_ACTIVITY = 0
        /**
         * In this file only BROWSING_READER_FRAGMENT is compared, against the stored browsing
         * activity in getNormalLaunchTaskIntent.
         */
        const val BROWSING_READER_FRAGMENT = 1
        const val BROWSING_MPREVIEW_FRAGMENT = 2
        @Deprecated("")
        val BROWSING_MP_FRAGMENT_FROM_STORY = 3
        @Deprecated("")
        val BROWSING_STORY_DETAIL_FRAGMENT = 4
        @Deprecated("")
        val BROWSING_STORY_EXTERNAL_DOC = 5
        // The lecture screen (BookLectureFragment), and the same opened from the story feed; kept
        // apart from the values above, which the launch branches read.
        const val BROWSING_LECTURE_FRAGMENT = 6
        const val BROWSING_LECTURE_FRAGMENT_FROM_STORY = 7

        /**
         * Does nothing without a logged-in account. The load runs on the background scheduler, and
         * any error is replaced by an empty stream, so it is dropped silently. The subscription is
         * not kept, so it cannot be cancelled from here.
         */
        fun initReaderTool(context: Context) {
            if (AccountManager.hasLoginAccount()) {
                Observable.fromCallable {
                    WRTextHyphenator.Instance().load(context, "en")
                }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { _: Throwable ->
                        Observable.empty<Unit>()
                    }
                    .subscribe()
            }
        }
    }
}
