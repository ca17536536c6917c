/*
 * Holds a preload style, which starts as NORMAL_PRELOAD (1); FORCE_PRELOAD (2) is the other
 * defined style.
 */
package com.tencent.calvaza.book.preload

class PreloadConf
{
    var preloadStyle = 1

    companion object {

        /**
         * 普通Preload样式
         */
        const val NORMAL_PRELOAD = 1

        /**
         * 强制Preload样式
         */
        const val FORCE_PRELOAD = 2

    }
}
