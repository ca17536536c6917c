/*
 * Shows a settings page listing four cache categories. Each row shows its size from
 * ClearCacheViewModel and offers a clear action. Tapping a row opens a confirmation sheet through
 * confirm. Choosing the sheet's item reports a log event, toggles that row's loading flag and runs
 * the category's cleanup. It then calls render, which asks the view model to reload every size so
 * the rows update.
 */
package com.tencent.calvaza.systemsetting.eink

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.viewModels
import com.tencent.calvaza.cleaner.AllBooksCleaner
import com.tencent.calvaza.cleaner.NoReadBook30DaysCleaner
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheItem
import com.tencent.calvaza.systemsetting.eink.ClearCacheItem
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheViewModel
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper

class EinkClearCacheFragment : ComposeFragment() {

    /**
     * Holds the size and clearing-flag state that every row reads; it is scoped to this fragment
     * through viewModels().
     */
    private val viewModel: ClearCacheViewModel by viewModels()

    /**
     * Builds a cancelable sheet whose title embeds the readable size and category name, with one
     * item showing the clear string. Selecting that item dismisses the sheet before invoking run,
     * so cleanup starts only after an explicit choice, and cancelling runs nothing.
     */
    private fun confirm(size: CharSequence, title: CharSequence, run: () -> Unit) {
        context
            .cancelAbleActionSheet()
            .setTitle("即将清理 $size 的「$title」缓存")
            .addItem(context.resources.getString(R.string.setting_clear))
            .setOnSheetItemClickListener { dialog, _, _, _ ->
                dialog.dismissForEPaper()
                run()
            }
            .build()
            .showForEPaper()
    }

    @Composable
    override fun PageContent() {
        // Back navigation pops this fragment off the back stack; each item block below renders one
        // category row.
        LazyColumnWithBottomBar(title = "清理缓存", onBack = {
            popBackStack()
        }) {
            item {
                // The row's loading indicator follows imgCacheClearing through collectAsState, so
                // changing the flag recomposes the row.
                ClearCacheItem(
                    viewModel.imgCacheSize,
                    leftText = "图片",
                    rightText = "清理",
                    showDivider = true,
                    loading = viewModel.imgCacheClearing.collectAsState().value
                ) {
                    // The prompt shows the size value at tap time, formatted by
                    // Storages.getReadableSize.
                    confirm(
                        Storages.getReadableSize(viewModel.imgCacheSize.value),
                        title = "图片",
                    ) {
                        KVLog.EInkLauncher.Me_Preference_About_Device_Clear_Image_Cache_Touch.report()
                        // The flag is raised and lowered within this same callback around a direct
                        // clearDiskCache call, and the success toast appears without checking any
                        // result.
                        viewModel.imgCacheClearing.value = true
                        WRImgLoader.clearDiskCache()
                        Toasts.s(R.string.setting_clear_success)
                        viewModel.imgCacheClearing.value = false
                        // Reloads all sizes so the cleared category shows its new value.
                        render(0)
                    }
                }
            }
            item {
                ClearCacheItem(
                    viewModel.mpCacheSize,
                    leftText = "公众号",
                    rightText = "清理",
                    showDivider = true,
                    loading = viewModel.mpCacheClearing.collectAsState().value
                ) {
                    confirm(
                        Storages.getReadableSize(viewModel.mpCacheSize.value),
                        title = "公众号",
                    ) {
                        KVLog.EInkLauncher.Me_Preference_About_Device_Clear_Mp_Cache_Touch.report()
                        // Same pattern as the image row, using MPOffline.clearDiskCache.
                        viewModel.mpCacheClearing.value = true
                        MPOffline.clearDiskCache()
                        Toasts.s(R.string.setting_clear_success)
                        viewModel.mpCacheClearing.value = false
                        render(0)
                    }
                }
            }
            item {
                ClearCacheItem(
                    leftText = "30天未读书籍",
                    rightText = "清理",
                    rightValue = viewModel.book30DaysCacheSize,
                    showDivider = true,
                    loading = viewModel.book30DaysCacheClearing.collectAsState().value
                ) {
                    confirm(
                        Storages.getReadableSize(viewModel.book30DaysCacheSize.value),
                        title = "30天未读书籍",
                    ) {
                        KVLog.EInkLauncher.Me_Preference_About_Device_Clear_30_Day_Unread_Cache_Touch.report()
                        viewModel.book30DaysCacheClearing.value = true
                        // The cleanup result arrives through the bindObservable callback. Its
                        // boolean gates only the success toast; the loading flag is cleared and
                        // sizes are reloaded whether or not cleanup succeeded.
                        NoReadBook30DaysCleaner().clean().bindObservable(callback = {
                            if (it) {
                                Toasts.s(R.string.setting_clear_success)
                            }
                            viewModel.book30DaysCacheClearing.value = false
                            render(0)
                        })
                    }
                }
            }
            item {
                ClearCacheItem(
                    leftText = "全部书籍",
                    rightText = "清理",
                    rightValue = viewModel.bookAllCacheSize,
                    showDivider = true,
                    loading = viewModel.bookAllCacheClearing.collectAsState().value
                ) {
                    confirm(
                        Storages.getReadableSize(viewModel.bookAllCacheSize.value),
                        title = "全部书籍",
                    ) {
                        KVLog.EInkLauncher.Me_Preference_About_Device_Clear_All_Book_Cache_Touch.report()
                        viewModel.bookAllCacheClearing.value = true
                        // Same flow as the thirty-day row, but it uses AllBooksCleaner.
                        AllBooksCleaner().clean().bindObservable(callback = {
                            if (it) {
                                Toasts.s(R.string.setting_clear_success)
                            }
                            viewModel.bookAllCacheClearing.value = false
                            render(0)
                        })
                    }
                }
            }
        }
    }

    /**
     * Ignores flag; every call, including the 0 passed after each cleanup, has the view model
     * recompute all sizes using the current context.
     */
    override fun render(flag: Int) {
        viewModel.load(context)
    }
}
