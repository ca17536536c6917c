/*
 * Builds the clear-cache settings screen with four rows: downloaded fonts, audio, books not read
 * for 30 days, and all books. Each row shows a size and a clear button. Font and audio sizes are
 * read directly when the screen is built. Book sizes start as a placeholder and are filled in when
 * the Storages observables emit. Every clear button goes through setClearClick: a confirm dialog,
 * then the row's lazy clear Observable is subscribed, then the row is reset and a follow-up
 * Runnable runs, which keeps the two book rows consistent with each other.
 */
package com.tencent.calvaza.account.fragment

import android.util.Log
import android.util.Pair
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.cache.AudiosPool
import com.tencent.calvaza.audio.player.exo.upstream.http.AudioRequestFactory
import com.tencent.calvaza.cleaner.AllBooksCleaner
import com.tencent.calvaza.cleaner.NoReadBook30DaysCleaner
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.tinyfiles.TinyFilesManager
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.concurrent.TimeUnit
import rx.Observable

class CacheFragment : BaseCacheFragment() {
    /**
     * Shows the total book cache size once Storages emits. The pair holds the numeric size and its
     * display text, and a zero size disables the clear button so there is nothing to click.
     */
    private fun calculateAllBookCache(totalCacheGroupListView: QMUICommonListItemView) {
        bindObservable(Storages.getAllCacheSize(), { pair: Pair<Long, String> ->
            if (pair.first == 0L) {
                val first = totalCacheGroupListView.findViewById<View>(R.id.clear_cache)
                first.isEnabled = false
            }
            totalCacheGroupListView.detailText = pair.second
        })
    }

    /**
     * Same as the all-books row, but for books not read in 30 days.
     */
    private fun calculateDaysBookCache(temporaryCacheGroupListView: QMUICommonListItemView) {
        bindObservable(Storages.get30DaysNoReadCacheSize(), { pair: Pair<Long, String> ->
            if (pair.first == 0L) {
                val first = temporaryCacheGroupListView.findViewById<View>(R.id.clear_cache)
                first.isEnabled = false
            }
            temporaryCacheGroupListView.detailText = pair.second
        })
    }

    /**
     * The cancel action only dismisses the dialog. The runnable runs only from the clear action,
     * after the dialog is dismissed, so nothing is cleared without this second tap.
     */
    internal fun confirm(runnable: Runnable) {
        val qmuiDialogBuilder = QMUIDialog.e(this.activity)
        qmuiDialogBuilder.a("确认清理?")
        qmuiDialogBuilder.addAction(com.tencent.calvaza.account.R.string.cancel) { qMUIDialog, i ->
            qMUIDialog.dismiss()
        }.addAction(R.string.setting_clear) { qMUIDialog, i ->
            qMUIDialog.dismiss()
            runnable.run()
        }.show()
    }

    private fun initSection() {
        val clear = getString(R.string.setting_clear_cache_font)
        val displayFontCacheSize = FontTypeManager.getInstance().displayDownloadFontSize
        val fontCacheRes = getItemViewWithCacheSize(clear, displayFontCacheSize)
        // The font button stays disabled when nothing was downloaded. Otherwise the clear work is
        // wrapped in a lazy Observable that runs only when setClearClick subscribes after
        // confirmation.
        if (FontTypeManager.getInstance().downloadFontSize == 0L) {
            fontCacheRes.findViewById<View>(R.id.clear_cache).isEnabled = false
        } else {
            val fontAction = Observable.fromCallable {
                WRLog.log(Log.INFO, "CacheFragment", "clear font cache")
                FontTypeManager.getInstance().clearNoEssentialFont()
                // After non-essential fonts are removed, the saved font name is read again and
                // applied to PaintManager and FontTypeManager, then a layout is requested, so text
                // is re-laid out with the current typeface. The !! throws if no shared storage
                // instance exists.
                val name = ReaderSQLiteStorage.sharedInstance()!!.setting.fontName
                PaintManager.setTypeface(name, false)
                FontTypeManager.getInstance().setTextTypeface(name, false)
                FontTypeManager.getInstance().requestLayout()
                true
            }
            setClearClick(fontCacheRes, fontAction, Runnable { OsslogCollect.logClearCache(OsslogDefine.Cache.SETTING_CLEAR_FONT) })
        }
        val size = AudiosPool.instance(activity).cacheSize
        val audioTitle = "语音"
        val audioCacheSize = Storages.getReadableSize(size)
        val batchItem = getItemViewWithCacheSize(audioTitle, audioCacheSize)
        // A size of zero or less disables the clear button.
        if (size <= 0) {
            val batchItemClean = batchItem.findViewById<View>(R.id.clear_cache)
            batchItemClean.isEnabled = false
        } else {
            // Clearing audio also stops all audio tasks and clears the request cache and
            // TinyFilesManager's cache, not just the AudiosPool.
            val clearActions = Observable.fromCallable {
                WRLog.log(Log.INFO, "CacheFragment", "clear audio cache")
                AudiosPool.instance(activity).clearCache()
                WRAudioManager.stopAllTask()
                AudioRequestFactory.clearRequestCache()

                TinyFilesManager.instance().clearCache()
                true
            }
            setClearClick(batchItem, clearActions, Runnable { OsslogCollect.logClearCache(OsslogDefine.Cache.SETTING_CLEAR_AUDIO) })
        }
        // Both book rows show the calculating text until their asynchronous size calculation
        // replaces it.
        val pendingClean = getString(R.string.setting_clear_calculating)
        val temporaryCacheRes = getItemViewWithCacheSize("30天未读书籍", pendingClean)

        val calculating = getString(R.string.setting_clear_calculating)
        val totalCacheRes = getItemViewWithCacheSize("全部书籍", calculating)
        calculateDaysBookCache(temporaryCacheRes)
        // The cleaner's Observable is created here but subscribed only after confirmation. Those
        // books are part of the all-books total, so the total is recalculated afterward.
        setClearClick(temporaryCacheRes, NoReadBook30DaysCleaner().clean(), Runnable {
            OsslogCollect.logClearCache(OsslogDefine.Cache.SETTING_CLEAR_DAYS)
            calculateAllBookCache(totalCacheRes)
        })
        calculateAllBookCache(totalCacheRes)
        setClearClick(totalCacheRes, AllBooksCleaner().clean(), Runnable {
            OsslogCollect.logClearCache(OsslogDefine.Cache.SETTING_CLEAR_ALL_BOOKS)
            // Once all books are cleared, the 30-day row has nothing left, so it is reset and
            // disabled without recalculating.
            temporaryCacheRes.detailText = DEFAULT
            temporaryCacheRes.findViewById<View>(R.id.clear_cache).isEnabled = false
        })
        val builder = QMUIGroupListView.a(this.activity)
        builder.a(fontCacheRes, null)
        builder.a(batchItem, null)
        builder.a(temporaryCacheRes, null)
        builder.a(totalCacheRes, null)

        builder.a(false)
        builder.a(this.mGroupListView)
    }

    /**
     * The success handler shows a toast, resets the row to DEFAULT, disables its button and runs
     * the optional follow-up. On error only a failure toast appears, so the row keeps the
     * in-progress text and its button stays enabled.
     */
    private fun setClearClick(totalCacheGroupListView: QMUICommonListItemView, noReadBook30Action: Observable<Boolean>, runnable: Runnable?) {
        totalCacheGroupListView.findViewById<View>(R.id.clear_cache).setOnClickListener {
            confirm(Runnable {
                totalCacheGroupListView.detailText = getString(R.string.setting_clear_ing)
                // The clear work starts 600 ms after confirmation, so the in-progress text stays
                // visible for at least that long.
                bindObservable(noReadBook30Action.delaySubscription(600, TimeUnit.MILLISECONDS), { result: Boolean? ->
                    Toasts.s(getString(R.string.setting_clear_success))
                    totalCacheGroupListView.detailText = DEFAULT
                    totalCacheGroupListView.findViewById<View>(R.id.clear_cache).isEnabled = false
                    runnable?.run()
                }, { throwable: Throwable ->
                    Toasts.s(getString(R.string.setting_clear_fail));
                })
            })
        }
    }

    override fun onCreateDetail(baseView: View) {
        initSection()
    }

    override fun titleString(): String {
        return "清理缓存"
    }
}
