package com.tencent.calvaza.store.model

import com.tencent.calvaza.model.domain.Category

/**
 * Sets only the flag for the given tab and never clears the others, so calls for several tabs add
 * up. Unknown values are ignored.
 */
fun Category.setStoreType(@StoreTabConfig.StoreTabType value: Int) {
    when (value) {
        0 -> {
            this.storeHome = true
        }
        1 -> {
            this.storeNovel = true
        }
        2 -> {
            this.storeLecture = true
        }
        3 -> {
            this.storeComic = true
        }
        else -> {
        }
    }
}
