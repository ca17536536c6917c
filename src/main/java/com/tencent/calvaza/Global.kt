package com.tencent.calvaza

import com.tencent.calvaza.modulecontext.ModuleContext

object Global {
    /**
     * Times the screens compare to know whether to reload: when the shelf was last changed and
     * fetched (the same values as ModuleContext's, which the services set), and when the discover
     * page and the timeline were last made stale.
     */
    object GlobalValue {
        @JvmStatic
        var SHELF_UPDATE_TIME: Long
            get() = ModuleContext.SHELF_UPDATE_TIME
            set(value) {
                ModuleContext.SHELF_UPDATE_TIME = value
            }

        @JvmStatic
        var SHELF_FETCH_TIME: Long
            get() = ModuleContext.SHELF_FETCH_TIME
            set(value) {
                ModuleContext.SHELF_FETCH_TIME = value
            }

        @JvmStatic
        var ARCHIVE_SHELF_FETCH_TIME: Long
            get() = ModuleContext.ARCHIVE_SHELF_FETCH_TIME
            set(value) {
                ModuleContext.ARCHIVE_SHELF_FETCH_TIME = value
            }

        @JvmField
        @Volatile
        var DISCOVER_NEED_SYNC: Long = 0

        @JvmField
        @Volatile
        var TIME_LINE_MODIFIED_TIME: Long = 0
    }
}
