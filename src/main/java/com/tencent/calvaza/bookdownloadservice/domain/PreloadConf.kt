/*
 * Carries one preload style, defaulting to NORMAL_PRELOAD; FORCE_PRELOAD is the only other
 * constant.
 */
package com.tencent.calvaza.bookdownloadservice.domain

/**
 * description: 某本书籍全量章节预下载时的下载配置
 *
 */
class PreloadConf {
    companion object {
        /**
         * 正常的预下载
         */
        const val NORMAL_PRELOAD = 1

        const val FORCE_PRELOAD = 2
    }

    var preloadStyle: Int = NORMAL_PRELOAD
}
