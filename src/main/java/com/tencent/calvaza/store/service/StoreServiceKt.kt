/*
 * setStoreType maps store codes 0 to 3 onto category flags, and storeService obtains StoreService
 * through WRKotlinService.
 */
package com.tencent.calvaza.store.service

import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.network.WRKotlinService

internal fun Category.setStoreType(storeType: Int) {
    // Flags are only set to true and never cleared, and codes outside 0 to 3 change nothing.
    when (storeType) {
        0 -> {
            storeHome = true
        }
        1 -> {
            storeNovel = true
        }
        2 -> {
            storeLecture = true
        }
        3 -> {
            storeComic = true
        }
    }
}
inline fun storeService(): StoreService  = WRKotlinService.of()
