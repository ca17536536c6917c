package com.tencent.calvaza.store.model

import androidx.annotation.IntDef

/**
 * The book store's tabs, as the store type values the categories are marked with
 * (see Category.setStoreType).
 */
object StoreTabConfig {
    const val STORE_HOME = 0
    const val STORE_NOVEL = 1
    const val STORE_LECTURE = 2
    const val STORE_COMIC = 3

    /** A store type: one of the values above. */
    @IntDef(STORE_HOME, STORE_NOVEL, STORE_LECTURE, STORE_COMIC)
    @Retention(AnnotationRetention.SOURCE)
    annotation class StoreTabType
}
