/*
 * Reacts to a loaded flag: true schedules tip syncing after the fragment's animation; false does
 * nothing.
 */
package com.tencent.calvaza.comic

import rx.functions.Action1

class ComicFragmentLoadOnceListener<T>(val fragment: ComicFragment) : Action1<Boolean?> {
    override fun call(it: Boolean?) {
        // A null flag throws NullPointerException.
        if (it == null) {
            throw NullPointerException()
        }
        if (it) {
            fragment.runAfterAnimation(ComicFragmentAfterAnimationRunnable(this))
        }
    }
}
