/*
 * Notifies the fragment that chapter content loaded, but only when the load reports true.
 */
package com.tencent.calvaza.comic

internal class LoadChapterContentCallback(private val action: LoadChapterAndContentAction) :
        (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            action.fragment.onChapterContentLoaded()
        }
    }
}
