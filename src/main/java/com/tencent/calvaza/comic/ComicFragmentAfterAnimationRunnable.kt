/*
 * Runnable that, when run, passes the fragment's current reader tips to its tip-synced handler.
 */
package com.tencent.calvaza.comic

class ComicFragmentAfterAnimationRunnable(private val listener: ComicFragmentLoadOnceListener<*>) : Runnable {
    override fun run() {
        with(listener.fragment) {
            onReaderTipSynced(mReaderTipsPresenter.readerTips);
        }
    }
}
