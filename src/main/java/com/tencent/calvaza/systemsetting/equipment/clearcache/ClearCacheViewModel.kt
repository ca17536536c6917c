/*
 * Holds cache and storage figures for a clear-cache screen as state flows a UI can observe; load
 * starts one coroutine per figure, so each flow fills in on its own, in no fixed order, and the
 * work ends with viewModelScope.
 */
package com.tencent.calvaza.systemsetting.equipment.clearcache

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.util.queryWithStorageManager
import com.tencent.calvaza.util.simpleLaunch
import com.tencent.calvaza.util.toSuspend
import kotlinx.coroutines.flow.MutableStateFlow

class ClearCacheViewModel : ViewModel() {
    /**
     * Each size stays -1 until its query returns, so -1 reads as not yet known.
     */
    var mpCacheSize = MutableStateFlow(-1L)
    var book30DaysCacheSize = MutableStateFlow(-1L)
    var bookAllCacheSize = MutableStateFlow(-1L)

    /**
     * Usable and total device space are zero until loadFlashState runs.
     */
    var usableSpace = MutableStateFlow(0L)
    var totalSpace = MutableStateFlow(0L)

    var imgCacheSize = MutableStateFlow(-1L)

    /**
     * Per-cache busy flags, all starting false.
     */
    var imgCacheClearing = MutableStateFlow(false)
    var mpCacheClearing = MutableStateFlow(false)
    var book30DaysCacheClearing = MutableStateFlow(false)
    var bookAllCacheClearing = MutableStateFlow(false)

    fun load(context: Context) {
        viewModelScope.simpleLaunch {
            mpCacheSize.value = MPOffline.sizeOfDiskCache()
        }
        viewModelScope.simpleLaunch {
            // The query yields a pair; only its first value is kept as the size.
            book30DaysCacheSize.value = Storages.get30DaysNoReadCacheSize().toSuspend().first
        }
        viewModelScope.simpleLaunch {
            bookAllCacheSize.value = Storages.getAllCacheSize().toSuspend().first
        }
        viewModelScope.simpleLaunch {
            loadFlashState(context)
        }
        viewModelScope.simpleLaunch {
            imgCacheSize.value  = Storages.displayImageCacheSize.first
        }
    }

    fun loadFlashState(context: Context){
        // The returned pair holds total space first and usable space second.
        queryWithStorageManager(context = context, isForLauncher = ModuleContext.isEinkLauncher()).let {
            val total = it.first
            val usable = it.second
            usableSpace.value = usable
            totalSpace.value = total
        }
    }
}
