/*
 * Reads a prefixed activity code from the clipboard, consumes it, and resolves it into an activity
 * URL that is announced to ActivityWatcher listeners. checkActivityUrl reads the clipboard through
 * getCDKey on the main thread, then hands the key and dialog flag to getActivityUrl on the
 * background scheduler. activityUrl comes from the delegated imp. Lookup failures are reported to
 * watchers and then swallowed, so callers never receive an error from the lookup.
 */
package com.tencent.calvaza.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.CalvaZaKotlinService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.Callable

class ActivityService(imp: BaseActivityService) : CalvaZaKotlinService(), BaseActivityService by imp {

    /**
     * Emits nothing when the clipboard holds no usable code or the lookup fails. Otherwise it
     * emits false for a null or empty URL and true for any other URL.
     */
    fun checkActivityUrl(): Observable<Boolean> =
            getCDKey().subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(WRSchedulers.background())
                    .doOnNext { }
                    .flatMap{ getActivityUrl(it!!.key, it.showDialog) }
                    .map{ !it.isNullOrEmpty()}
                    .doOnError({ throwable -> WRLog.log(Log.ERROR, TAG, "check Activity url failed", throwable) })

    /**
     * The callable runs once per subscription. The filter drops a null result or an empty key, so
     * the stream completes without emitting.
     */
    private fun getCDKey() = Observable.fromCallable(Callable<CDKey?> {
        // A missing clipboard service falls through to the final null.
        val clipboard = WRApplicationContext.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard != null) {
            val clipData = clipboard.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                // A non-text first item, such as a URI or intent clip, yields no key.
                val rawTextStr = item.text ?: return@Callable null

                val textStr = rawTextStr.toString()
                WRLog.log(Log.INFO, TAG, "clipboard text is " + textStr)
                // Needs at least two characters after the prefix: a flag digit and one key
                // character. For example, "calvaza1a" has length 8, which is greater than 7.
                if (textStr.length > ACTIVITY_CDKEY_PREFIX.length + 1) {
                    val testPrefix = textStr.substring(0, ACTIVITY_CDKEY_PREFIX.length)
                    // The prefix match ignores case, so "CalvaZa1abc" also matches.
                    if (ACTIVITY_CDKEY_PREFIX == testPrefix.lowercase()) {
                        val cdkey = textStr.substring(ACTIVITY_CDKEY_PREFIX.length)
                        // Only the flag digits 1 and 2 are accepted, so "calvaza3abc" is ignored
                        // and left on the clipboard.
                        if (!cdkey.isEmpty() && (cdkey.startsWith("1") || cdkey.startsWith("2"))) {
                            // show dialog
                            val showDialog = cdkey.startsWith("1")
                            if (showDialog) {
                                OsslogCollect.logReport(OsslogDefine.ActivityPage.activity_model)
                            } else {
                                OsslogCollect.logReport(OsslogDefine.ActivityPage.activity_present)
                            }

                            // The code is consumed here: an empty plain-text clip replaces it, so
                            // a later check does not trigger the same activity again.
                            clipboard.primaryClip = ClipData.newPlainText("", "")

                            val result = CDKey().apply {
                                // Drops the flag digit, so "calvaza1abc" gives the key "abc".
                                this.key = cdkey.substring(1)
                                this.showDialog = showDialog
                            }
                            return@Callable result
                        }
                    }
                }
            }
        }
        // Every failed check ends here with null.
        null
    }).filter { v -> v != null && !v.key.isNullOrEmpty() }

    /**
     * A null cdkey is sent as an empty string. An empty URL and an error both notify
     * onGetActivityUrlError, and the error is then replaced by an empty completion.
     */
    fun getActivityUrl(cdkey: String?, showDialog: Boolean): Observable<String> =
            activityUrl(cdkey ?: "")
                    .map { v -> v.url }
                    .doOnNext ( {url ->
                        WRLog.log(Log.INFO, TAG, "getUrl is " + url)
                        if (url == null || url.isEmpty()) {
                            Watchers.of(ActivityWatcher::class.java).onGetActivityUrlError(cdkey, showDialog)
                        } else {
                            var theUrl = url
                            if (!theUrl.startsWith("http://") && !theUrl.startsWith("https://")) {
                                theUrl = "http://" + theUrl
                            }
                            Watchers.of(ActivityWatcher::class.java).onNewActivity(theUrl, showDialog)
                        }
                    })
                    .doOnError { Watchers.of(ActivityWatcher::class.java).onGetActivityUrlError(cdkey, showDialog) }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())

    companion object {
        private const val ACTIVITY_CDKEY_PREFIX = "calvaza"
    }

    class CDKey {
        var key: String? = null
        var showDialog = false
    }
}
