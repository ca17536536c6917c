/*
 * Shows the cache-clearing settings page as a Compose screen and supplies its click handlers for
 * four kinds of cache. The mini-program article, 30-day unread book and all-book handlers first go
 * through confirm. The image handler does not. Each clear sets its own clearing flag in the view
 * model, runs the cleaner, resets the flag and calls render(0). The render call reloads the view
 * model so the screen shows the new cache sizes.
 */
package com.tencent.calvaza.systemsetting.equipment.clearcache

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.cleaner.AllBooksCleaner
import com.tencent.calvaza.cleaner.NoReadBook30DaysCleaner
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache.clearDiskCache
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper

class ClearCacheFragment : ComposeFragment() {
    /**
     * Obtained through viewModels(), so it is scoped to this fragment; the screen and every
     * handler below share this one instance.
     */
    private val viewModel: ClearCacheViewModel by viewModels()
    @Composable
    override fun PageContent() {
        // In each confirmed handler, loadFlashState runs as soon as the sheet is shown, before the
        // user taps it, because confirm returns without waiting for the choice.
        ClearCacheScreen(
            viewModel,
            onClearMPArticleCache = { size: Long, title: CharSequence ->
                confirm(size, title) {
                    KVLog.EInkLauncher.Me_Preference_About_Device_Clear_Mp_Cache_Touch.report()
                    // The flag goes true before clearDiskCache and false right after, both inside
                    // the same click callback on the calling thread.
                    viewModel.mpCacheClearing.value = true
                    MPOffline.clearDiskCache()
                    Toasts.s(R.string.setting_clear_success)
                    viewModel.mpCacheClearing.value = false
                    // The index argument is ignored by render; it simply reloads sizes so the row
                    // reflects the emptied cache.
                    render(0)
                }
                viewModel.loadFlashState(context)
            },
            onClear30DaysCache = { size: Long, title: CharSequence ->
                confirm(size, title){
                    KVLog.EInkLauncher.Me_Preference_About_Device_Clear_30_Day_Unread_Cache_Touch.report()
                    viewModel.book30DaysCacheClearing.value = true
                    // The success toast appears only when the cleaner emits true, but the flag
                    // reset and reload run on every emission, so a false result still ends the
                    // clearing state.
                    bindObservable(
                        NoReadBook30DaysCleaner().clean(),
                        onNext = {
                            if (it) {
                                Toasts.s(R.string.setting_clear_success)
                            }
                            viewModel.book30DaysCacheClearing.value = false
                            render(0)
                        }
                    )
                }
                viewModel.loadFlashState(context)
            },
            onClearBookCache = { size: Long, title: CharSequence ->
                confirm(size, title){
                    KVLog.EInkLauncher.Me_Preference_About_Device_Clear_All_Book_Cache_Touch.report()
                    viewModel.bookAllCacheClearing.value = true
                    // Same flow as the 30-day path, using the cleaner for all books.
                    bindObservable(
                        AllBooksCleaner().clean(),
                        onNext = {
                            if (it) {
                                Toasts.s(R.string.setting_clear_success)
                            }
                            viewModel.bookAllCacheClearing.value = false
                            render(0)
                        }
                    )
                }
                viewModel.loadFlashState(context)
            },
            // Image cache is cleared right away, without a confirmation sheet
            onClearImageCache = { size: Long, title: CharSequence ->
                KVLog.EInkLauncher.Me_Preference_About_Device_Clear_Image_Cache_Touch.report()
                viewModel.imgCacheClearing.value = true
                WRImgLoader.clearDiskCache()
                Toasts.s(R.string.setting_clear_success)
                viewModel.imgCacheClearing.value = false
                render(0)
            },
            onBackClick = {
                popBackStack()
            }
        )
    }

    fun confirm(size: Long, title: CharSequence, run: () -> Unit) {
        // The readable size string goes into the sheet title, next to the cache title passed in by
        // the screen.
        val sizeStr = Storages.getReadableSize(size)
        val dialog: QMUIBottomSheet = context.cancelAbleActionSheet()
            .setTitle("即将清理 $sizeStr 的「$title」缓存")
            .addItem(context.resources.getString(R.string.setting_clear))
            .setOnSheetItemClickListener { sheet, itemView, position, tag ->
                dismissForEPaper(sheet)
                // Position and tag are ignored; the sheet has one item, so any item click
                // dismisses the sheet and then runs the clear.
                run.invoke()
            }
            .build()
        showForEPaper(dialog)
    }

    override fun render(index: Int) {
        viewModel.load(context)
    }
}
