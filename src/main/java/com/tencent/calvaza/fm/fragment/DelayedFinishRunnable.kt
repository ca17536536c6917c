package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.CalvaZaFragment

/**
 * Leaves the FM recording page once its recording is published: posted a little
 * after the success toast and result. It pops the page directly, so the leave confirmation is not
 * asked.
 */
class DelayedFinishRunnable(private val fragment: CalvaZaFragment) : Runnable {
    override fun run() {
        fragment.popBackStack()
    }
}
