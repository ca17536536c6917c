/*
 * Marks the fragment's chapter list as loaded when the chapter list stream completes.
 */
package com.tencent.calvaza.comic

import rx.functions.Action0

internal class DownloadChapterCompletedAction(private  val func :DownloadChapterFunc<*,*>) : Action0 {
    override fun call() {
        func.fragment.isChapterListLoaded = true
    }

}
